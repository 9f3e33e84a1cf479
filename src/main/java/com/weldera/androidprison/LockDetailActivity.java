package com.weldera.androidprison;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.phone.androidprison.R;
import com.weldera.androidprison.adapter.LockDetailAdapter;
import com.weldera.androidprison.common.BaseActivity;

/**
 * 锁机记录: every stored lock, newest first.
 */
public class LockDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Window window = getWindow();
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(getResources().getColor(R.color.common_background_color));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_detail);
        findViewById(R.id.root_layout).setPadding(0, Utils.getStatusBarHeight(this), 0, 0);
        findViewById(R.id.back_btn).setOnClickListener(v -> finish());

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new LockDetailAdapter(this,
                AndroidPrisonApplication.getInstance().getDbService().findAll(), Utils.getScreenWidth(this)));
    }
}
