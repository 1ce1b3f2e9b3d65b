package com.coder.kzxt.activity;

import android.app.Activity;

/**
 * 意见反馈
 */
public class SuggestActivity extends Activity {
}
