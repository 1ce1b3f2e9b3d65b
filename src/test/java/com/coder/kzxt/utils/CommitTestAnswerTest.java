/*
 * Exercises CommitTestAnswer from a TestpaperFirstActivity after logging in. commit_Answer saves
 * one answer, and commit_All_Answer hands in a whole paper, which shows a progress dialog, a toast
 * and a message to the given handler. The JSON sent is checked through logs under the "dev_tag"
 * tag. The server's record is checked by reading the paper's label on the course page through
 * CoursePageTest.
 */
package com.coder.kzxt.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.coder.kzxt.activity.AppTestSupport;
import com.coder.kzxt.activity.CoursePageTest;
import com.coder.kzxt.activity.TestpaperFirstActivity;
import com.coder.kzxt.activity.VideoViewPlayingActivity;
import com.coder.kzxt.entity.CommitAnswer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import school.SchoolServer;

/** Saving an answer and handing in a paper, as the exam screens call them. */
@RunWith(RobolectricTestRunner.class)
public class CommitTestAnswerTest extends AppTestSupport {
	private final List<Integer> messages = new ArrayList<>();
	/**
	 * The handler runs on the main looper, so messages arrive only when the looper is idled, as
	 * waitFor does.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			messages.add(msg.what);
		}
	};

	/**
	 * There are three answers on one result id: questions 41 and 42 are single, with 42 holding
	 * two options, and question 43 is judge.
	 */
	private static ArrayList<CommitAnswer> answers(String resultId) {
		return new ArrayList<>(Arrays.asList(new CommitAnswer(resultId, "41", "single", Arrays.asList("A")),
				new CommitAnswer(resultId, "42", "single", Arrays.asList("B", "C")),
				new CommitAnswer(resultId, "43", "judge", Arrays.asList("1"))));
	}

	private static boolean logged(String text) {
		return ShadowLog.getLogsForTag("dev_tag").stream().anyMatch(log -> log.msg.startsWith(text));
	}

	/** The paper's status label in the course page's 测试 tab. */
	private static String status(String title) throws Exception {
		// The course page is opened and the test waits until the course counts as joined. Only
		// then is the test tab read, and entry 1 of a paper's texts is its status label.
		VideoViewPlayingActivity activity = CoursePageTest.open("101", "高等数学", "0");
		waitFor(() -> new PublicUtils(activity).getIsJoinCourse().equals("1"));
		View page = CoursePageTest.testTab(activity);
		waitFor(() -> CoursePageTest.papers(page).containsKey(title));
		return CoursePageTest.papers(page).get(title).get(1);
	}

	@Test
	public void oneSavedAnswerLetsThePaperContinue() throws Exception {
		assertEquals(2, login("zhangsan", "123456"));
		Activity activity = Robolectric.setupActivity(TestpaperFirstActivity.class);
		// The index 2 selects the third answer. The log that follows contains only question 43,
		// grouped under its type "judge".
		new CommitTestAnswer(activity).commit_Answer(answers("9104"), 2, "0");
		waitFor(() -> logged("提交返回："));
		assertTrue(logged("提交的答案数据：{\"judge\":[{\"answer\":[\"1\"],\"questionId\":\"43\"}]}"));
		assertEquals("继续", status("第四章作业"));
	}

	@Test
	public void handingInGroupsTheAnswersByTypeAndTellsTheHandler() throws Exception {
		assertEquals(2, login("zhangsan", "123456"));
		Activity activity = Robolectric.setupActivity(TestpaperFirstActivity.class);
		new CommitTestAnswer(activity).commit_All_Answer(answers("9004"), handler, "0");
		// The progress dialog is already showing when the call returns, before any reply arrives.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitFor(() -> !messages.isEmpty());
		// Success posts exactly one message, with what 0, then closes the dialog and shows a
		// toast.
		assertEquals(Arrays.asList(0), messages);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Answers are grouped by type in list order: single holds 41 and 42, and judge holds 43.
		assertTrue(logged("提交的全部答案数据：{\"single\":[{\"answer\":[\"A\"],\"questionId\":\"41\"},"
				+ "{\"answer\":[\"B\",\"C\"],\"questionId\":\"42\"}],\"judge\":[{\"answer\":[\"1\"],\"questionId\":\"43\"}]}"));
		// After the hand-in, the paper's label on the course page changes from continue to view.
		assertEquals("查看", status("随堂测验"));
	}

	@Test
	public void refusedOrUnsentPapersAreReportedAndNotPassedOn() throws Exception {
		assertEquals(2, login("zhangsan", "123456"));
		// A stale token and an unreachable server each close the dialog with their own toast.
		// Neither one sends any message to the handler.
		loginElsewhere("zhangsan", "123456");
		Activity activity = Robolectric.setupActivity(TestpaperFirstActivity.class);
		new CommitTestAnswer(activity).commit_All_Answer(answers("9004"), handler, "0");
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("提交失败您的账号已在其他设备登录", ShadowToast.getTextOfLatestToast());

		SchoolServer.stop();
		try {
			new CommitTestAnswer(activity).commit_All_Answer(answers("9004"), handler, "0");
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			assertEquals("提交问题失败", ShadowToast.getTextOfLatestToast());
		} finally {
			SchoolServer.start();
		}
		assertTrue(messages.isEmpty());
	}
}
