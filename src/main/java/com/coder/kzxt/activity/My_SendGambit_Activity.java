package com.coder.kzxt.activity;

import android.app.Activity;

/**
 * 我的话题
 */
public class My_SendGambit_Activity extends Activity {
}
