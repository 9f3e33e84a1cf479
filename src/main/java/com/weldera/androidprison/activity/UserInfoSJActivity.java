/*
 * Shows a web page in a WebView, chosen by the integer "type" extra. Types 1 and 2 each load one
 * fixed page. Any other value, including the default 0 when the extra is missing, leaves the
 * WebView empty. Whenever an intent is present the title is cleared, and the back button only
 * finishes.
 */
package com.weldera.androidprison.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.phone.androidprison.R;
import com.weldera.androidprison.common.BaseActivity;

public class UserInfoSJActivity extends BaseActivity  {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo_sj);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfoSJActivity.this.finish();
            }
        });
        WebView webView = findViewById(R.id.web);
        if(getIntent() != null) {
            TextView title = (TextView) findViewById(R.id.title);
            title.setText("");
            int type = getIntent().getIntExtra("type",0);

            // An unmatched type falls through the switch without loading anything.
            switch (type){
                case 1:
                    webView.loadUrl("https://www.app-service.example/pay-service/private/list_collect.html");
                    break;
                case 2:
                    webView.loadUrl("https://www.app-service.example/pay-service/private/list_share.html");
                    break;
            }
        }
    }
}
