/*
 * Holds an on/off flag and paints the matching drawable stretched over its bounds. A click flips
 * the flag, redraws and tells the listener 1 or 0, while setStatus changes the flag without any
 * call.
 */
package us.zenmelia.ketiteacher.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import us.zenmelia.ketiteacher.R;

/**
 * An on/off switch drawn from switch_on / switch_off; a click flips it and reports 1 (on) or 0 (off).
 */
public class CustomSwitch extends View {

    private boolean on;
    private OnSwitchChangedListener listener;
    private final Drawable onDrawable;
    private final Drawable offDrawable;

    public CustomSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        onDrawable = getResources().getDrawable(R.drawable.switch_on);
        offDrawable = getResources().getDrawable(R.drawable.switch_off);
    }

    public void setOnSwitchChangedListener(OnSwitchChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the given state without telling the listener.
     */
    public void setStatus(boolean on) {
        // No listener call here, so code that reacts to user clicks is not run by a programmatic
        // change.
        this.on = on;
        invalidate();
    }

    @Override
    public boolean performClick() {
        on = !on;
        invalidate();
        if (listener != null) {
            // The listener gets the flipped state as an int, before any plain click listener,
            // which the super call runs.
            listener.onSwitchChanged(this, on ? 1 : 0);
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = on ? onDrawable : offDrawable;
        // The preferred size is the current drawable's own size, narrowed by the parent's limits
        // through resolveSize.
        setMeasuredDimension(resolveSize(d.getIntrinsicWidth(), widthMeasureSpec),
                resolveSize(d.getIntrinsicHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable d = on ? onDrawable : offDrawable;
        // Bounds are set on every draw so the drawable always fills the view's current size.
        d.setBounds(0, 0, getWidth(), getHeight());
        d.draw(canvas);
    }

    /**
     * Told the new status after each click: 1 = on, 0 = off.
     */
    public interface OnSwitchChangedListener {
        void onSwitchChanged(CustomSwitch view, int status);
    }
}
