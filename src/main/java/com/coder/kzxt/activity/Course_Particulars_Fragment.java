/*
 * Shows one course's details: a background task builds a request from the tree id, the
 * public-course flag and the user's login values. It decrypts the reply, parses the JSON and fills
 * the text views. It then passes price, join and buy status to the host activity's handler as
 * message 8. A fetch starts each time the view is created, on the retry button, from refreshView
 * when logged in, and when a join-study broadcast arrives. The receiver is registered in onCreate
 * and unregistered in onDestroy. The host must be a VideoViewPlayingActivity, because onAttach
 * takes its handler.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.coder.rrdd.activity.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 课程详情fragrment
 */
public class Course_Particulars_Fragment extends BaseFragment {
	private View v;
	private TextView school_name;
	private TextView study_text;
	private TextView study_time;
	private TextView course_name_tx;
	private TextView teacher_name;
	private TextView course_introduce_content_text;
	private String treeid;
	private LinearLayout jiazai_layout;
	private PublicUtils pu;
	private LinearLayout course_info_layout;
	private Handler handler;
	private LinearLayout load_fail_layout;
	/** 加载失败 ，重新加载 */
	private Button load_fail_button;
	private ScrollView myscroll;
	private boolean isPrepared;
	private boolean mHasLoadedOnce;
	/**
	 * Sent as the publicCourse query value; only the value "1" makes the school name visible after
	 * a load.
	 */
	private String iscenter = "";
	private JoinStudyReceiver receiver;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pu = new PublicUtils(getActivity());
		UILApplication.getInstance().addActivity(getActivity());
		Bundle bundle = getArguments();
		// With no arguments the tree id is "", and that empty value is still sent as the treeid
		// parameter of every request.
		treeid = bundle != null ? bundle.getString("treeid") : "";
		if (bundle != null && bundle.getString("publicCourse") != null) {
			iscenter = bundle.getString("publicCourse");
		}
		// 注册广播
		receiver = new JoinStudyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.JOIN_STUDY_SUCCEED");
		getActivity().registerReceiver(receiver, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated view and its widgets are kept in fields, so a later onCreateView reuses
		// them instead of inflating again.
		if (v == null) {
			v = inflater
					.inflate(R.layout.course_particulars_fragment, container,
							false);
			myscroll = (ScrollView) v.findViewById(R.id.myscroll);
			school_name = (TextView) v.findViewById(R.id.schoolName);
			study_text = (TextView) v.findViewById(R.id.study_text);
			study_time = (TextView) v.findViewById(R.id.study_time);
			course_name_tx = (TextView) v.findViewById(R.id.course_name_tx);
			teacher_name = (TextView) v.findViewById(R.id.teacher_name);
			course_introduce_content_text = (TextView) v
					.findViewById(R.id.course_introduce_content_text);
			jiazai_layout = (LinearLayout) v.findViewById(R.id.jiazai_layout);
			course_info_layout = (LinearLayout) v
					.findViewById(R.id.course_info_layout);
			load_fail_layout = (LinearLayout) v
					.findViewById(R.id.load_fail_layout);
			load_fail_button = (Button) v.findViewById(R.id.load_fail_button);
		}
		// A View can have only one parent, so a reused view is detached from its old container
		// before being returned.
		ViewGroup p = (ViewGroup) v.getParent();
		if (p != null) {
			p.removeView(v);
		}
		// Besides wiring the retry button, this starts a fetch every time the view is created.
		InitClick();
		return v;
	}

