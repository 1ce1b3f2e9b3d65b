package com.coder.kzxt.activity;

import android.app.Activity;

/**
 * 通知
 */
public class AlreadySendNotificationActivity extends Activity {
}
