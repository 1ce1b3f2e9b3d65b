package com.coder.kzxt.activity;

import android.app.Activity;

/**
 * 消息中心
 */
public class My_MessageInfo_Activity extends Activity {
}
