package com.coder.kzxt.activity;

import android.app.Activity;

/**
 * 个人资料
 */
public class User_Info_Activity extends Activity {
}
