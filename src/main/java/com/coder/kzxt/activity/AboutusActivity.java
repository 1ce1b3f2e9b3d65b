package com.coder.kzxt.activity;

import android.app.Activity;

/**
 * 关于我们
 */
public class AboutusActivity extends Activity {
}
