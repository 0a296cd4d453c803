/*
 * Auto-advances a ViewPager carousel with a runnable that posts itself again, and keeps a row of
 * indicator dots in step with the selected page. startScroll posts the runnable, a reattach posts
 * it again once started, and detaching removes it. Each run skips the move while scrolling is
 * disabled, a finger is down or there are fewer than two pages, but still posts itself again. The
 * constructor installs the class's own page listener and forwards every callback to the one given
 * to setOnPageChangeListener, so the dot updates stay in place.
 */
package us.zenmelia.ketiteacher.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A ViewPager carousel: after startScroll it moves to the next page every mScrollTime ms while
 * scrolling is allowed and no finger is down, and it keeps a row of indicator dots in step.
 */
public class BannerPager extends ViewPager {

    /**
     * Delay between advances in ms; setmScrollTime changes it from the next posting on.
     */
    private long mScrollTime = 3000;
    private boolean canScroll = true;
    private boolean started;
    private boolean touching;
    private LinearLayout ovalLayout;
    /**
     * Number of dots, used as the modulus in selectDot.
     */
    private int count;
    private OnPageChangeListener outerListener;

    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            if (canScroll && !touching && getAdapter() != null && getAdapter().getCount() > 1) {
                // Wraps past the last page to the first; e.g. with 4 pages, page 3 goes to (3 + 1)
                // % 4 = 0.
                setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount());
            }
            postDelayed(this, mScrollTime);
        }
    };

    public BannerPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // super is called directly because the overridden setter below only stores the caller's
        // listener.
        super.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
                if (outerListener != null) {
                    outerListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                if (outerListener != null) {
                    outerListener.onPageScrolled(position, offset, offsetPixels);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (outerListener != null) {
                    outerListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        outerListener = listener;
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public void setmScrollTime(long ms) {
        mScrollTime = ms;
    }

    public void startScroll(Context context) {
        started = true;
        // Removing first keeps a repeated call from queueing a second runnable and doubling the
        // pace.
        removeCallbacks(advance);
        postDelayed(advance, mScrollTime);
    }

    /**
     * Fills dots (if not null) with count indicators drawn from dotRes (0 = none); the one for the
     * current page is selected.
     */
    public void setOvalLayout(Context context, LinearLayout dots, int count, int dotRes) {
        this.ovalLayout = dots;
        this.count = count;
        if (dots == null) {
            return;
        }
        dots.removeAllViews();
        int margin = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(context);
            if (dotRes != 0) {
                dot.setImageResource(dotRes);
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(margin, 0, margin, 0);
            dots.addView(dot, lp);
        }
        // Marks the dot for the current page at once, rather than waiting for the next page
        // change.
        selectDot(getCurrentItem());
    }

    private void selectDot(int position) {
        if (ovalLayout == null) {
            return;
        }
        for (int i = 0; i < ovalLayout.getChildCount(); i++) {
            // position % count maps positions beyond count back onto the dots; e.g. position 5
            // with 3 dots selects dot 2.
            ovalLayout.getChildAt(i).setSelected(i == position % count);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Every event other than up or cancel counts as a finger down, so advancing pauses while
        // the user drags.
        touching = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes after a reattach only if startScroll has been called.
        if (started) {
            removeCallbacks(advance);
            postDelayed(advance, mScrollTime);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(advance);
        super.onDetachedFromWindow();
    }
}
