package com.coder.kzxt.activity;

import android.app.Activity;

/**
 * 下载中心
 */
public class Download_Centre_Activity extends Activity {
}
