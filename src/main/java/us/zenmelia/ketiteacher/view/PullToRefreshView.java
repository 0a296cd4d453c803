/*
 * Adds a header above the single content child and a footer after it, and hides the header with a
 * negative top margin equal to its height; that margin is the one value every pull moves.
 * onInterceptTouchEvent notes the down point. Once a drag passes the touch slop while the content
 * cannot scroll further that way, startsPull claims the gesture for onTouchEvent. Moves go to
 * pull, which shifts the margin by 40% of the finger's travel and updates the label. Lift or
 * cancel goes to release, which fires a listener and parks the header or footer in view, or snaps
 * back; a refresh blocks new pulls until onHeaderRefreshComplete or onFooterRefreshComplete.
 */
package us.zenmelia.ketiteacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import us.zenmelia.ketiteacher.R;

/**
 * A vertical container around one content view (the list given in XML) with a hidden header
 * above it and a hidden footer below it. Pulling down while the content is at its top shows the
 * header and, if pulled past its height, fires onHeaderRefresh; pulling up while the content is
 * at its bottom does the same with the footer and onFooterRefresh.
 */
public class PullToRefreshView extends LinearLayout {

    /**
     * Values of mPullState, the direction of the current gesture: NONE until a drag qualifies, and
     * again after each release.
     */
    private static final int NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;

    private View mHeaderView;
    private View mFooterView;
    private View mContent;
    private int mHeaderViewHeight;
    private int mFooterViewHeight;
    /**
     * Raw screen Y of the last point used; screen coordinates do not change when the children
     * shift under the finger.
     */
    private int mLastMotionY;
    private int mPullState = NONE;
    /**
     * Set when a release fires a listener and cleared only by the two complete methods; while it
     * is set, startsPull refuses every drag.
     */
    private boolean mRefreshing;
    private final int mTouchSlop;

    private OnHeaderRefreshListener mOnHeaderRefreshListener;
    private OnFooterRefreshListener mOnFooterRefreshListener;

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Read before the header is inserted at index 0, after which getChildAt(0) would return
        // the header; the layout therefore needs a content child declared in XML.
        mContent = getChildAt(0);
        LayoutInflater inflater = LayoutInflater.from(getContext());

