package com.weldera.androidprison.common;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of every screen. A FragmentActivity, so the pages and dialogs can use
 * getSupportFragmentManager.
 */
public class BaseActivity extends FragmentActivity {
}
