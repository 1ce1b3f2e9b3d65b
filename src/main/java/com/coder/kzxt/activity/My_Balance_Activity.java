package com.coder.kzxt.activity;

import android.app.Activity;

/**
 * 我的余额
 */
public class My_Balance_Activity extends Activity {
}
