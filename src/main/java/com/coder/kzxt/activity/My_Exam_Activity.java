package com.coder.kzxt.activity;

import android.app.Activity;

/**
 * 我的考试
 */
public class My_Exam_Activity extends Activity {
}
