package com.coder.kzxt.activity;

import android.app.Activity;

/**
 * 我的订单
 */
public class My_Order_Activity extends Activity {
}
