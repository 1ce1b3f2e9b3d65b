/*
 * Logs in through AppTestSupport.login, then opens My_Course_Activity, which shows the user's
 * joined courses in an ExpandableListView under paid and free groups. The tests check the group
 * and course texts, the sign-in and course links, the empty notice, the handling of a refused
 * token, and the offline retry. Each test first asserts that login returned result code 2. The
 * helpers read rows by building views from the adapter, so rows are seen whether or not the list
 * has laid them out or expanded them.
 */
package com.coder.kzxt.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RatingBar;

import com.coder.kzxt.utils.PublicUtils;
import com.coder.rrdd.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import school.SchoolServer;

/** My courses: the joined courses of the logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class MyCourseTest extends AppTestSupport {

	private static ExpandableListView list(My_Course_Activity activity) {
		return (ExpandableListView) activity.findViewById(R.id.my_listview);
	}

	/** The groups and the texts of their courses, in order. */
	private static List<String> courses(My_Course_Activity activity) {
		// Group views are requested as expanded, and child views come straight from the adapter.
		// The flattened order is therefore each group's label followed by the texts of its
		// courses.
		ExpandableListView list = list(activity);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		List<String> texts = new ArrayList<>();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			texts.addAll(texts(adapter.getGroupView(g, true, null, list)));
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				texts.addAll(texts(adapter.getChildView(g, c, false, null, list)));
			}
		}
		return texts;
	}

	private static View course(My_Course_Activity activity, int group, int child) {
		// A fresh child view is built with a null convertView on every call. Clicks here act on a
		// bound row view, not on one taken from the screen.
		return list(activity).getExpandableListAdapter().getChildView(group, child, false, null, list(activity));
	}

	@Test
	public void joinedCoursesAreGroupedAndOpenTheirPages() throws Exception {
		assertEquals(2, login("zhangsan", "123456"));
		My_Course_Activity activity = Robolectric.setupActivity(My_Course_Activity.class);
		waitFor(() -> !courses(activity).isEmpty());
		// The paid group comes first, and its course row carries a 签到 text from its sign_text
		// view. The free group follows with one course.
		assertEquals(Arrays.asList("付费课程", "签到", "大学英语", "讲师: 陈丽", "86人", "免费课程", "高等数学", "讲师: 王建国",
				"120人"), courses(activity));
		// Group 1, child 0 is the free course. Its rating must be exactly 4.5, since the delta is
		// 0.
		assertEquals(4.5f, ((RatingBar) course(activity, 1, 0).findViewById(R.id.ratingBar)).getRating(), 0);

		// Tapping the sign text starts ShakeSignActivity. Every extra is passed as a string,
		// including the numeric ids and the flags.
		course(activity, 0, 0).findViewById(R.id.sign_text).performClick();
		Intent sign = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShakeSignActivity.class.getName(), sign.getComponent().getClassName());
		assertEquals(Arrays.asList("102", "7", "2046", "0", "0"), Arrays.asList(sign.getStringExtra("courseId"),
				sign.getStringExtra("classId"), sign.getStringExtra("number"), sign.getStringExtra("status"),
				sign.getStringExtra("publicCourse")));

		// Clicking the whole row opens the course page, with the same course extras the main
		// screen uses plus publicCourse.
		course(activity, 1, 0).performClick();
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoViewPlayingActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(Arrays.asList("101", "高等数学", "", "0"), Arrays.asList(page.getStringExtra("treeid"),
				page.getStringExtra("tree_name"), page.getStringExtra("pic"), page.getStringExtra("publicCourse")));
	}

	@Test
	public void userWithoutCoursesIsToldSo() throws Exception {
		// This account has joined no courses, so only the no-info layout shows and the list is
		// gone.
		assertEquals(2, login("lisi", "654321"));
		My_Course_Activity activity = Robolectric.setupActivity(My_Course_Activity.class);
		waitFor(() -> activity.findViewById(R.id.no_info_layout).getVisibility() == View.VISIBLE);
		assertEquals(Arrays.asList("暂无课程信息"), texts(activity.findViewById(R.id.no_info_layout)));
		assertEquals(View.GONE, list(activity).getVisibility());
	}

	@Test
	public void refusedTokensClearTheLogin() throws Exception {
		assertEquals(2, login("zhangsan", "123456"));
		// Logging in again elsewhere leaves the app's stored token stale. The next load then
		// clears the stored login and shows the other-device toast.
		loginElsewhere("zhangsan", "123456");
		My_Course_Activity replaced = Robolectric.setupActivity(My_Course_Activity.class);
		waitFor(() -> new PublicUtils(replaced).getIsLogin().isEmpty());
		assertEquals("检测您的账号已经在其他设备登录，请重新登录。", ShadowToast.getTextOfLatestToast());

		// A second open, now without a login, only prompts the user to log in; that toast is
		// awaited rather than read at once.
		Robolectric.setupActivity(My_Course_Activity.class);
		waitFor(() -> "请登录您的账号。".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void withoutTheServerItFailsOffersSettingsAndRetryLoads() throws Exception {
		assertEquals(2, login("zhangsan", "123456"));
		// The server stops after the login, so only the course load fails and the settings link
		// appears.
		SchoolServer.stop();
		My_Course_Activity activity;
		try {
			activity = Robolectric.setupActivity(My_Course_Activity.class);
			waitFor(() -> activity.findViewById(R.id.load_fail_layout).getVisibility() == View.VISIBLE);
			assertEquals(View.VISIBLE, activity.findViewById(R.id.network_set_layout).getVisibility());
		} finally {
			SchoolServer.start();
		}
		// The settings link needs no server and opens the system settings screen.
		activity.findViewById(R.id.network_set_layout).performClick();
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

		activity.findViewById(R.id.load_fail_button).performClick();
		waitFor(() -> courses(activity).contains("高等数学"));
		assertEquals(View.GONE, activity.findViewById(R.id.load_fail_layout).getVisibility());
	}
}
