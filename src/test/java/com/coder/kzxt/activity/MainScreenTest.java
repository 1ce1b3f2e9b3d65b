/*
 * Drives MainBottomTabPagerActivity under Robolectric against the SchoolServer that AppTestSupport
 * starts before the class. It checks the three-tab bar, the course tab and the class tab, and the
 * load-fail and retry path. On the course tab it covers three cases: every course, one major's
 * courses, and featured courses under a visible head layout when the major has none. The helpers
 * build the activity with an optional major_id extra and reach a tab's button or ListView by
 * index. Loading runs in the background, so the tests wait with waitFor. The offline test stops
 * the server and restarts it in a finally block, so the tests that follow still find it.
 */
package com.coder.kzxt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.coder.rrdd.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import school.SchoolServer;

/** The main screen: its tabs, the course list and the class list. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestSupport {

	/**
	 * The extra is put only for a non-null id, so start(null) covers the screen as the launcher
	 * opens it, with no major. setup() takes the activity through create, start and resume before
	 * it is returned.
	 */
	private MainBottomTabPagerActivity start(String majorId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainBottomTabPagerActivity.class);
		if (majorId != null) {
			intent.putExtra("major_id", majorId);
		}
		return Robolectric.buildActivity(MainBottomTabPagerActivity.class, intent).setup().get();
	}

	/**
	 * Child order of tab_bar gives the index: 0 is courses, 1 is classes and 2 is the person
	 * centre, matching the labels asserted in the first test.
	 */
	private View tab(MainBottomTabPagerActivity activity, int index) {
		return ((LinearLayout) activity.findViewById(R.id.tab_bar)).getChildAt(index);
	}

	/** The shown list of a tab: the ListView that is on screen. */
	private ListView list(MainBottomTabPagerActivity activity, int index) {
		// This relies on the fragment manager's list order matching the tab index, and on that
		// fragment's view already being created.
		return (ListView) activity.getFragmentManager().getFragments().get(index).getView().findViewById(R.id.listview);
	}

	@Test
	public void launcherStartsWithThreeTabsAndLoggedOutPersonCentre() throws Exception {
		// Reads the launcher entry from the merged manifest, so the test also fails if another
		// activity becomes the launcher.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(MainBottomTabPagerActivity.class.getName(), launch.getComponent().getClassName());
		MainBottomTabPagerActivity activity = start(null);
		assertEquals(Arrays.asList("课程", "班级", "我的"), texts(activity.findViewById(R.id.tab_bar)));

		tab(activity, 2).performClick();
		// Idling runs the work posted by the click, so the tab selection and page switch have
		// settled before the asserts.
		shadowOf(activity.getMainLooper()).idle();
		assertTrue(tab(activity, 2).isSelected());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.user_img_loginregistion).getVisibility());
		assertTrue(texts(activity).contains("登录/注册"));
	}

	@Test
	public void courseTabListsEveryCourseAndOpensOne() throws Exception {
		MainBottomTabPagerActivity activity = start(null);
		// Once one known title appears, the adapter has been filled, and the remaining titles can
		// be checked in a single pass.
		waitFor(() -> rows(list(activity, 0)).contains("数据结构"));
		List<String> texts = rows(list(activity, 0));
		assertTrue(texts.containsAll(Arrays.asList("高等数学", "讲师: 王建国", "120人", "大学英语", "中国古代史", "Java程序设计")));
		// With no major_id the featured header stays hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.head_ly).getVisibility());

		ListView list = list(activity, 0);
		// The position and id are both 1 because the header takes row 0, so this clicks the first
		// course, whose extras are treeid 101 and an empty pic.
		list.performItemClick(list.getChildAt(1), 1, 1);// the header is row 0
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoViewPlayingActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("101", opened.getStringExtra("treeid"));
		assertEquals("高等数学", opened.getStringExtra("tree_name"));
		assertEquals("", opened.getStringExtra("pic"));
	}

	@Test
	public void majorShowsItsCoursesOnlyAndFeaturedWhenItHasNone() throws Exception {
		MainBottomTabPagerActivity activity = start("2");
		waitFor(() -> rows(list(activity, 0)).contains("Java程序设计"));
		// Each course row yields three texts: title, lecturer and head count. So index 0 is the
		// first title, index 3 is the second title, and 2 courses × 3 = 6 texts in all.
		assertEquals(Arrays.asList("中国古代史", "Java程序设计"),
				Arrays.asList(rows(list(activity, 0)).get(0), rows(list(activity, 0)).get(3)));
		assertEquals(6, rows(list(activity, 0)).size());

		// Major 9 has no courses, so the screen shows the head layout with featured courses, and
		// those exclude the general course list.
		MainBottomTabPagerActivity empty = start("9");
		waitFor(() -> empty.findViewById(R.id.head_ly).getVisibility() == View.VISIBLE);
		List<String> featured = rows(list(empty, 0));
		assertTrue(featured.containsAll(Arrays.asList("Java程序设计", "数据结构", "58人")));
		assertTrue(!featured.contains("高等数学"));
	}

	@Test
	public void classTabListsTheClassesOfTheCategory() throws Exception {
		MainBottomTabPagerActivity activity = start("1");
		// The class tab is clicked first, so its page is shown before the wait reads its list.
		tab(activity, 1).performClick();
		waitFor(() -> rows(list(activity, 1)).contains("2026级数学一班"));
		assertEquals(Arrays.asList("2026级数学一班"), rows(list(activity, 1)));

		// Major 9 also has no classes, so the class page shows its no-info layout and message
		// instead of rows.
		MainBottomTabPagerActivity none = start("9");
		tab(none, 1).performClick();
		View page = none.getFragmentManager().getFragments().get(1).getView();
		waitFor(() -> page.findViewById(R.id.no_info_layout).getVisibility() == View.VISIBLE);
		assertTrue(texts(page).contains("暂无班级列表"));
	}

	@Test
	public void withoutTheServerBothTabsFailAndRetryLoads() throws Exception {
		// Both activities start while the server is down. The finally block restarts the server
		// even when an assertion fails.
		SchoolServer.stop();
		MainBottomTabPagerActivity activity;
		MainBottomTabPagerActivity featured;
		View courses;
		View classes;
		try {
			activity = start(null);
			featured = start("9");
			courses = activity.getFragmentManager().getFragments().get(0).getView();
			classes = activity.getFragmentManager().getFragments().get(1).getView();
			waitFor(() -> courses.findViewById(R.id.load_fail_layout).getVisibility() == View.VISIBLE
					&& classes.findViewById(R.id.load_fail_layout).getVisibility() == View.VISIBLE
					&& featured.findViewById(R.id.load_fail_layout).getVisibility() == View.VISIBLE);
			// Only the latest toast can be read, so this checks that at least one page reported
			// the failure.
			assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
		} finally {
			SchoolServer.start();
		}
		// The retry buttons are clicked only after the restart, so each page reloads and hides its
		// fail layout again.
		courses.findViewById(R.id.load_fail_button).performClick();
		classes.findViewById(R.id.load_fail_button).performClick();
		waitFor(() -> rows(list(activity, 0)).contains("高等数学") && rows(list(activity, 1)).contains("历史兴趣班"));
		assertEquals(View.GONE, courses.findViewById(R.id.load_fail_layout).getVisibility());
		assertEquals(View.VISIBLE, list(activity, 0).getVisibility());

		// Retrying the featured page brings back both the head layout and the list.
		featured.findViewById(R.id.load_fail_button).performClick();
		waitFor(() -> featured.findViewById(R.id.head_ly).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, list(featured, 0).getVisibility());
	}
}
