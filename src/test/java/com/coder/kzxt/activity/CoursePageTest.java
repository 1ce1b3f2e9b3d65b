/*
 * Drives VideoViewPlayingActivity under Robolectric against SchoolServer, which AppTestSupport
 * starts, and covers both tabs. open builds the page from intent extras, and page fetches a tab's
 * fragment view by its index in the fragment manager. testTab clicks the second tab view first, so
 * that fragment gets its visible hint and loads. papers and paper read rows straight from the exam
 * list's adapter, so the rows need not be laid out. Several tests log in through LoginActivity
 * first, because the page reads the login fields that PublicUtils stores.
 */
package com.coder.kzxt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.coder.kzxt.utils.PublicUtils;
import com.coder.rrdd.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import school.SchoolServer;

/** The course page: its 详情 and 测试 tabs. */
@RunWith(RobolectricTestRunner.class)
public class CoursePageTest extends AppTestSupport {

	public static VideoViewPlayingActivity open(String treeid, String name, String publicCourse) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoViewPlayingActivity.class)
				.putExtra("flag", "online").putExtra("treeid", treeid).putExtra("tree_name", name).putExtra("pic", "")
				.putExtra("publicCourse", publicCourse);
		// setup runs create, start, resume and visible, so initTabs has already added both
		// fragments and shown the 详情 one.
		return Robolectric.buildActivity(VideoViewPlayingActivity.class, intent).setup().get();
	}

	private static View page(VideoViewPlayingActivity activity, int tab) {
		// Index 0 is Course_Particulars_Fragment and index 1 is Course_Test_Fragment, the order in
		// which initTabs added them.
		return activity.getFragmentManager().getFragments().get(tab).getView();
	}

	public static View testTab(VideoViewPlayingActivity activity) {
		((LinearLayout) activity.findViewById(R.id.tab_bar)).getChildAt(1).performClick();
		return page(activity, 1);
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/** Each paper's group, status label, start and end by its title. */
	public static Map<String, List<String>> papers(View page) {
		ExpandableListView list = (ExpandableListView) page.findViewById(R.id.course_test_list);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		Map<String, List<String>> papers = new HashMap<>();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			// The first shown text of the group header is taken as the group name, for example
			// 考试专区 or 作业专区.
			String group = texts(adapter.getGroupView(g, true, null, list)).get(0);
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				List<String> texts = texts(adapter.getChildView(g, c, false, null, list));// status, title, start, end
				// A child row's shown texts come as status, title, start, end. remove(1) takes the
				// title out as the map key, and the group is then put in front, giving group,
				// status, start, end. texts skips hidden or empty views, so a missing one shifts
				// these indexes. A duplicate title overwrites the earlier paper.
				papers.put(texts.remove(1), texts);
				texts.add(0, group);
			}
		}
		return papers;
	}

	private static View paper(View page, int group, int child) {
		ExpandableListView list = (ExpandableListView) page.findViewById(R.id.course_test_list);
		// Builds a fresh child view from the adapter instead of using the laid-out row, so a click
		// runs the listener that getChildView attaches.
		return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
	}

	@Test
	public void detailsShowTheCourseAndHandOnTheJoinState() throws Exception {
		// LoginActivity finishes with 2 only on a code-1000 response, so this confirms the login
		// worked before the page opens.
		assertEquals(2, login("zhangsan", "123456"));
		VideoViewPlayingActivity activity = open("102", "大学英语", "0");
		View page = page(activity, 0);
		// Loading is asynchronous, so the checks wait until the course name view has text.
		waitFor(() -> text(page, R.id.course_name_tx).length() > 0);
		assertEquals("大学英语", activity.getTitle().toString());
		// texts walks the whole visible page, so this pins the exact order. It also shows that
		// schoolName, which the public course displays, is hidden or empty for a non-public
		// course.
		assertEquals(Arrays.asList("大学英语", "陈丽", "86人", "32课时", "课程介绍", "暂无介绍"), texts(page));
		// isJoinCourse is written by the activity's what-8 handler, so this shows the details
		// fragment sent that message with the value 1.
		assertEquals("1", new PublicUtils(activity).getIsJoinCourse());

		// publicCourse 1 gives the public-course form of the page, where the school name is
		// visible.
		VideoViewPlayingActivity history = open("103", "中国古代史", "1");
		View publicPage = page(history, 0);
		waitFor(() -> text(publicPage, R.id.course_name_tx).length() > 0);
		assertEquals("第一中学", text(publicPage, R.id.schoolName));
		assertEquals(View.VISIBLE, publicPage.findViewById(R.id.schoolName).getVisibility());
		assertEquals("公开课：中国古代史概要。", text(publicPage, R.id.course_introduce_content_text));
	}

	@Test
	public void unknownCourseFailsAndRetryLoadsOnceTheServerIsBack() throws Exception {
		// An unknown treeid makes the load fail, so the failure layout shows and the scroll
		// content is hidden.
		View unknown = page(open("999", "无", "0"), 0);
		waitFor(() -> unknown.findViewById(R.id.load_fail_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, unknown.findViewById(R.id.myscroll).getVisibility());

		// With the server stopped the request fails outright. The finally block restarts the
		// server so later steps and tests have one even if the wait fails.
		SchoolServer.stop();
		View page;
		try {
			page = page(open("101", "高等数学", "0"), 0);
			waitFor(() -> page.findViewById(R.id.load_fail_layout).getVisibility() == View.VISIBLE);
		} finally {
			SchoolServer.start();
		}
		// The retry button reloads the same course now that the server answers, and the failure
		// layout hides again.
		page.findViewById(R.id.load_fail_button).performClick();
		waitFor(() -> text(page, R.id.course_name_tx).equals("高等数学"));
		assertEquals(View.GONE, page.findViewById(R.id.load_fail_layout).getVisibility());
	}

	@Test
	public void joinedUserSeesEveryPaperWithItsStatus() throws Exception {
		assertEquals(2, login("zhangsan", "123456"));
		VideoViewPlayingActivity activity = open("101", "高等数学", "0");
		// The test tab is opened only after the details load has stored isJoinCourse as 1, so the
		// join state is settled before the exam list loads.
		waitFor(() -> new PublicUtils(activity).getIsJoinCourse().equals("1"));
		View page = testTab(activity);
		// Eight papers across the two groups; the checks below read each one by title from the map
		// that papers builds.
		waitFor(() -> papers(page).size() == 8);
		Map<String, List<String>> papers = papers(page);
		// Entry 0 is the group and entry 1 is the status label. Entries 2 and 3 are the formatted
		// start and end times, checked only by prefix because the formatting uses the device time
		// zone.
		assertEquals(Arrays.asList("考试专区", "查看"), papers.get("第一次月考").subList(0, 2));
		assertTrue(papers.get("第一次月考").get(2).startsWith("开始：2017-07-1"));
		// The end label uses an ASCII colon, unlike the full-width colon in the start label, and
		// each prefix must match exactly.
		assertTrue(papers.get("第一次月考").get(3).startsWith("结束:2100-01-0"));
		assertEquals("开始考试", papers.get("期中考试").get(1));
		assertEquals("继续", papers.get("期末模拟").get(1));
		assertEquals("作业专区", papers.get("第一章作业").get(0));
		assertEquals("未公布", papers.get("第一章作业").get(1));
		assertEquals("已超时", papers.get("第二章作业").get(1));
		assertEquals("未开始", papers.get("第三章作业").get(1));
		assertEquals(View.VISIBLE, page.findViewById(R.id.course_test_list).getVisibility());

		paper(page, 0, 0).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(TestpaperFirstActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("第一次月考", started.getStringExtra("name"));
		assertEquals("501", started.getStringExtra("testId"));
		assertEquals("0", started.getStringExtra("publicCourse"));
		String[] toasts = { "由于未公布答案，无法查看。", "由于答题超时，无法查看。", "由于未开始，无法查看。" };
		// The homework group's children 0 to 2 line up with the toasts array: unpublished, timed
		// out and not started.
		for (int child = 0; child < 3; child++) {
			paper(page, 1, child).performClick();
			assertEquals(toasts[child], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void loggedOutTestTabOffersTheLoginThenLoads() throws Exception {
		// No login has happened, so the test tab shows its not-logged-in panel with a login link.
		VideoViewPlayingActivity activity = open("101", "高等数学", "0");
		View page = testTab(activity);
		// idle runs pending main-looper work so the panel's visibility is settled before it is
		// checked.
		shadowOf(activity.getMainLooper()).idle();
		assertEquals(View.VISIBLE, page.findViewById(R.id.not_login_ly).getVisibility());
		assertTrue(texts(page).containsAll(Arrays.asList("您未加入课程！", "登录")));

		page.findViewById(R.id.login_tx).performClick();
		// The link starts LoginActivity for a result. The test then performs a separate login and
		// hands code 2 back to the page.
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(2, login("zhangsan", "123456"));
		// receiveResult delivers code 2 as the result of that login request, and the tab then
		// reloads and lists all eight papers.
		shadowOf(activity).receiveResult(started.intent, 2, null);
		waitFor(() -> papers(page).size() == 8);
	}

	@Test
	public void userWhoDidNotJoinIsToldSo() throws Exception {
		VideoViewPlayingActivity activity = open("101", "高等数学", "0");
		View page = testTab(activity);
		page.findViewById(R.id.login_tx).performClick();
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// This account logs in but has not joined the course. After the reload the no-info panel
		// shows the not-joined message, and the loading, failure and login panels are gone.
		assertEquals(2, login("lisi", "654321"));
		shadowOf(activity).receiveResult(started.intent, 2, null);
		waitFor(() -> page.findViewById(R.id.jiazai_layout).getVisibility() == View.GONE
				&& page.findViewById(R.id.no_info_layout).getVisibility() == View.VISIBLE);
		assertEquals("您未加入课程！", text(page, R.id.no_info_text));
		assertEquals(View.GONE, page.findViewById(R.id.load_fail_layout).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.not_login_ly).getVisibility());

		View again = testTab(open("101", "高等数学", "0"));// already logged in: no login link
		assertEquals(View.GONE, again.findViewById(R.id.not_login_ly).getVisibility());
		assertEquals("您未加入课程！", text(again, R.id.no_info_text));
	}

	@Test
	public void joinBroadcastReloadsBothTabsAndANewerLoginElsewhereClearsThisOne() throws Exception {
		assertEquals(2, login("zhangsan", "123456"));
		VideoViewPlayingActivity activity = open("101", "高等数学", "0");
		PublicUtils pu = new PublicUtils(activity);
		waitFor(() -> pu.getIsJoinCourse().equals("1"));
		View page = testTab(activity);
		waitFor(() -> papers(page).size() == 8);

		// loginElsewhere makes the server issue a newer token, so the token this app stored
		// becomes outdated.
		loginElsewhere("zhangsan", "123456");

		// The join broadcast makes both tabs reload. With the outdated token the app clears its
		// login keys and asks the user to log in again.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.JOIN_STUDY_SUCCEED"));
		// An empty isLogin shows clearUserInfo ran. isJoinCourse is not a login key, so its change
		// to 0 comes from a later what-8 message.
		waitFor(() -> pu.getIsLogin().isEmpty());
		assertEquals("请您重新登录。", ShadowToast.getTextOfLatestToast());
		waitFor(() -> pu.getIsJoinCourse().equals("0"));
	}
}
