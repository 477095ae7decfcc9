/*
 * Supplies an ImageView as the sticker body and lets callers fill it from a resource or a bitmap.
 */
package jalmevik.carphotoframe.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

public class StickerImageView extends DemoStickerView {

    // Set by getMainView, which DemoStickerView's constructor calls before this class's own.
    private ImageView image;

    public StickerImageView(Context context, OnTouchSticker onTouchSticker) {
        super(context, onTouchSticker);
    }

    /**
     * The field set here has no initialiser; one would run after super() returns and overwrite
     * this view.
     */
    @Override
    protected View getMainView() {
        image = new ImageView(getContext());
        return image;
    }

    public void setImageResource(int resId) {
        image.setImageResource(resId);
    }

    public void setImageBitmap(Bitmap bitmap) {
        image.setImageBitmap(bitmap);
    }
}
