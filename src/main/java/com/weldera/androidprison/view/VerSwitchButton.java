/*
 * Draws a vertical on/off switch: the layout's background shows the on or off track image, and one
 * child ImageView holds the ball. onSizeChanged records the view size, initSwitchButton sizes the
 * ball to a square as wide as the view, and setSwitchState slides the ball down or up over the
 * remaining height while swapping the ball and track images. Both methods read the recorded size,
 * so before the first layout pass they give a zero-sized ball and no movement.
 */
package com.weldera.androidprison.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.phone.androidprison.R;

public class VerSwitchButton extends LinearLayout {
    private boolean isOn = true;
    private ImageView imageView;
    private Callback callback;
    /**
     * Length of each slide animation in milliseconds.
     */
    private final int ANI_TIME = 1000;
    /**
     * Set only in onSizeChanged; both stay 0 until the view has been laid out.
     */
    private int viewW, viewH;

    public VerSwitchButton(Context context) {
        super(context, null);
        init(context);
    }

    public VerSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewW = w;
        viewH = h;
    }

    private void init(Context context) {
        setBackgroundOn();
        imageView = new ImageView(context);
        this.addView(imageView);

    }

    public void setSwitchState(boolean on) {
        isOn = on;
        if (!isOn) {
            imageView.clearAnimation();//清除已有的动画
            // Slides down by the height left below the square ball; a 40x100 view moves it 60 px,
            // so it rests on the bottom edge.
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, viewH - viewW);
            translateAnimation.setDuration(ANI_TIME);
            // A view animation does not move the view's layout position, so fill-after is what
            // keeps the ball drawn at its end point.
            translateAnimation.setFillAfter(true);
            translateAnimation.setFillEnabled(true);
            imageView.startAnimation(translateAnimation);
            imageView.setImageResource(R.mipmap.switch_off_ball);
            setBackgroundOff();
        } else {
            imageView.clearAnimation();
            // Starts from the bottom offset and returns to the top, mirroring the off animation.
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, viewH - viewW, 0);
            translateAnimation.setDuration(ANI_TIME);
            translateAnimation.setFillAfter(true);
            translateAnimation.setFillEnabled(true);
            imageView.startAnimation(translateAnimation);
            imageView.setImageResource(R.mipmap.switch_on_ball);
            setBackgroundOn();
        }
    }

    public boolean getSwitchState() {
        return isOn;
    }

    public void initSwitchButton() {
        imageView.setImageResource(R.mipmap.switch_on_ball);
        // The child was added to this LinearLayout, so its params are LinearLayout params.
        LayoutParams params = (LayoutParams) imageView.getLayoutParams();
        params.width = viewW;
        params.height = viewW;
        imageView.setLayoutParams(params);
    }

    private void setBackgroundOff() {
        setBackgroundResource(R.mipmap.switch_off);
    }

    private void setBackgroundOn() {
        setBackgroundResource(R.mipmap.switch_on);
    }

    public interface Callback {
        void onSwitch(boolean on);
    }
}
