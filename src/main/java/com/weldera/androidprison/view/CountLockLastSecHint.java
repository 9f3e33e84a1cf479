/*
 * Builds a floating hint card that is added straight to the WindowManager, showing the app name,
 * text set by the caller and two buttons whose click listeners the caller supplies. A caller gets
 * layout params from getWindowParams and then passes them to getShowView, which creates the card
 * and adds it. The card follows a horizontal finger drag by changing its own scrollX. On release
 * it either animates back to where the drag began or, past half the screen width, calls
 * readyRemove, slides fully off screen and then calls scrollRemove, which leaves removing the
 * window to the callback.
 */
package com.weldera.androidprison.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.phone.androidprison.R;
import com.weldera.androidprison.Utils;

public class CountLockLastSecHint extends LinearLayout {

    private TextView contentView;
    private View notLockAnymore;
    private View lockDelay;

    private WindowManager wm;
    /**
     * Real display width in pixels, read once at construction; it sets both the swipe threshold
     * and how far a dismissal slides.
     */
    private int screenWidth;

    /**
     * Notified when a swipe passes the dismissal threshold; it may be null, so every call is
     * guarded.
     */
    private ScrollCallback scrollCallback;

    /**
     * The only scroll animation; upAnim cancels it before starting another, so two animators never
     * write scrollX at the same time.
     */
    private ValueAnimator removeAnim;

    public CountLockLastSecHint(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.count_down_last_hint, this);
        contentView = view.findViewById(R.id.hint_text);
        TextView title = view.findViewById(R.id.title);
        title.setText(Utils.getAppName(getContext(), getContext().getPackageName()));
        notLockAnymore = view.findViewById(R.id.not_lock_anymore);
        lockDelay = view.findViewById(R.id.lock_delay);

        wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = wm.getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getRealSize(point);
        screenWidth = point.x;
        setOnTouchListener(new OnTouchListener() {
            private int downX;
            private int initX;
            private int distanceX;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Coordinates are relative to this view, whose position does not change
                        // when its content scrolls, so downX stays a valid reference for the whole
                        // drag.
                        downX = (int) event.getX();
                        // Remembering the starting scroll lets a drag that begins during an
                        // animation still track the finger from where the content is.
                        initX = getScrollX();
                        distanceX = 0;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Content moves with the finger: a 200 px drag to the right gives
                        // distanceX 200 and scrollX initX-200, and a negative scrollX shifts the
                        // content right.
                        distanceX = (int) (event.getX() - downX);
                        setScrollX(initX - distanceX);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Swiped less than half the screen: snap back, otherwise slide out and remove
                        if (distanceX < screenWidth / 2 && distanceX > -screenWidth / 2) {
                            upAnim(getScrollX(), initX, false);
                        } else {
                            if (scrollCallback != null) {
                                scrollCallback.readyRemove();
                            }
                            if (distanceX > 0) {
                                // With a 1080 px screen, a 600 px drag to the right exceeds 540
                                // and animates scrollX to -1080, which pushes the card fully off
                                // to the right.
                                upAnim(getScrollX(), -screenWidth, true);
                            } else {
                                upAnim(getScrollX(), screenWidth, true);
                            }
                        }
                        break;
                    default:
                        break;
                }

                return false;
            }
        });
    }

    /**
     * Animates scrollX from start to end over 300 ms; when isRemove is true, the end of the
     * animation tells the callback that the card is gone.
     */
    private void upAnim(int start, int end, final boolean isRemove) {
        if (removeAnim != null) {
            removeAnim.cancel();
            removeAnim = null;
        }
        removeAnim = ValueAnimator.ofInt(start, end);
        removeAnim.setDuration(300);
        removeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setScrollX((int) animation.getAnimatedValue());
            }
        });
        removeAnim.addListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Android also calls onAnimationEnd after cancel(), so a remove animation cut
                // short by another upAnim call still reports scrollRemove.
                if (isRemove) {
                    if (scrollCallback != null) {
                        scrollCallback.scrollRemove();
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        removeAnim.start();
    }

    public void setScrollCallback(ScrollCallback scrollCallback) {
        this.scrollCallback = scrollCallback;
    }

    /**
     * Dismissal happens in two steps: readyRemove fires on release before the slide-out starts,
     * and scrollRemove fires after it finishes.
     */
    public interface ScrollCallback {
        void readyRemove();

        void scrollRemove();
    }

    public void setContentText(String text) {
        contentView.setText(text);
    }

    public void setLockClickListener(OnClickListener onLockAnymore, OnClickListener onLockDelay) {
        notLockAnymore.setOnClickListener(onLockAnymore);
        lockDelay.setOnClickListener(onLockDelay);
    }

    /**
     * Each call adds a new window; the returned view is what WindowManager needs later to remove
     * it.
     */
    public static CountLockLastSecHint getShowView(Context context, WindowManager.LayoutParams layoutParams) {
        CountLockLastSecHint hint = new CountLockLastSecHint(context);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.addView(hint, layoutParams);
        return hint;
    }

    public static WindowManager.LayoutParams getWindowParams(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // From API 26 an overlay window needs TYPE_APPLICATION_OVERLAY. Older versions use
        // TYPE_PHONE, which, unlike a system overlay, takes the swipe and the button taps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        layoutParams.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_FOCUSABLE lets key input keep going to the window beneath, and
        // FLAG_SHOW_WHEN_LOCKED lets the card appear over the lock screen.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        layoutParams.alpha = 1.0f;

        Display defaultDisplay = wm.getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getRealSize(point);
        // 50 px narrower than the real display width, so 1080 becomes 1030, and the gravity above
        // centres the card inside that margin.
        layoutParams.width = point.x - 50;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        return layoutParams;
    }
}
