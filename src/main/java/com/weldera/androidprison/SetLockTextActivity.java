/*
 * Edits one lock-screen text. The activity is started with the current text under "center_text"
 * and a heading under "title_text". The save button, onBackPressed and the back key in onKeyDown
 * all call setTextResult and then finish. On those exits the caller gets result code
 * ServerMsg.SERVICES_LOCK_TEXT_CHANGED with the text under "result". A live counter shows the
 * current length against 72.
 */
package com.weldera.androidprison;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.phone.androidprison.R;
import com.weldera.androidprison.common.BaseActivity;
import com.weldera.androidprison.common.ServerMsg;

public class SetLockTextActivity extends BaseActivity {

    private EditText editText;

    private TextView textLen;

    /**
     * The text passed in at start. setTextResult compares against it, so onCreate must set it
     * before any exit path runs.
     */
    private String oldData;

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
        setContentView(R.layout.set_lock_text_activity);

        findViewById(R.id.root).setPadding(0, Utils.getStatusBarHeight(this), 0, 0);

        editText = (EditText) findViewById(R.id.enter_lock_text);

        textLen = (TextView) findViewById(R.id.lock_text_hint);

        findViewById(R.id.lock_text_hint_save).setOnClickListener(view -> {
            setTextResult(editText.getText().toString());
            finish();
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String setText = editText.getText().toString();
                // Counts the characters of the whole field, so "hello" shows "5/72".
                textLen.setText(setText.length() + "/72");
            }
        });

        oldData = getIntent().getStringExtra("center_text");
        // setText fires afterTextChanged, which fills in the counter for the starting text.
        editText.setText(oldData);

        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title_text"));
    }

    @Override
    public void onBackPressed() {
        setTextResult(editText.getText().toString());
        finish();
    }

    private void setTextResult(String setText) {
        Intent intent = new Intent();
        // "is_save" is only added when the text differs; when the text is unchanged the extra is
        // absent rather than false.
        if (!oldData.equals(setText)) {
            intent.putExtra("is_save", true);
        }
        intent.putExtra("result", setText);
        // Uses the ServerMsg code as the result code instead of RESULT_OK, so the caller must
        // check for that value.
        setResult(ServerMsg.SERVICES_LOCK_TEXT_CHANGED, intent);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles the back key here and returns true so the key counts as handled, with the same
        // save-and-finish as the other exits.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setTextResult(editText.getText().toString());
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
