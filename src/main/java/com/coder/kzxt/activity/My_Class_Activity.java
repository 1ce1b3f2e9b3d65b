package com.coder.kzxt.activity;

import android.app.Activity;

/**
 * 我的班级
 */
public class My_Class_Activity extends Activity {
}
