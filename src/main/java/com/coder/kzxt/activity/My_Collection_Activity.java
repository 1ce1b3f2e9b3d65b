package com.coder.kzxt.activity;

import android.app.Activity;

/**
 * 我的收藏
 */
public class My_Collection_Activity extends Activity {
}
