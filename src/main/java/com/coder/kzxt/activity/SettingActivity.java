package com.coder.kzxt.activity;

import android.app.Activity;

/**
 * 设置
 */
public class SettingActivity extends Activity {
}
