/*
 * Turns each asset path in the list into a freshly decoded thumbnail view.
 */
package jalmevik.carphotoframe.Adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Shows a thumbnail of each frame, given by its path in the assets.
 */
public class FrameAdapter extends ArrayAdapter<String> {

    public FrameAdapter(Context context, ArrayList<String> frames) {
        super(context, 0, frames);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Builds a new ImageView on each call and ignores convertView. A path that fails to open
        // is logged and leaves the view empty, and try-with-resources closes the stream either
        // way.
        ImageView thumb = new ImageView(getContext());
        try (InputStream in = getContext().getAssets().open(getItem(position))) {
            thumb.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return thumb;
    }
}
