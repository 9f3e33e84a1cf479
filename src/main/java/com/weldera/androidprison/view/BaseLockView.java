/*
 * Builds a full-screen lock overlay: a FrameLayout whose first child is a center-cropped
 * background image, plus an optional bar holding a dialer icon and an mms icon, added by one of
 * two layout methods. Subclasses supply the time text, dialogs and hints. The view is its own
 * touch listener, so one handler shares the bar's show and hide timing: a finger down restores the
 * bar, and a lift schedules a fade 5 s later. The static helpers build layout params sized to the
 * display's real size plus an extra height, for adding such a view through WindowManager.
 */
package com.weldera.androidprison.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.phone.androidprison.R;
import com.weldera.androidprison.Utils;
import com.weldera.androidprison.prison.LockTimeInfo;
import com.weldera.androidprison.prison.PrisonManager;
import com.weldera.androidprison.task.PrisonTimer;

public abstract class BaseLockView extends FrameLayout implements View.OnTouchListener {
    protected Context context;
    protected ImageView imageBackground;
    protected LinearLayout dialMmsLayout;
    protected FrameLayout dialogFrameLayout;
    protected ImageView dialer;
    protected ImageView mms;
    protected PrisonManager mPrisonManager;
    protected PrisonTimer mPrisonTimer;
    /**
     * Null until setActionCallback runs and again after removeActionCallback, so any use must
     * check for null.
     */
    protected ActionCallback actionCallback;
    public void setActionCallback(ActionCallback actionCallback) {
        this.actionCallback = actionCallback;
    }

    public void removeActionCallback(){
        this.actionCallback = null;
    }

    public BaseLockView(Context context) {
        super(context);
        // Both constructors share the same setup.
        init(context);
    }

    public BaseLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public abstract void setTimeClickListener(OnClickListener listener);

    public void setmPrisonTimer(PrisonTimer mPrisonTimer) {
        this.mPrisonTimer = mPrisonTimer;
    }

    private void init(Context context) {
        // The view listens to its own touches, so every gesture on it passes through onTouch
        // first.
        setOnTouchListener(this);
        Utils.getDaoHangHeight(context);
        Utils.getStatusBarHeight(context);
        mPrisonManager = PrisonManager.getManager(context);
        this.context = context;
        imageBackground = new ImageView(context);
        imageBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Added first, so in this FrameLayout any later child, such as the icon bar, draws above
        // the background.
        addView(imageBackground, layoutParams);

        // fade out the dialer/mms bar after a few seconds without touch
        showHandler.postDelayed(this::hideSideView, 5000);
    }
    /**
     * Field initializers run after super() returns and before the constructor body, so this
     * handler already exists when init posts to it.
     */
    private final Handler showHandler = new Handler(Looper.getMainLooper());

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A finger down cancels every pending hide on this handler and any running fade, and puts
        // the bar back at full opacity.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Passing null clears every pending runnable on this handler, including the hide
            // posted by init.
            showHandler.removeCallbacksAndMessages(null);
            if (dialMmsLayout != null) {
                // The cancel comes before the VISIBLE call because cancelling the fade can still
                // deliver its end callback, which sets GONE.
                dialMmsLayout.animate().cancel();
                dialMmsLayout.setVisibility(View.VISIBLE);
                // This clears any view Animation as well, since the cancel above only stops the
                // property animator.
                dialMmsLayout.clearAnimation();
                // A finished fade leaves alpha at 0, so making the bar visible again alone would
                // still show nothing.
                dialMmsLayout.setAlpha(1.0f);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Every finger down removes the previous pending hide, so the fade starts 5 s after
            // the last lift.
            showHandler.postDelayed(this::hideSideView, 5 * 1000);
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling and click
        // dispatch still run.
        return false;
    }

