/*
 * Creates a child for every adapter item at once and lays each out as a square as tall as the
 * view, all shifted by a horizontal scroll in pixels. A gesture detector turns drags into changes
 * of that scroll, followed by a new layout. It turns taps into item clicks by dividing the touched
 * x plus the scroll by the item size. There is no selection and no view recycling.
 */
package jalmevik.carphotoframe.MyTouch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Lays the adapter's items out in a row, each as wide as the list is high. A drag scrolls the row
 * sideways; a tap reports the item under the finger to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    private int scroll;
    private final GestureDetector gesture;

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down is what makes the detector deliver the scroll and tap
                // callbacks that follow.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the current one, so a leftward drag scrolls
                // forward; the clamp keeps scroll between 0 and the overhang. Five items 100 px
                // tall in a 300 px wide row give max 200; when the items fit, max is negative and
                // scroll stays 0.
                int max = getChildCount() * getHeight() - getWidth();
                scroll = Math.max(0, Math.min(scroll + (int) distanceX, max));
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // With scroll 150 and 100 px items, a tap at x 10 hits position 1.
                int position = ((int) e.getX() + scroll) / getHeight();
                if (position < getChildCount()) {
                    performItemClick(getChildAt(position), position, adapter.getItemId(position));
                }
                return true;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        // addViewInLayout adds each child without asking for a layout, and the single
        // requestLayout after the loop covers them all. getView is called once per item, with no
        // view to reuse.
        removeAllViewsInLayout();
        for (int i = 0; i < adapter.getCount(); i++) {
            addViewInLayout(adapter.getView(i, null, this), i, generateDefaultLayoutParams(), true);
        }
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int size = bottom - top;
        // Each child is measured exactly to size by size before it is placed, so every child comes
        // out square whatever it asks for.
        int spec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(spec, spec);
            getChildAt(i).layout(i * size - scroll, 0, (i + 1) * size - scroll, size);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gesture.onTouchEvent(event);
    }
}
