/*
 * Draws a wheel picker whose position is currentItem plus a pixel offset, scrollingOffset. Finger
 * drags and Scroller runs both feed doScroll, which turns whole rows of offset into changes of
 * currentItem and keeps the remainder. computeScroll drives flings frame by frame, and once the
 * finger is up and motion has ended it calls justify to roll the remainder to zero. Listeners hear
 * of each change of currentItem as the wheel turns, not only when it settles.
 */
package us.zenmelia.ketiteacher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import us.zenmelia.ketiteacher.adapter.OnWheelChangedListener;
import us.zenmelia.ketiteacher.adapter.WheelAdapter;

/**
 * A drawn wheel picker: it shows visibleItems rows of its adapter around the current item (the
 * centre row, followed by the label if one is set); dragging or flinging turns it, and when it
 * stops it settles on the nearest row.
 */
public class DateWheelView extends View {

    /** Text size in pixels, read at each measure and draw. */
    public int TEXT_SIZE;

    private WheelAdapter adapter;
    private int currentItem;
    private int visibleItems = 5;
    /**
     * When true, indices wrap round the ends; when false, the wheel stops at the first and last
     * items.
     */
    private boolean cyclic;
    private String label;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    /** How far, in pixels, the rows are moved down from their resting place. */
    private int scrollingOffset;
    /**
     * Set by a move or a fling and cleared by computeScroll once the offset is back to 0; while it
     * is set, computeScroll keeps settling.
     */
    private boolean scrolling;
    /**
     * While a finger is down, computeScroll does not justify, so the wheel never snaps away under
     * the finger.
     */
    private boolean touching;
    private int lastTouchY;
    /**
     * Last Scroller y already applied; each fling or justify starts the Scroller at 0, so this
     * resets to 0 with it.
     */
    private int lastScrollerY;

    public DateWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TEXT_SIZE = (int) (18 * getResources().getDisplayMetrics().scaledDensity);
        scroller = new Scroller(context);
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Keeps the current index, moved into range if the new adapter is shorter.
     */
    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // E.g. current item 10 with a new 8-item adapter gives 7; an empty adapter gives max(0,
        // -1) = 0.
        currentItem = Math.max(0, Math.min(currentItem, adapter.getItemsCount() - 1));
        scrollingOffset = 0;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setLabel(String label) {
        this.label = label;
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Wraps the index round if the wheel is cyclic, else keeps it in range; tells the changing
     * listeners when the current item moves.
     */
    public void setCurrentItem(int index) {
        int count = adapter.getItemsCount();
        if (cyclic) {
            // The double modulo keeps negatives in range; e.g. -1 with 12 items gives (-1 + 12) %
            // 12 = 11.
            index = (index % count + count) % count;
        } else {
            index = Math.max(0, Math.min(index, count - 1));
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int itemHeight() {
        // Each row is twice the text size; e.g. 18 at scaled density 2 gives 36 px text in 72 px
        // rows.
        return TEXT_SIZE * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        paint.setTextSize(TEXT_SIZE);
        float textWidth = 0;
        for (int i = 0; adapter != null && i < adapter.getItemsCount(); i++) {
            textWidth = Math.max(textWidth, paint.measureText(adapter.getItem(i)));
        }
        if (label != null) {
            // Leaves room for the label on both sides, so the item text can stay centred with the
            // label beside it.
            textWidth += 2 * (paint.measureText(label) + TEXT_SIZE / 4);
        }
        // Adds one text size of padding to the width; the height is visibleItems rows, e.g. 5 rows
        // of 72 px = 360 px.
        setMeasuredDimension(resolveSize((int) textWidth + TEXT_SIZE, widthMeasureSpec),
                resolveSize(itemHeight() * visibleItems, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        int h = itemHeight();
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        paint.setTextSize(TEXT_SIZE);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // drawText takes a baseline, so this offset puts the text's vertical middle on the given
        // y.
        float baseline = -(fm.ascent + fm.descent) / 2;

        paint.setColor(0xFFCCCCCC);
        canvas.drawLine(0, centerY - h / 2f, getWidth(), centerY - h / 2f, paint);
        canvas.drawLine(0, centerY + h / 2f, getWidth(), centerY + h / 2f, paint);

        // Draws one row more than half on each side; with 5 visible, rows -3 to 3 are drawn, so a
        // row sliding in appears at once.
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = (index % count + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            paint.setColor(i == 0 ? 0xFF333333 : 0xFF999999);
            canvas.drawText(adapter.getItem(index), centerX, centerY + i * h + scrollingOffset + baseline, paint);
        }
        if (label != null) {
            paint.setColor(0xFF333333);
            paint.setTextAlign(Paint.Align.LEFT);
            float x = centerX + paint.measureText(adapter.getItem(currentItem)) / 2 + TEXT_SIZE / 4f;
            canvas.drawText(label, x, centerY + baseline, paint);
            paint.setTextAlign(Paint.Align.CENTER);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return true;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                scroller.forceFinished(true);
                touching = true;
                lastTouchY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                scrolling = true;
                doScroll(y - lastTouchY);
                lastTouchY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (Math.abs(velocity) > minFlingVelocity) {
                    scrolling = true;
                    lastScrollerY = 0;
                    // Flings from y 0 over a nearly unbounded range; computeScroll passes the
                    // change between successive y values to doScroll.
                    scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                }
                invalidate();
                break;
        }
        return true;
    }

    /**
     * Moves the rows by delta pixels; each whole row passed changes the current item.
     */
    private void doScroll(int delta) {
        int count = adapter.getItemsCount();
        int h = itemHeight();
        scrollingOffset += delta;
        // Integer division truncates toward zero; e.g. with 72 px rows an offset of 150 gives 2
        // steps, item 5 becomes 3, and 6 px remain.
        int steps = scrollingOffset / h;
        int pos = currentItem - steps;
        if (!cyclic) {
            pos = Math.max(0, Math.min(pos, count - 1));
            // At an end, the clamped pos decides how many rows were really passed, so the offset
            // only loses those.
            steps = currentItem - pos;
        }
        scrollingOffset -= steps * h;
        // An offset beyond the first or last item is dropped and any fling stops there, so the
        // wheel cannot be dragged past its ends.
        if (!cyclic && (pos == 0 && scrollingOffset > 0 || pos == count - 1 && scrollingOffset < 0)) {
            scrollingOffset = 0;
            scroller.forceFinished(true);
        }
        setCurrentItem(pos);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            doScroll(y - lastScrollerY);
            lastScrollerY = y;
            invalidate();
        } else if (scrolling && !touching) {
            if (scrollingOffset != 0) {
                justify();
            } else {
                scrolling = false;
            }
        }
    }

    /**
     * Rolls the rows to the nearest resting place.
     */
    private void justify() {
        int h = itemHeight();
        int delta;
        // Past half a row the wheel rolls on to the next resting place; e.g. with 72 px rows an
        // offset of 50 gives delta 22, reaching 72, which doScroll turns into one step with 0
        // left, while 20 gives delta -20.
        if (scrollingOffset > h / 2) {
            delta = h - scrollingOffset;
        } else if (scrollingOffset < -h / 2) {
            delta = -h - scrollingOffset;
        } else {
            delta = -scrollingOffset;
        }
        lastScrollerY = 0;
        // A 300 ms Scroller run from 0 to delta, which computeScroll feeds into doScroll just like
        // a fling.
        scroller.startScroll(0, 0, 0, delta, 300);
        invalidate();
    }
}
