/*
 * Turns each drawable resource id in the list into an image view that shows it.
 */
package jalmevik.carphotoframe.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Shows each sticker, given by its drawable id, in list order.
 */
public class StickerAdapter extends ArrayAdapter<Integer> {

    public StickerAdapter(Context context, ArrayList<Integer> stickers) {
        super(context, 0, stickers);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view on each call, with convertView ignored; the Integer item is unboxed into the
        // resource id.
        ImageView image = new ImageView(getContext());
        image.setImageResource(getItem(position));
        return image;
    }
}
