package com.coder.kzxt.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.coder.kzxt.utils.HttpUtil;
import com.coder.rrdd.activity.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import school.SchoolServer;

/** What the app's tests share: the server stand-in, waiting for the screen, logging in, reading texts. */
public abstract class AppTestSupport {

	@BeforeClass
	public static void startServer() throws Exception {
		SchoolServer.start();
	}

	/** Lets background work and the main looper run until the condition holds (at most 15 s). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("the screen did not change in time");
	}

	/** Logs in through LoginActivity and returns the result code it finished with. */
	public static int login(String account, String password) throws InterruptedException {
		final ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity activity = controller.get();
		((EditText) activity.findViewById(R.id.account_edit)).setText(account);
		((EditText) activity.findViewById(R.id.password_edit)).setText(password);
		activity.findViewById(R.id.login_button).performClick();
		waitFor(() -> controller.get().isFinishing());
		return shadowOf(activity).getResultCode();
	}

	/** Logs the user in from another device, which makes the app's token an older one. */
	public static void loginElsewhere(String account, String password) throws InterruptedException {
		AtomicBoolean done = new AtomicBoolean();
		RequestParams params = new RequestParams();
		params.put("account", account);
		params.put("password", password);
		HttpUtil.post("https://school.example/Mobile/Index/loginAction", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				done.set(true);
			}
		});
		waitFor(done::get);
	}

	/** The texts of the shown text views under the view, in screen order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/** The texts of every row of the list, laid out or not. */
	public static List<String> rows(ListView list) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			texts.addAll(texts(list.getAdapter().getView(i, null, list)));
		}
		return texts;
	}

	public static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}
}
