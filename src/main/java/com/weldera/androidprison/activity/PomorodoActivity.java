/*
 * A bare Activity that only calls the default onCreate and sets no content view.
 */
package com.weldera.androidprison.activity;

import android.app.Activity;
import android.os.Bundle;

public class PomorodoActivity extends Activity  {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
