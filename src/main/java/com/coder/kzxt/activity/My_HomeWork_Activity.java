package com.coder.kzxt.activity;

import android.app.Activity;

/**
 * 我的作业
 */
public class My_HomeWork_Activity extends Activity {
}
