package com.coder.kzxt.activity;

import android.app.Activity;

/**
 * 试卷
 */
public class TestpaperFirstActivity extends Activity {
}
