package com.weldera.androidprison;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.phone.androidprison.R;
import com.weldera.androidprison.common.BaseActivity;
import com.weldera.androidprison.dialog.CountDownDialog;

/**
 * Shows the 3, 2, 1, GO countdown for the lock of "count.lock.time" seconds and finishes once the
 * dialog is gone; the dialog itself starts the lock.
 */
public class CountDownActivity extends BaseActivity {

    private CountDownDialog countDownDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Window window = getWindow();
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_count_down);

        int lockTime = getIntent().getIntExtra("count.lock.time", 0);
        countDownDialog = new CountDownDialog(this, lockTime) {
            @Override
            protected void onDismissDialog() {
                finish();
            }
        };
        // The popup needs the window token, which the root view has once it is attached.
        findViewById(R.id.root_layout).post(() -> countDownDialog.showDialogAtCenter());
    }

    @Override
    public void onBackPressed() {
        //倒计时中不允许返回
    }
}
