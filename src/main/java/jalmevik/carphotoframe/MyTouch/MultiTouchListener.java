package jalmevik.carphotoframe.MyTouch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the touched view with one finger and scales it with a pinch of two.
 */
public class MultiTouchListener implements View.OnTouchListener {

    private float lastX, lastY, lastSpan;
    private int lastCount;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int count = event.getPointerCount();
        float x = event.getRawX();
        float y = event.getRawY();
        // The pointers are in the view's own scaled coordinates: the span is scaled back.
        float span = count < 2 ? 0 : view.getScaleX()
                * (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && count == lastCount) {
            if (count == 1) {
                view.setTranslationX(view.getTranslationX() + x - lastX);
                view.setTranslationY(view.getTranslationY() + y - lastY);
            } else if (lastSpan > 0) {
                float scale = view.getScaleX() * span / lastSpan;
                view.setScaleX(scale);
                view.setScaleY(scale);
            }
        }
        lastX = x;
        lastY = y;
        lastSpan = span;
        // A lifted finger may have been the first one: the next move starts afresh.
        lastCount = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? 0 : count;
        return true;
    }
}
