package com.coder.kzxt.activity;

import android.app.Activity;

/**
 * 我的问答
 */
public class My_Question_Activity extends Activity {
}
