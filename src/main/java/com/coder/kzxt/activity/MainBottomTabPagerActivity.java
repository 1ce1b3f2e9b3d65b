/*
 * Builds the main screen's three tabs and shares initTabs and showTab with
 * VideoViewPlayingActivity. initTabs adds every fragment in one transaction, inflates one tab view
 * per title and wires each click to showTab. showTab selects the matching tab view, shows its
 * fragment, hides the others and sets the visibility hints that lazy-loading fragments rely on.
 * The handler lets other code ask every fragment implementing OnMainUpdateListener to refresh
 * after login.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.coder.rrdd.activity.R;

/**
 * 主界面：底部标签 课程 / 班级 / 我的
 */
public class MainBottomTabPagerActivity extends Activity {

	public interface OnMainUpdateListener {
		void onMainUpdate();
	}

	private Fragment[] fragments;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {// 登录后刷新各个界面
				for (Fragment fragment : fragments) {
					if (fragment instanceof OnMainUpdateListener) {
						((OnMainUpdateListener) fragment).onMainUpdate();
					}
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_pager);
		String major_id = getIntent().getStringExtra("major_id");
		fragments = new Fragment[] { new Course_List_First_Fragment(), new Course_List_Second_Fragment(),
				new PersonCentreFragment() };
		// Only indexes 0 and 1 get arguments, and PersonCentreFragment at index 2 gets none. A
		// missing major_id extra becomes an empty string.
		for (int i = 0; i < 2; i++) {
			Bundle bundle = new Bundle();
			bundle.putString("major_id", major_id == null ? "" : major_id);
			fragments[i].setArguments(bundle);
		}
		initTabs(this, new String[] { "课程", "班级", "我的" }, fragments);
	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * 标签栏：每个标签对应一个fragment，点击标签显示它并标记为可见
	 */
	static void initTabs(final Activity activity, String[] titles, final Fragment[] fragments) {
		final LinearLayout tab_bar = (LinearLayout) activity.findViewById(R.id.tab_bar);
		final FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			// titles must be at least as long as fragments and in the same order, since tab view i
			// stands for fragments[i].
			ft.add(R.id.tab_content, fragments[i]);
			TextView tab = (TextView) activity.getLayoutInflater().inflate(R.layout.tab_item, tab_bar, false);
			tab.setText(titles[i]);
			final int index = i;
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(tab_bar, fragments, index, activity.getFragmentManager().beginTransaction());
				}
			});
			tab_bar.addView(tab);
		}
		showTab(tab_bar, fragments, 0, ft);
	}

	private static void showTab(LinearLayout tab_bar, Fragment[] fragments, int index, FragmentTransaction ft) {
		for (int i = 0; i < fragments.length; i++) {
			// The children of tab_bar are expected to be exactly the tab views added by initTabs,
			// index for index.
			tab_bar.getChildAt(i).setSelected(i == index);
			if (i == index) {
				ft.show(fragments[i]);
			} else {
				ft.hide(fragments[i]);
				fragments[i].setUserVisibleHint(false);
			}
		}
		ft.commit();
		// The hidden fragments get false before the shown one gets true, so only the shown one
		// calls lazyLoad. This happens on every click, including a click on the tab that is
		// already selected.
		fragments[index].setUserVisibleHint(true);
	}
}
