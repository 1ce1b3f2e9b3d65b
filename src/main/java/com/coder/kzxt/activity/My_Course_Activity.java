/*
 * Shows the my_course_activity layout and marks its embedded my_course_fragment visible at once,
 * so a fragment that waits on its visibility hint starts loading without any tab click.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.os.Bundle;

import com.coder.rrdd.activity.R;

/**
 * 我的课程
 */
public class My_Course_Activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_course_activity);
		getFragmentManager().findFragmentById(R.id.my_course_fragment).setUserVisibleHint(true);
	}
}