    /**
     * Fades the bar out over 1 s and then sets it GONE, so it no longer takes touches; it does
     * nothing while no bar has been added.
     */
    private void hideSideView() {
        if (dialMmsLayout != null) {
            dialMmsLayout.animate().alpha(0).setDuration(1000).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    dialMmsLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Places the bar at the bottom right. For example, with dh 48 and statusBarHeight 24, the bottom
     * margin is 3*48 - 24 = 120 px.
     */
    public void addMmsAndDialer() {
        // Each call creates new icon views and a new bar, and the fields then point to these
        // newest ones.
        dialer = new ImageView(context);
        mms = new ImageView(context);
        dialMmsLayout = new LinearLayout(context);
        dialMmsLayout.setPadding(10, 10, 0, 10);
        dialMmsLayout.setOrientation(LinearLayout.HORIZONTAL);
        int dh = Utils.getDaoHangHeight(getContext());
        int statusBarHeight = Utils.getStatusBarHeight(getContext());
        dialMmsLayout.setBackgroundResource(R.mipmap.lock_app_background);
        dialMmsLayout.setGravity(Gravity.RIGHT);
        LayoutParams sideLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        sideLayoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        sideLayoutParams.bottomMargin = 3 * dh - statusBarHeight;

        addView(dialMmsLayout, sideLayoutParams);
        // Deferred until after layout, because before that getHeight returns 0; until then the
        // bar's height comes only from its background and padding.
        dialMmsLayout.post(() -> {
            int height = dialMmsLayout.getHeight();
            // Icons are square and 25 px shorter than the bar, for example a 125 px bar gives 100
            // x 100 px icons.
            height -= 25;
            LayoutParams itemParams = new LayoutParams(height, height);
            dialMmsLayout.addView(dialer, itemParams);
            dialer.setImageResource(R.mipmap.lock_app_dialer);
            View view = new View(context);
            // A 1 px white divider as tall as the icons, with 20 px on each side.
            LayoutParams lp = new LayoutParams(1, height);
            lp.leftMargin = 20;
            lp.rightMargin = 20;
            view.setBackgroundColor(Color.WHITE);
            dialMmsLayout.addView(view, lp);

            LayoutParams mmsParams = new LayoutParams(height, height);
            // With left padding 10 and right padding 0, this margin gives the mms icon the same 10
            // px edge gap as the dialer.
            mmsParams.rightMargin = 10;
            dialMmsLayout.addView(mms, mmsParams);
            mms.setImageResource(R.mipmap.lock_app_mms);
        });

    }


    /**
     * Centered variant, with padding on every side and no bar background; the icons keep their own
     * size. Its bottom margin is dh + statusBarHeight, for example 48 + 24 = 72 px.
     */
    public void addMmsAndDialer4() {
        dialer = new ImageView(context);
        mms = new ImageView(context);
        dialMmsLayout = new LinearLayout(context);
        dialMmsLayout.setPadding(10, 10, 10, 10);
        dialMmsLayout.setOrientation(LinearLayout.HORIZONTAL);
        int dh = Utils.getDaoHangHeight(getContext());
        int statusBarHeight = Utils.getStatusBarHeight(getContext());
        LayoutParams sideLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        sideLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
        sideLayoutParams.bottomMargin = dh + statusBarHeight;
        // With no background the padding alone would set the bar's height, so the icon's own
        // height does, plus the 25 px taken off below.
        dialMmsLayout.setMinimumHeight(context.getDrawable(R.mipmap.lock_call_4).getIntrinsicHeight() + 25);
        addView(dialMmsLayout, sideLayoutParams);
        dialMmsLayout.post(() -> {
            int height = dialMmsLayout.getHeight();
            // For example, an icon 80 px tall gives a minimum bar height of 105 px, so the icons
            // come out 80 x 80 px.
            height -= 25;
            LayoutParams itemParams = new LayoutParams(height, height);
            dialMmsLayout.addView(dialer, itemParams);
            dialer.setImageResource(R.mipmap.lock_call_4);
            View view = new View(context);
            LayoutParams lp = new LayoutParams(1, height);
            lp.leftMargin = 20;
            lp.rightMargin = 20;
            view.setBackgroundColor(Color.WHITE);
            dialMmsLayout.addView(view, lp);

            LayoutParams mmsParams = new LayoutParams(height, height);
            mmsParams.rightMargin = 20;
            dialMmsLayout.addView(mms, mmsParams);
            mms.setImageResource(R.mipmap.lock_sms_4);
        });

    }

    /**
     * This only sets listeners on icons that already exist, so it must run after one of the
     * addMmsAndDialer methods; a click listener set here works before the icons are attached by
     * the posted layout step.
     */
    public void addDialerMmsListener(OnClickListener dialListener, OnClickListener mmsListener) {
        if (dialer != null) {
            dialer.setOnClickListener(dialListener);
        }
        if (mms != null) {
            mms.setOnClickListener(mmsListener);
        }
    }

    /**
     * Returns FrameLayout params, not window params, and overwrites their MATCH_PARENT values with
     * pixel sizes. For example, a real size of 1080 x 2340 with heightEx 100 gives 1080 x 2440.
     */
    public static LayoutParams getFocusWindowParams(Context context, int heightEx, boolean isKeyguard) {
        WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        Display display = mWindowManager.getDefaultDisplay();
        Point point = new Point();
        // getRealSize includes the system bar areas, so the window covers the whole physical
        // screen.
        display.getRealSize(point);

        // 设置宽高
        params.width = point.x;
        params.height = point.y + heightEx;
        return params;
    }

    /**
     * isAddHistory takes precedence. Otherwise, a keyguard lock uses the accessibility overlay
     * type. Every other case picks the overlay type by API level, because apps must use
     * TYPE_APPLICATION_OVERLAY from O onward; before O, TYPE_PHONE, since a system overlay takes
     * no touches and the lock's buttons must.
     */
    public static WindowManager.LayoutParams getWindowParams(Context context, boolean isKeyguard, int heightEx, boolean keepScreenOn, boolean isAddHistory) {
        WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        if (isAddHistory) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                params.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
        } else {
            if (isKeyguard) {
                params.type = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    params.type = WindowManager.LayoutParams.TYPE_PHONE;
                }
            }
        }
        // A format with an alpha channel lets the window draw translucent pixels.
        params.format = PixelFormat.RGBA_8888;
        // NOT_FOCUSABLE keeps key input away from this window; LAYOUT_IN_SCREEN with
        // LAYOUT_NO_LIMITS lets it extend past the screen's decor insets; SECURE keeps its content
        // out of screenshots and non-secure displays; SHOW_WHEN_LOCKED shows it above the
        // keyguard.
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_SECURE
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        if (keepScreenOn) {
            params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        }
        params.windowAnimations = R.style.anim_view; // 使用自定义动画
        params.alpha = 1f;

        Display display = mWindowManager.getDefaultDisplay();
        Point point = new Point();
        display.getRealSize(point);

        // 设置宽高
        params.width = point.x;
        // heightEx is added to the real screen height, the same way getFocusWindowParams does it.
        params.height = point.y + heightEx;

        return params;
    }

    /**
     * A CycleInterpolator output runs along a sine between -1 and 1, so the offset is -10 + 20 ×
     * sin(...). It swings between -30 and 10 px, with counts full swings in 500 ms, and starts and
     * ends at -10 px. With no fillAfter, the view returns to its place afterward.
     */
    protected Animation shakeAnimation(int counts) {
        Animation translateAnimation = new TranslateAnimation(-10, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(500);
        return translateAnimation;
    }
    public abstract void updateDateTime();
    public abstract boolean isDialogShow() ;
    protected boolean isDialogShow = false;
    public abstract void setTimeText(LockTimeInfo lockTimeInfo);
    /**
     * Changes only the first child, so the bar and any subclass views above it are untouched.
     */
    public void setImageBackground(Bitmap background) {
        imageBackground.setImageBitmap(background);
    }

    public void setImageBackgroundRes(int resId) {
        imageBackground.setImageResource(resId);
    }
    public abstract void showFocusUnlockFailed();
    public abstract void showTextHint(String text);

    public abstract void showDialog(int focusUnlockChances, String hint);
    public abstract void dismissDialog() ;
    /**
     * Implemented by the owner of the lock view so the view can ask for the lock to stop.
     */
    public interface ActionCallback{
        void stopLock();
    }
}
