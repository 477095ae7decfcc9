/*
 * Builds a framed overlay whose body a subclass supplies, with a resize handle at the bottom-right
 * and a remove handle at the top-left, each 32 dp square. The body and the resize handle both
 * track the finger through the shared lastX and lastY. These hold raw screen coordinates, so
 * movement is measured apart from the sticker's own shifting position. A touch-down on the body
 * reports to the OnTouchSticker callback, a drag moves the sticker, and a release without movement
 * becomes a click. setControlItemsHidden shows or hides the border and both handles together.
 */
package jalmevik.carphotoframe.Adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import jalmevik.carphotoframe.R;

/**
 * A sticker: its main view, with a border, a control that resizes it when dragged and one that
 * removes it. Dragging the body moves it; a tap on the body clicks it.
 */
public abstract class DemoStickerView extends FrameLayout {

    public interface OnTouchSticker {
        void onTouchedSticker();
    }

    private final OnTouchSticker onTouchSticker;
    private final View main;
    private final ImageView scale, delete;
    private float lastX, lastY;
    private boolean moved;

    public DemoStickerView(Context context, OnTouchSticker onTouchSticker) {
        super(context);
        this.onTouchSticker = onTouchSticker;
        float density = getResources().getDisplayMetrics().density;
        final int control = (int) (32 * density);

        LayoutParams inside = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Insetting the body by half a handle on every side lets each corner handle sit half over
        // the body's border and half outside it.
        inside.setMargins(control / 2, control / 2, control / 2, control / 2);
        // Called while this constructor runs, before any subclass constructor body or field
        // initialiser, so getMainView must not rely on subclass state set there.
        main = getMainView();
        addView(main, inside);
        scale = new ImageView(context);
        scale.setImageResource(R.drawable.sticker_scale);
        addView(scale, new LayoutParams(control, control, Gravity.BOTTOM | Gravity.RIGHT));
        delete = new ImageView(context);
        delete.setImageResource(R.drawable.sticker_delete);
        addView(delete, new LayoutParams(control, control, Gravity.TOP | Gravity.LEFT));
        int size = (int) (120 * density);
        // Starts as a 120 dp square; the centre gravity only takes effect when the parent is a
        // FrameLayout.
        setLayoutParams(new LayoutParams(size, size, Gravity.CENTER));

        setControlItemsHidden(false);
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ViewGroup) getParent()).removeView(DemoStickerView.this);
            }
        });
        scale.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    ViewGroup.LayoutParams params = getLayoutParams();
                    // Grows by the raw finger movement since the last event, never below two
                    // handle widths. At density 1 the floor is 64 px, so 120 dragged by +20 gives
                    // 140, and dragged by -100 gives 64.
                    params.width = Math.max(2 * control, params.width + (int) (event.getRawX() - lastX));
                    params.height = Math.max(2 * control, params.height + (int) (event.getRawY() - lastY));
                    setLayoutParams(params);
                }
                // Recorded on every event, the down included, so the first move measures from
                // where the finger landed.
                lastX = event.getRawX();
                lastY = event.getRawY();
                return true;
            }
        });
    }

    protected abstract View getMainView();

    public void setControlItemsHidden(boolean hidden) {
        int visibility = hidden ? View.INVISIBLE : View.VISIBLE;
        // Hidden, the body loses its border background; resource 0 clears it.
        main.setBackgroundResource(hidden ? 0 : R.drawable.sticker_border);
        scale.setVisibility(visibility);
        delete.setVisibility(visibility);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onTouchSticker.onTouchedSticker();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // setX changes the translation, so the layout position stays put and only the
                // drawn and touched position follows the finger.
                setX(getX() + event.getRawX() - lastX);
                setY(getY() + event.getRawY() - lastY);
                // Stays true once any move changes a raw coordinate, so a drag that returns to its
                // start still does not count as a tap.
                moved = moved || event.getRawX() != lastX || event.getRawY() != lastY;
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    performClick();
                }
                break;
        }
        lastX = event.getRawX();
        lastY = event.getRawY();
        // Consuming every event, the down included, is what keeps later move and up events coming
        // to this view.
        return true;
    }
}
