/*
 * Shows the common-problem help text in a full-screen page with a transparent, light-style status
 * bar. It reuses the activity_yinsi_xieyi layout and pads its root by the status bar height so
 * content sits below the bar. It also wires the back button to finish and fills the title and
 * content from string resources.
 */
package com.weldera.androidprison.common;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.phone.androidprison.R;
import com.weldera.androidprison.Utils;

public class CommonProblemActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Window window = getWindow();
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Reads back the current flags and ORs in the light status bar flag, so the fullscreen
        // flags set just above are kept.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()|View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(Color.TRANSPARENT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yinsi_xieyi);

        View rootLayout = findViewById(R.id.root_layout);
        rootLayout.setPadding(0,Utils.getStatusBarHeight(this),0,0);
        View backButton = findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView content = (TextView)findViewById(R.id.content);
        TextView title = (TextView)findViewById(R.id.title);
        title.setText(getResources().getString(R.string.common_problem));
        content.setText(getResources().getString(R.string.common_problem_content));
    }
}
