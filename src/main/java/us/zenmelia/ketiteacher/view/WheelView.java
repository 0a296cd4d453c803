/*
 * Builds offset blank rows, then the items, then offset blank rows again, all of one fixed height,
 * and forces the view to be exactly 2*offset+1 rows tall. Item i is then in the middle row when
 * the scroll position is i times the row height. onScrollChanged turns scroll into the selected
 * index and recolors the rows. When the finger lifts, settle polls every 50 ms until the scroll
 * stops and then glides to the selected row. setOffset only takes effect at the next setItems,
 * which builds the blank rows.
 */
package us.zenmelia.ketiteacher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A one-column string picker: a ScrollView of text rows with offset blank rows above and below,
 * so the row in the middle of the window is the current one; it snaps to a row when it stops.
 */
public class WheelView extends ScrollView {

    private final LinearLayout rows;
    private final Paint linePaint = new Paint();
    private List<String> items = new ArrayList<String>();
    private int offset = 1;
    /**
     * Row height in pixels, 0 until the first row is built; every conversion between index and
     * scroll position multiplies or divides by it.
     */
    private int itemHeight;
    private int selected;
    private int lastScrollY;

    /**
     * A fling keeps scrolling after the finger lifts, so this snaps only once two readings 50 ms
     * apart match; e.g. with a row height of 48, a scroll of 130 snaps to row 3 at 144.
     */
    private final Runnable settle = new Runnable() {
        @Override
        public void run() {
            if (getScrollY() == lastScrollY) {
                smoothScrollTo(0, selected * itemHeight);
            } else {
                lastScrollY = getScrollY();
                postDelayed(this, 50);
            }
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows);
        linePaint.setColor(0xFFCCCCCC);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setItems(List<String> list) {
        // The list is kept as given; getCurrentString reads from it.
        items = list;
        rows.removeAllViews();
        for (int i = 0; i < offset; i++) {
            rows.addView(createRow(""));
        }
        for (String item : list) {
            rows.addView(createRow(item));
        }
        for (int i = 0; i < offset; i++) {
            rows.addView(createRow(""));
        }
        // scrollTo runs onScrollChanged only when the position actually changes, so refreshRows is
        // called directly to color the rows.
        selected = 0;
        scrollTo(0, 0);
        refreshRows();
        requestLayout();
    }

    public String getCurrentString() {
        // An empty list gives "" rather than reading index 0.
        return items.isEmpty() ? "" : items.get(selected);
    }

    /**
     * Index into the items given to setItems (the blank rows are not counted).
     */
    public int getCurrentIndex() {
        return selected;
    }

    private TextView createRow(String text) {
        TextView row = new TextView(getContext());
        row.setText(text);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        row.setGravity(Gravity.CENTER);
        row.setSingleLine(true);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        // Measured once, from the first row ever built; every later row, in any later setItems,
        // takes that height.
        if (itemHeight == 0) {
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            row.measure(unspecified, unspecified);
            itemHeight = row.getMeasuredHeight();
        }
        row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        return row;
    }

    private void refreshRows() {
        // The highlighted child is selected + offset because offset blank rows come first.
        for (int i = 0; i < rows.getChildCount(); i++) {
            ((TextView) rows.getChildAt(i)).setTextColor(i == selected + offset ? 0xFF333333 : 0xFFBBBBBB);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is fixed to the window: offset 1 gives three rows with the middle one
        // current; before any rows exist itemHeight is 0, and so is the height.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Picks the nearest row by rounding, clamped to the items: with 5 items of 48 px, a scroll
        // of 250 rounds to 5 and clamps to 4, and an empty list clamps to 0.
        selected = Math.max(0, Math.min(Math.round((float) t / itemHeight), items.size() - 1));
        refreshRows();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            lastScrollY = getScrollY();
            // Removing first keeps only one settle loop running even if the finger lifts again
            // before it ends.
            removeCallbacks(settle);
            postDelayed(settle, 50);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The canvas here is in scrolled content coordinates, so adding the scroll position keeps
        // both lines still on screen around the middle row; they are drawn after the rows so they
        // sit on top.
        float top = getScrollY() + itemHeight * offset;
        float bottom = top + itemHeight;
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, bottom, getWidth(), bottom, linePaint);
    }
}