        mHeaderView = inflater.inflate(R.layout.refresh_header, this, false);
        // Measured with no limits because nothing is laid out yet; the height is kept fixed for
        // all later margin math.
        mHeaderViewHeight = measureHeight(mHeaderView);
        LayoutParams headerParams = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderViewHeight);
        // A top margin of minus its own height puts the header just above the visible top, e.g.
        // -60 for a 60 px header.
        headerParams.topMargin = -mHeaderViewHeight;
        addView(mHeaderView, 0, headerParams);

        mFooterView = inflater.inflate(R.layout.refresh_footer, this, false);
        mFooterViewHeight = measureHeight(mFooterView);
        // Appended after the content, so it only comes into view when the header margin goes below
        // minus the header height.
        addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterViewHeight));
        showHeader(R.string.pull_to_refresh_pull_label, false, false);
        showFooter(R.string.pull_to_refresh_footer_pull_label, false, false);
    }

    private int measureHeight(View view) {
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        return view.getMeasuredHeight();
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        mOnHeaderRefreshListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        mOnFooterRefreshListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        int y = (int) e.getRawY();
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            // Each new touch starts from a clean state, so a direction left over from an earlier
            // gesture cannot carry on.
            mLastMotionY = y;
            mPullState = NONE;
        } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
            // mLastMotionY is not moved here, so dy is the whole distance since the down event;
            // returning true takes the rest of the gesture from the content.
            return startsPull(y - mLastMotionY);
        }
        return false;
    }

    /**
     * Decides whether a drag of dy pixels begins a pull, and in which direction.
     */
    private boolean startsPull(int dy) {
        // While refreshing, or under the slop, no pull starts and mPullState is left as it was.
        if (mRefreshing || Math.abs(dy) < mTouchSlop) {
            return false;
        }
        // canScrollVertically(-1) false means the content is at its top, so a downward drag
        // reveals the header; +1 checks the bottom for an upward drag.
        if (dy > 0 && !mContent.canScrollVertically(-1)) {
            mPullState = PULL_DOWN;
        } else if (dy < 0 && !mContent.canScrollVertically(1)) {
            mPullState = PULL_UP;
        }
        return mPullState != NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int y = (int) e.getRawY();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = y;
                mPullState = NONE;
                // Returning true keeps the following moves coming here even when no child took the
                // down event.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Until a pull starts the down point is kept, so small moves add up until they
                // pass the slop.
                if (mPullState == NONE && !startsPull(y - mLastMotionY)) {
                    return true;
                }
                // The first pull after starting gets the full distance from the down point, since
                // mLastMotionY was not updated while waiting.
                pull(y - mLastMotionY);
                mLastMotionY = y;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release();
                return true;
        }
        return super.onTouchEvent(e);
    }

    private int getHeaderTopMargin() {
        return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
    }

    private void setHeaderTopMargin(int topMargin) {
        LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
        params.topMargin = topMargin;
        mHeaderView.setLayoutParams(params);
    }

    /**
     * Moves the header (and all below it) by a part of the finger's movement.
     */
    private void pull(int dy) {
        // Only 40% of the finger's travel moves the header, and the cast truncates toward zero: a
        // 150 px move adds 60, a 2 px move adds 0, and -7 px adds -2.
        int top = getHeaderTopMargin() + (int) (dy * 0.4f);
        if (mPullState == PULL_DOWN) {
            // Pulling down cannot hide the header beyond its rest margin but has no upper bound;
            // at a margin of 0 or more the header is fully shown, so the label turns to release
            // and the arrow flips.
            top = Math.max(top, -mHeaderViewHeight);
            setHeaderTopMargin(top);
            showHeader(top >= 0 ? R.string.pull_to_refresh_release_label
                    : R.string.pull_to_refresh_pull_label, top >= 0, false);
        } else if (mPullState == PULL_UP) {
            // Pulling up keeps the margin at or below rest; the footer is fully shown once the
            // content has moved up by the footer's height, e.g. a 60 px header and 50 px footer
            // need -110 or lower.
            top = Math.min(top, -mHeaderViewHeight);
            setHeaderTopMargin(top);
            boolean ready = -top >= mHeaderViewHeight + mFooterViewHeight;
            showFooter(ready ? R.string.pull_to_refresh_footer_release_label
                    : R.string.pull_to_refresh_footer_pull_label, ready, false);
        }
    }

    private void release() {
        int top = getHeaderTopMargin();
        // Refreshes only if the last pull left the header or footer fully shown, using the same
        // tests as pull.
        if (mPullState == PULL_DOWN && top >= 0) {
            mRefreshing = true;
            // Parks the header exactly in view even if it was pulled past 0.
            setHeaderTopMargin(0);
            showHeader(R.string.pull_to_refresh_refreshing_label, false, true);
            if (mOnHeaderRefreshListener != null) {
                mOnHeaderRefreshListener.onHeaderRefresh(this);
            }
        } else if (mPullState == PULL_UP && -top >= mHeaderViewHeight + mFooterViewHeight) {
            mRefreshing = true;
            // Moves the content up by exactly the footer's height, so the footer stays fully in
            // view during the refresh.
            setHeaderTopMargin(-mHeaderViewHeight - mFooterViewHeight);
            showFooter(R.string.pull_to_refresh_footer_refreshing_label, false, true);
            if (mOnFooterRefreshListener != null) {
                mOnFooterRefreshListener.onFooterRefresh(this);
            }
        } else if (mPullState != NONE) {
            setHeaderTopMargin(-mHeaderViewHeight);
        }
        mPullState = NONE;
    }

    public void onHeaderRefreshComplete() {
        mRefreshing = false;
        // Returning the header margin to rest also moves the content back down, and that is what
        // hides the footer too.
        setHeaderTopMargin(-mHeaderViewHeight);
        showHeader(R.string.pull_to_refresh_pull_label, false, false);
    }

    public void onFooterRefreshComplete() {
        mRefreshing = false;
        setHeaderTopMargin(-mHeaderViewHeight);
        showFooter(R.string.pull_to_refresh_footer_pull_label, false, false);
    }

    private void showHeader(int text, boolean flipArrow, boolean busy) {
        show(mHeaderView, R.id.pull_to_refresh_text, R.id.pull_to_refresh_image,
                R.id.pull_to_refresh_progress, text, flipArrow, busy);
    }

    private void showFooter(int text, boolean flipArrow, boolean busy) {
        show(mFooterView, R.id.pull_to_load_text, R.id.pull_to_load_image,
                R.id.pull_to_load_progress, text, flipArrow, busy);
    }

    /**
     * Sets a header or footer's label, turns its arrow, and shows either the arrow or the progress.
     */
    private void show(View view, int textId, int imageId, int progressId, int text,
                      boolean flipArrow, boolean busy) {
        ((TextView) view.findViewById(textId)).setText(text);
        // busy swaps the arrow for the progress view so only one shows; flipArrow turns the arrow
        // 180 degrees. The header and footer layouts must contain all three ids.
        ImageView arrow = (ImageView) view.findViewById(imageId);
        arrow.setRotation(flipArrow ? 180 : 0);
        arrow.setVisibility(busy ? GONE : VISIBLE);
        view.findViewById(progressId).setVisibility(busy ? VISIBLE : GONE);
    }

    /**
     * Told when the header is pulled down past its height and released.
     */
    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    /**
     * Told when the footer is pulled up past its height and released.
     */
    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }
}
