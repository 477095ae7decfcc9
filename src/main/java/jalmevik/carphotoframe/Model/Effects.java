/*
 * Each filter builds one colour matrix from a saturation value and a per-channel scale and offset,
 * then sets it as the view's colour filter; applyEffectNone clears the filter instead.
 */
package jalmevik.carphotoframe.Model;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

/**
 * The photo filters, each a colour matrix set on an ImageView.
 */
public class Effects {

    public static void applyEffectNone(ImageView v) {
        v.clearColorFilter();
    }

    public static void applyEffect1(ImageView v) {
        apply(v, 0, 1, 1, 1, 0);
    }

    public static void applyEffect2(ImageView v) {
        apply(v, 0, 1.2f, 1, 0.8f, 0);
    }

    public static void applyEffect3(ImageView v) {
        apply(v, 1, -1, -1, -1, 255);
    }

    public static void applyEffect6(ImageView v) {
        apply(v, 2, 1, 1, 1, 0);
    }

    public static void applyEffect7(ImageView v) {
        apply(v, 1, 1.2f, 1, 0.8f, 0);
    }

    public static void applyEffect8(ImageView v) {
        apply(v, 1, 0.8f, 1, 1.2f, 0);
    }

    public static void applyEffect9(ImageView v) {
        apply(v, 1, 1, 1, 1, 40);
    }

    public static void applyEffect10(ImageView v) {
        apply(v, 1, 1.5f, 1.5f, 1.5f, -64);
    }

    public static void applyEffect11(ImageView v) {
        apply(v, 0.5f, 1, 1, 1, 30);
    }

    public static void applyEffect14(ImageView v) {
        apply(v, 0, 0.8f, 1, 1.3f, 0);
    }

    public static void applyEffect15(ImageView v) {
        apply(v, 1, 0.7f, 1.2f, 0.7f, 0);
    }

    /** Sets the saturation, then scales red, green and blue and adds a constant to each. */
    private static void apply(ImageView v, float saturation, float r, float g, float b, float add) {
        ColorMatrix matrix = new ColorMatrix();
        // postConcat applies the channel step after the saturation step, so each output channel is
        // its scale times the desaturated channel plus add, clamped to 0 to 255. With saturation 0
        // and scales 1.2, 1, 0.8, a grey of 100 becomes 120, 100, 80. Effect 3 gives 255 minus
        // each channel, and effect 10 maps 128 to 128 and 200 to 236. Alpha passes through
        // unchanged.
        matrix.setSaturation(saturation);
        matrix.postConcat(new ColorMatrix(new float[]{
                r, 0, 0, 0, add,
                0, g, 0, 0, add,
                0, 0, b, 0, add,
                0, 0, 0, 1, 0}));
        v.setColorFilter(new ColorMatrixColorFilter(matrix));
    }
}