	private void InitClick() {

		load_fail_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The failure layout is hidden first; the task's progress step then shows the
				// loading layout.
				load_fail_layout.setVisibility(View.GONE);
				new CourseParticularsAsyncTask().executeOnExecutor(
						Constants.exec, treeid);
			}
		});
		new CourseParticularsAsyncTask().executeOnExecutor(Constants.exec, treeid);
		isPrepared = true;
	}

	@Override
	protected void lazyLoad() {
	}

	public void refreshView() {
		// With an empty login value the info layout is only shown. Otherwise it is hidden and
		// refetched, and a successful load shows it again.
		if (TextUtils.isEmpty(pu.getIsLogin())) {
			course_info_layout.setVisibility(View.VISIBLE);
		} else {
			course_info_layout.setVisibility(View.GONE);
			new CourseParticularsAsyncTask().executeOnExecutor(
					Constants.exec, treeid);
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException for any other host activity; onPostExecute sends to
		// this handler.
		handler = ((VideoViewPlayingActivity) activity).getHandler();
	}

	private class CourseParticularsAsyncTask extends
			AsyncTask<String, Integer, Boolean> {
		/**
		 * The defaults ("" and 0) are what the views and message get for any value not set before
		 * parsing stops.
		 */
		String title = "";
		String studNum = "";
		String info = "";
		String teacherName = "";
		String schoolName = "";
		String lessonNum = "";
		int price = 0;
		String isJoinStudy = "";
		String buyStatus = "";

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;

			// This runs onProgressUpdate on the UI thread, which shows the loading layout while
			// the request runs.
			publishProgress(1);
			try {
				String jsonStrDes = new CCM_File_down_up()
						.read_Json_NoThread("https://api.example/Mobile"
								+ "/Index/getCourserIntroAction?treeid="
								+ params[0]
								+ "&mid="
								+ pu.getUid()
								+ "&publicCourse="
								+ iscenter
								+ "&oauth_token="
								+ pu.getOauth_token()
								+ "&oauth_token_secret="
								+ pu.getOauth_token_secret()
								+ "&deviceId="
								+ pu.getImeiNum());
				// An empty reply leaves flag false, so the failure layout is shown.
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode(
							"DES_KEY_PLACEHOLDER", jsonStrDes);
					Log.v("tangcy", "获取课程详情信息:" + jsonStr);
					JSONObject jsonO = new JSONObject(jsonStr);
					// Success needs code "1000" and a data field. Any required key missing from
					// data throws JSONException, which the catch turns into false.
					if (jsonO.getString("code").equals("1000")
							&& jsonO.has("data")) {
						String jsonDec = jsonO.getString("data");
						JSONObject jsonObject = new JSONObject(jsonDec);
						title = jsonObject.getString("title");
						studNum = jsonObject.getString("studNum");
						info = jsonObject.getString("info");
						lessonNum = jsonObject.getString("lessonNum");
						price = jsonObject.getInt("price");
						isJoinStudy = jsonObject.getString("isJoinStudy");
						buyStatus = jsonObject.getString("buyStatus");
						// Only the first teacher's name is used; an empty array leaves teacherName
						// as "".
						if (jsonObject.has("teacher")) {
							JSONArray teacherArray = new JSONArray(
									jsonObject.getString("teacher"));
							if (teacherArray.length() > 0) {
								teacherName = teacherArray.getJSONObject(0)
										.getString("teacherName");
							}
						}
						if (jsonObject.has("schoolName")) {
							schoolName = jsonObject.getString("schoolName");
						}
						flag = true;
					} else {
						flag = false;
					}
				}

			} catch (Exception e) {
				flag = false;
				e.printStackTrace();
			}
			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values[0] == 1) {
				jiazai_layout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The task can finish after the fragment is detached, so all view updates are skipped
			// then.
			if (getActivity() != null) {

				jiazai_layout.setVisibility(View.GONE);
				if (result) {
					myscroll.setVisibility(View.VISIBLE);
					load_fail_layout.setVisibility(View.GONE);
					teacher_name.setText(teacherName);
					course_name_tx.setText(title);
					study_text.setText(studNum + "人");
					study_time.setText(lessonNum + "课时");
					if (!TextUtils.isEmpty(iscenter)
							&& iscenter.equals("1")) {
						school_name.setVisibility(View.VISIBLE);
						school_name.setText(schoolName);
					} else {
						school_name.setVisibility(View.GONE);
					}
					if (TextUtils.isEmpty(info)) {
						course_introduce_content_text.setText("暂无介绍");
					} else {
						course_introduce_content_text.setText(info);
					}
					course_info_layout.setVisibility(View.VISIBLE);
					// Message 8 carries price, isJoinStudy and buyStatus to the host, which acts
					// on them outside this fragment.
					Message msg = new Message();
					msg.what = 8;
					Bundle bundle = new Bundle();
					bundle.putInt("price", price);
					bundle.putString("isJoinStudy", isJoinStudy);
					bundle.putString("buyStatus", buyStatus);
					msg.setData(bundle);
					handler.sendMessage(msg);
					mHasLoadedOnce = true;
				} else {
					myscroll.setVisibility(View.GONE);
					load_fail_layout.setVisibility(View.VISIBLE);
				}
			}

		}
	}

	public String getTreeid() {
		return treeid;
	}

	public void setTreeid(String treeid) {
		this.treeid = treeid;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// This undoes the registration in onCreate on the same activity.
		getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}

	private class JoinStudyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the join-study action triggers a refetch, so the shown details reflect the new
			// join status.
			if (intent.getAction().equals("android.intent.action.JOIN_STUDY_SUCCEED")) {
				new CourseParticularsAsyncTask().executeOnExecutor(
						Constants.exec, treeid);
			}
		}
	}
}
