/*
 * Tests the person centre on the third tab of MainBottomTabPagerActivity. When logged out, most
 * rows send the user to LoginActivity with a "from" extra, while feedback, about and settings open
 * directly. When logged in, the header shows the name and balance, a one-time overlay and a
 * balance broadcast. The class also covers a wrong password, the QR code cached as a file, and
 * picking and cropping a background picture. loggedIn acts out the login round trip: it taps the
 * login entry, runs login() in a separate LoginActivity, then hands result code 2 back to the main
 * activity.
 */
package com.coder.kzxt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.coder.kzxt.utils.Constants;
import com.coder.rrdd.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import school.SchoolServer;

/** Logging in and the person centre, the 我的 tab of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class PersonCentreTest extends AppTestSupport {

	private MainBottomTabPagerActivity startOnMyTab() {
		// The person centre is opened by clicking child 2 of the tab bar. Idling then lets the
		// page switch finish before the caller looks at its views.
		MainBottomTabPagerActivity activity = Robolectric.setupActivity(MainBottomTabPagerActivity.class);
		((LinearLayout) activity.findViewById(R.id.tab_bar)).getChildAt(2).performClick();
		shadowOf(activity.getMainLooper()).idle();
		return activity;
	}

	/** Taps the view and returns the screen it opened. */
	private static IntentForResult tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Taking the next started intent removes it from the queue, so each tap sees only the
		// screen it opened itself. A tap that opens nothing fails at once.
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertNotNull(started);
		return started;
	}

	/** Taps the view and returns the class of the screen it opened. */
	private static String opens(Activity activity, int id) {
		return tap(activity, id).intent.getComponent().getClassName();
	}

	private static MainBottomTabPagerActivity loggedIn(String account, String password) throws Exception {
		MainBottomTabPagerActivity activity = Robolectric.setupActivity(MainBottomTabPagerActivity.class);
		// The login entry starts LoginActivity for result with request code 3.
		IntentForResult started = tap(activity, R.id.me_my_loginId);
		assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(3, started.requestCode);
		assertEquals(2, login(account, password));
		// Delivering result code 2 with no data is what a finished login returns. Idling then lets
		// the header refresh from the stored login.
		shadowOf(activity).receiveResult(started.intent, 2, null);
		shadowOf(activity.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void loggedOutRowsAskToLogInWithTheirFrom() {
		MainBottomTabPagerActivity activity = startOnMyTab();
		// A LinkedHashMap keeps the rows in insertion order. Each value is the exact "from" string
		// the row must send, spelled as the app spells it.
		Map<Integer, String> gated = new LinkedHashMap<>();
		gated.put(R.id.sliding_my_course_layout, "my_course_activity");
		gated.put(R.id.sliding_my_questions_layout, "my_question_activity");
		gated.put(R.id.sliding_my_class_layout, "myclassAcitvity");
		gated.put(R.id.sliding_my_posters_layout, "mypostersactivity");
		gated.put(R.id.sliding_my_gambit_layout, "mysendgambitactivity");
		gated.put(R.id.sliding_my_order_layout, "myorderactivity");
		gated.put(R.id.sliding_my_exam_layout, "myExamActivity");
		gated.put(R.id.sliding_my_practice_layout, "myHomeWorkActivity");
		gated.put(R.id.sliding_my_collection_layout, "mysendcollectionactivity");
		gated.put(R.id.sliding_my_notification_layout, "alreadysendnotificationactivity");
		gated.put(R.id.sliding_my_down_layout, "downloadManagerActvity");
		for (Map.Entry<Integer, String> row : gated.entrySet()) {
			Intent intent = tap(activity, row.getKey()).intent;
			assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(row.getValue(), intent.getStringExtra("from"));
		}
		assertEquals(SuggestActivity.class.getName(), opens(activity, R.id.sliding_my_feedback_layout));
		assertEquals(AboutusActivity.class.getName(), opens(activity, R.id.sliding_my_about_layout));
		assertEquals(SettingActivity.class.getName(), opens(activity, R.id.sliding_my_set_layout));
		// Logged out, the user image layout is gone.
		assertEquals(View.GONE, activity.findViewById(R.id.user_img_layout).getVisibility());
	}

	@Test
	public void loginShowsTheUserAndOpensTheRowsScreens() throws Exception {
		MainBottomTabPagerActivity activity = loggedIn("zhangsan", "123456");
		assertEquals(View.GONE, activity.findViewById(R.id.user_img_loginregistion).getVisibility());
		assertEquals("张三", ((TextView) activity.findViewById(R.id.user_img_name)).getText().toString());
		assertEquals("余额 ¥ 88.50", ((TextView) activity.findViewById(R.id.user_balance_text)).getText().toString());
		// Right after the first login the gesture overlay shows and the balance is INVISIBLE
		// rather than gone. The header has no background drawable, and no user background is
		// stored.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.leftImagenoti).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.gesturesLy).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.user_balance).getVisibility());
		assertNull(((ImageView) activity.findViewById(R.id.user_img_bg)).getDrawable());// no background from the login
		assertFalse(new com.coder.kzxt.utils.PublicUtils(activity).getIsUserBg());

		// Tapping the overlay hides it and reveals the balance. A new activity does not show the
		// overlay again, so the dismissal is remembered beyond this instance.
		activity.findViewById(R.id.gesturesLy).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.user_balance).getVisibility());
		MainBottomTabPagerActivity again = Robolectric.setupActivity(MainBottomTabPagerActivity.class);
		assertEquals(View.GONE, again.findViewById(R.id.gesturesLy).getVisibility());
		assertEquals(View.VISIBLE, again.findViewById(R.id.user_balance).getVisibility());

		assertEquals(My_Course_Activity.class.getName(), opens(again, R.id.sliding_my_course_layout));
		assertEquals(My_Exam_Activity.class.getName(), opens(again, R.id.sliding_my_exam_layout));
		assertEquals(Download_Centre_Activity.class.getName(), opens(again, R.id.sliding_my_down_layout));

		// A broadcast with this action and a myBalance extra updates the balance text. Idling the
		// looper delivers it to the registered receiver.
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent("android.intent.action.RRDD_MY_BALANCE").putExtra("myBalance", "12.00"));
		shadowOf(again.getMainLooper()).idle();
		assertEquals("余额 ¥ 12.00", ((TextView) again.findViewById(R.id.user_balance_text)).getText().toString());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		((TextView) activity.findViewById(R.id.account_edit)).setText("zhangsan");
		((TextView) activity.findViewById(R.id.password_edit)).setText("000000");
		activity.findViewById(R.id.login_button).performClick();
		// The test waits for any toast, then checks that the login screen stays open and that the
		// stored login is still the empty string.
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertEquals("", new com.coder.kzxt.utils.PublicUtils(activity).getIsLogin());
	}

	@Test
	public void qrCodeIsDownloadedOnceThenShownFromTheFile() throws Exception {
		// Deleting the saved file first forces the first start to download the QR code.
		File saved = new File(Constants.CODE_PIC_URL, "yunketang_code.jpg");
		saved.delete();
		MainBottomTabPagerActivity activity = startOnMyTab();
		waitFor(() -> saved.exists());
		assertNotNull(((ImageView) activity.findViewById(R.id.sliding_twocode_img)).getDrawable());

		// With the server stopped, the image can come only from the saved file. This shows that a
		// second start reads the file instead of downloading again.
		SchoolServer.stop();
		try {
			MainBottomTabPagerActivity again = startOnMyTab();
			assertNotNull(((ImageView) again.findViewById(R.id.sliding_twocode_img)).getDrawable());
			assertEquals(View.VISIBLE, again.findViewById(R.id.sliding_twocode_layout).getVisibility());
		} finally {
			SchoolServer.start();
		}
	}

	@Test
	public void backgroundPictureIsPickedCroppedAndShown() throws Exception {
		// External storage is marked as mounted before the picker flow starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainBottomTabPagerActivity activity = startOnMyTab();
		activity.findViewById(R.id.user_img_bg).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("设置个人主题背景", shadowOf(dialog).getTitle().toString());
		assertEquals("选择图片", shadowOf(dialog).getItems()[0].toString());
		shadowOf(dialog).clickOnItem(0);
		IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

		// A picked content URI makes the activity start the crop action, whose "output" extra
		// names the file the result must be written to.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/1")));
		IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		Uri output = crop.intent.getParcelableExtra("output");
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			// Writing one byte to that path acts as the crop screen's output.
			out.write(new byte[] { 1 });// the crop screen writes the picture
		}
		ImageView background = (ImageView) activity.findViewById(R.id.user_img_bg);
		// The background stays empty until the crop result arrives. After it, the drawable is set
		// and the user-background flag is stored as true.
		assertNull(background.getDrawable());
		shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);
		assertNotNull(background.getDrawable());
		assertTrue(new com.coder.kzxt.utils.PublicUtils(activity).getIsUserBg());
	}
}
