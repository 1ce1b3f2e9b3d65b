/*
 * Opens a course page titled by the tree_name extra, with 详情 and 测试 tabs built by
 * MainBottomTabPagerActivity.initTabs. Both fragments receive the same treeid and publicCourse
 * extras. Fragments reach the handler through getHandler, and a message with what 8 stores the
 * course's isJoinStudy value in PublicUtils, where other screens read the join state.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.coder.kzxt.utils.PublicUtils;
import com.coder.rrdd.activity.R;

/**
 * 课程页面：标签 详情 / 测试
 */
public class VideoViewPlayingActivity extends Activity {
	private PublicUtils pu;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 8) {// 课程详情加载完成：记录是否加入了该课程
				pu.setIsJoinCourse(msg.getData().getString("isJoinStudy"));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_pager);
		pu = new PublicUtils(this);
		setTitle(getIntent().getStringExtra("tree_name"));
		Fragment[] fragments = new Fragment[] { new Course_Particulars_Fragment(), new Course_Test_Fragment() };
		for (Fragment fragment : fragments) {
			Bundle bundle = new Bundle();
			bundle.putString("treeid", getIntent().getStringExtra("treeid"));
			bundle.putString("publicCourse", getIntent().getStringExtra("publicCourse"));
			fragment.setArguments(bundle);
		}
		MainBottomTabPagerActivity.initTabs(this, new String[] { "详情", "测试" }, fragments);
	}

	public Handler getHandler() {
		return handler;
	}
}
