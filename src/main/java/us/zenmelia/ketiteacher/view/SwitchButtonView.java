/*
 * Draws an on/off pill with a white knob and flips a boolean on each click. performClick changes
 * the state, asks for a redraw, tells the listener, then lets the base class run any click
 * listener; the preferred size is 50 by 30 dp.
 */
package us.zenmelia.ketiteacher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A drawn on/off toggle (off at first) that flips on each click and reports the new state.
 */
public class SwitchButtonView extends View {

    /**
     * Starts false; only a click changes it, as there is no setter.
     */
    private boolean state;
    private OnToggleStateChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SwitchButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnToggleStateChangeListener(OnToggleStateChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        state = !state;
        invalidate();
        if (listener != null) {
            listener.onToggleStateChange(state);
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize uses the preferred size unless the parent fixes or caps it: at density 2,
        // wrap_content gives 100 by 60 px.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float r = h / 2;
        rect.set(0, 0, w, h);
        paint.setColor(state ? 0xFF4CD964 : 0xFFCCCCCC);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(Color.WHITE);
        // The knob radius is 2 px short of the track's half height, leaving a rim; its center sits
        // r from the left edge when off and r from the right when on.
        canvas.drawCircle(state ? w - r : r, r, r - 2, paint);
    }

    /**
     * Told the new state after each click.
     */
    public interface OnToggleStateChangeListener {
        void onToggleStateChange(boolean state);
    }
}
