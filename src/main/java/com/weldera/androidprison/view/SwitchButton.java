/*
 * Custom View that draws a toggle from two values: curStatus, which flips at once on a tap, and
 * progress, which a 200 ms ValueAnimator moves between 0 and 1. onDraw blends the track colour and
 * places the ball from progress alone. The listener is told right on the tap, before the animation
 * ends; setCurStatus jumps without animating or notifying.
 */
package com.weldera.androidprison.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.phone.androidprison.R;

/**
 * On/off switch drawn as a rounded track with a white ball: on puts the ball on the right over the
 * app colour, off on the left over grey. A tap flips it and tells the listener; setCurStatus does
 * not.
 */
public class SwitchButton extends View {

    /**
     * OPEN is the on state, drawn with the ball on the right.
     */
    public enum State { OPEN, CLOSE }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton switchButton, boolean isChecked);
    }

    private static final int OFF_COLOR = 0xFFDDDDDD;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * Read once at construction, so a later colour change needs a new view.
     */
    private final int onColor;
    private State curStatus = State.CLOSE;
    // Ball position: 0 at the left (off) to 1 at the right (on).
    private float progress;
    private ValueAnimator animator;
    private OnCheckedChangeListener onCheckedChangeListener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        onColor = getResources().getColor(R.color.switch_ball_f);
        // Clickable, so View's own touch handling turns a tap into performClick.
        setClickable(true);
    }

    public void setCurStatus(State state) {
        curStatus = state;
        // Cancels any running animation, which would otherwise overwrite progress on its next
        // frame.
        if (animator != null) {
            animator.cancel();
        }
        progress = state == State.OPEN ? 1f : 0f;
        invalidate();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        onCheckedChangeListener = listener;
    }

    @Override
    public boolean performClick() {
        curStatus = curStatus == State.OPEN ? State.CLOSE : State.OPEN;
        if (animator != null) {
            animator.cancel();
        }
        // Starts from the current progress, so a second tap mid-animation reverses the ball from
        // where it is.
        animator = ValueAnimator.ofFloat(progress, curStatus == State.OPEN ? 1f : 0f).setDuration(200);
        animator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, curStatus == State.OPEN);
        }
        // super runs any OnClickListener and sends the accessibility click event; its return value
        // is passed on.
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Default size 48×28 dp, e.g. 96×56 px at density 2, unless the parent's measure spec
        // demands another size.
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float left = getPaddingLeft();
        float top = getPaddingTop();
        // Half the height as corner radius makes the track's ends semicircles.
        float radius = h / 2;
        paint.setColor(blend(OFF_COLOR, onColor, progress));
        rect.set(left, top, left + w, top + h);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(Color.WHITE);
        // The ball centre goes from left+radius (off) to left+w−radius (on). With w=96, h=56 and
        // progress 0.5 the centre is left+48 and the ball radius is 28−56/12 ≈ 23.3.
        canvas.drawCircle(left + radius + (w - h) * progress, top + radius, radius - h / 12, paint);
    }

    /**
     * Straight-line mix per colour channel with opaque alpha; f=0 gives from, f=1 gives to.
     */
    private static int blend(int from, int to, float f) {
        return Color.argb(255,
                (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * f),
                (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * f),
                (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f));
    }
}
