package com.coder.kzxt.activity;

import android.app.Activity;

/**
 * 签到
 */
public class ShakeSignActivity extends Activity {
}
