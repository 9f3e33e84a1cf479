/*
 * Shows one of two text documents bundled as assets, picked by the integer "type" extra of the
 * launching intent, under a matching title string. onCreate sets the window to draw edge to edge
 * behind a transparent status bar with dark icons. It then pads the root view down by the status
 * bar height so the content starts below the bar. readContent loads a whole asset file and decodes
 * it as GBK.
 */
package com.weldera.androidprison;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.phone.androidprison.R;

import java.io.IOException;
import java.io.InputStream;

public class YSXYActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Window window = getWindow();
        View decorView = window.getDecorView();
        // Lets the layout extend under the status bar; the top padding set on the root view after
        // setContentView keeps the content out from under it.
        int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(option);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(Color.TRANSPARENT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yinsi_xieyi);
        View rootView = findViewById(R.id.root_layout);
        rootView.setPadding(0, Utils.getStatusBarHeight(this), 0, 0);

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Types 1 and 2 each pick one asset and title. Any other value, including the default 0
        // when the extra is missing, leaves the title and content as the layout defines them.
        if(getIntent() != null) {
            int type = getIntent().getIntExtra("type",0);
            TextView content = findViewById(R.id.content);
            TextView title = (TextView) findViewById(R.id.title);
            switch (type){
                case 1:
                    title.setText(getResources().getString(R.string.user_xy));
                    content.setText(readContent("user_eye_xy.txt"));
                    break;
                case 2:
                    title.setText(getResources().getString(R.string.user_ys));
                    content.setText(readContent("user_eye_ys.txt"));
                    break;
            }
        }
    }

    private String readContent(String filename) {
        // Starting from an empty string means a failed open or read returns "" instead of null, so
        // the TextView is simply left blank.
        String content = "";
        try {
            InputStream is = getAssets().open(filename);
            byte[] bytes = new byte[is.available()];
            is.read(bytes);
            is.close();
            // The asset bytes are decoded as GBK, so the bundled text files must be stored in that
            // encoding to display correctly.
            content = new String(bytes,"GBK");
        } catch (IOException e) {
            e.printStackTrace();
        }

        return content;
    }
}
