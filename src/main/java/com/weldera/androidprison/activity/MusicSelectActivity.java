/*
 * Lets the user pick the focus-mode background music from a fixed two-entry list. The current
 * choice is read from FocusManager and handed to MusicAdapter, which marks the row whose name
 * matches. Tapping a different row stores the new name in FocusManager and then calls
 * PrisonManager.focusSettingChanged with the music-changed code. Every pause clears FocusManager's
 * in-focus-settings flag, and both back paths leave with a fade transition.
 */
package com.weldera.androidprison.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.phone.androidprison.R;
import com.weldera.androidprison.Utils;
import com.weldera.androidprison.adapter.MusicAdapter;
import com.weldera.androidprison.adapter.MusicAdapterData;
import com.weldera.androidprison.common.BaseActivity;
import com.weldera.androidprison.common.ServerMsg;
import com.weldera.androidprison.prison.FocusManager;
import com.weldera.androidprison.prison.PrisonManager;

import java.util.ArrayList;
import java.util.List;

public class MusicSelectActivity extends BaseActivity {
    private MusicAdapter musicAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Window window = getWindow();
        View decorView = window.getDecorView();
        int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(option);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(Color.TRANSPARENT);
        // Tints the navigation bar with the screen's background colour so the bottom edge blends
        // in.
        window.setNavigationBarColor(getResources().getColor(R.color.common_background_color));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_music);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicSelectActivity.this.finish();
                // Called right after finish, this replaces the default exit animation with a fade.
                MusicSelectActivity.this.overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
            }
        });

        int statusBarHeight = Utils.getStatusBarHeight(this);
        findViewById(R.id.root).setPadding(0, statusBarHeight, 0, 0);

        ((TextView) findViewById(R.id.title)).setText("背景音乐选择");
        RecyclerView music_list = (RecyclerView) findViewById(R.id.music_list);
        List<MusicAdapterData> datas = new ArrayList<>();
        // Rows are matched to the stored choice by name, not by the type field, which is 0 for
        // both. A stored value shows as selected only if it equals one of these strings exactly.
        datas.add(new MusicAdapterData("无背景音乐",0));
        datas.add(new MusicAdapterData("风铃声",0));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        musicAdapter = new MusicAdapter(this,datas);
        music_list.setLayoutManager(linearLayoutManager);
        music_list.setAdapter(musicAdapter);
        // setSelectName triggers a full rebind, so the saved choice is marked as soon as the list
        // is shown.
        musicAdapter.setSelectName(FocusManager.getManager(this).getFocusMusic());
        musicAdapter.setClickListener(new MusicAdapter.ClickListener() {
            @Override
            public void onClick(MusicAdapterData data, int p) {
                // Tapping the already selected row returns early, so nothing is rewritten and no
                // change is reported.
                if(data.name.equals(musicAdapter.getSelectName())) {
                    return;
                }
                musicAdapter.setSelectName(data.name);
                // The name is stored before focusSettingChanged is called, so the new value is
                // already saved when the change is reported.
                FocusManager.getManager(MusicSelectActivity.this).setFocusMusic(MusicSelectActivity.this,data.name);
                PrisonManager.getManager(MusicSelectActivity.this).focusSettingChanged(ServerMsg.FOCUS_SETTING_MUSIC_CHANGED);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This runs on every pause, not only on back, so the flag is also cleared when another
        // screen covers this one or the app goes to the background.
        FocusManager.getManager(this).setInFocusSettings(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        MusicSelectActivity.this.overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
    }
}
