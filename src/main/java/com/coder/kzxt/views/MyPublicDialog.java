/*
 * Builds a titleless, non-cancellable dialog with a spinner beside the loading text. Back does not
 * dismiss it, so the caller must call dismiss. The padding is 40 raw pixels and is not scaled for
 * density.
 */
package com.coder.kzxt.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.coder.rrdd.activity.R;

public class MyPublicDialog {

	/**
	 * 加载中的对话框
	 */
	public static Dialog createLoadingDialog(Context context) {
		LinearLayout layout = new LinearLayout(context);
		layout.setPadding(40, 40, 40, 40);
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText(R.string.loading);
		layout.addView(text);
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		dialog.setCancelable(false);
		return dialog;
	}
}
