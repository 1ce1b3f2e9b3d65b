package com.coder.kzxt.activity;

import android.app.Activity;

/**
 * 我的海报
 */
public class My_Posters_Activity extends Activity {
}
