package com.weldera.androidprison.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.phone.androidprison.R;

/**
 * Base of every dialog: a window over the activity it was made for, with the content from
 * createDialogView and a dimmed background behind it. -1 for width or height fills the screen.
 * Back and a touch outside the content close it unless turned off.
 */
public abstract class BasePopup {

    protected Context context;
    private final Dialog dialog;
    private boolean backBtnDismiss = true;

    public BasePopup(Context context, int width, int height) {
        this.context = context;
        dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar) {
            @Override
            public void onBackPressed() {
                if (backBtnDismiss) {
                    super.onBackPressed();
                }
            }
        };
        // Subclasses set up their views here, so the views exist once super returns. They are
        // inflated with the caller's context to keep the app's theme.
        dialog.setContentView(createDialogView(context, LayoutInflater.from(context)));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(d -> onDismissDialog());
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(width, height);
        window.setDimAmount(0.5f);
        window.setWindowAnimations(R.style.anim_view);
    }

    protected abstract View createDialogView(Context context, LayoutInflater layoutInflater);

    protected abstract void onDismissDialog();

    /**
     * Shows the content at the bottom of the screen; a full-screen dialog looks the same either way.
     */
    public void showDialog() {
        show(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    public void showDialogAtCenter() {
        show(Gravity.CENTER);
    }

    private void show(int gravity) {
        dialog.getWindow().setGravity(gravity);
        dialog.show();
    }

    public void dismissDialog() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /**
     * Back closes the dialog (the default).
     */
    public void setBackBtnDismiss() {
        backBtnDismiss = true;
    }

    /**
     * Back is swallowed and the dialog stays open.
     */
    public void setBackBtnDismissDisable() {
        backBtnDismiss = false;
    }

    /**
     * Whether a touch outside the content closes the dialog (true by default).
     */
    public void setOutsideTouchable(boolean touchable) {
        dialog.setCanceledOnTouchOutside(touchable);
    }
}
