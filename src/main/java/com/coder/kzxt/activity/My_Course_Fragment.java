/*
 * Loads the signed-in user's course list in a background AsyncTask, turns the decoded JSON reply
 * into up to two groups (paid courses first, then free courses) and shows them in an
 * ExpandableListView whose groups stay expanded. The task fills its own group and child lists, and
 * onPostExecute swaps them into group_all and arrayList_all on the UI thread. The adapter reads
 * those two fields on every call. Each child row shows either a plain course card or a card with a
 * sign-in button. Tapping the row opens the video player, and tapping the button opens the sign-in
 * screen.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.coder.rrdd.activity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的课程
 */
public class My_Course_Fragment extends BaseFragment {
	/**
	 * One loader and one options object are shared by every row image, so the cache settings below
	 * apply to the whole list.
	 */
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Root view cached across onCreateView calls, so inflation, view lookup and the first load
	 * happen once per fragment instance.
	 */
	private View v;
	private PublicUtils pu;

	private ExpandableListView my_listview;
	private MyCourseAdapter adapter;

	/**
	 * Parallel to arrayList_all: group title i owns child list i, and both are replaced together
	 * in onPostExecute.
	 */
	private ArrayList<String> group_all;// 数组对象，组名列表
	private ArrayList<List<HashMap<String, String>>> arrayList_all;// 数组对象，子列表数据列表

	private LinearLayout jiazai_layout;
	private LinearLayout load_fail_layout;
	private RelativeLayout network_set_layout;
	private Button load_fail_button;

	private LinearLayout no_info_layout;
	private TextView no_info_text;

	/**
	 * Sent as the publicCourse query parameter and passed on to both activities started from a
	 * row; stays "0" when no argument is given.
	 */
	private String isCenter = "0";// 是否是公开课    0不是    1是

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pu = new PublicUtils(getActivity());

		group_all = new ArrayList<String>();
		arrayList_all = new ArrayList<List<HashMap<String, String>>>();

		UILApplication.getInstance().addActivity(getActivity());
		// All three placeholders use the same drawable. The second displayer call replaces the
		// first, so corners are rounded with radius 10. RGB_565 stores two bytes per pixel, half
		// of ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.my_course_def)
				.showImageForEmptyUri(R.drawable.my_course_def)
				.showImageOnFail(R.drawable.my_course_def)
				.displayer(new RoundedBitmapDisplayer(0)).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(10))
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader = ImageLoader.getInstance();

		// The Bundle is read in onCreate, so isCenter is set before onCreateView can start the
		// first load.
		Bundle bundle = getArguments();
		// getArguments()用于获取Bundle对象，以便使用相应的getString或getInt方法获得传递过来的参数值。
		if (bundle != null) {
			isCenter = bundle.getString("publicCourse", "0");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// On the first call the views are looked up and lazyLoad may start the download. Later
		// calls reuse v and skip both steps.
		if (v == null) {
			v = inflater.inflate(R.layout.my_course_list, container, false);
			initView();
			lazyLoad();
		}

		// Runs on every onCreateView, setting the same listeners again on the cached views. This
		// is harmless because each setter replaces the previous listener.
		initListener();

		// 缓存的rootView需要判断是否已经被加过parent，
		// 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误
		ViewGroup parent = (ViewGroup) v.getParent();
		if (parent != null) {
			parent.removeView(v);
		}

		return v;
	}

	/**
	 * Binds the adapter while the lists are still empty, so the list shows nothing until
	 * onPostExecute swaps data in. initListener depends on the fields set here.
	 */
	private void initView() {
		jiazai_layout = (LinearLayout) v.findViewById(R.id.jiazai_layout);
		load_fail_layout = (LinearLayout) v.findViewById(R.id.load_fail_layout);
		no_info_layout = (LinearLayout) v.findViewById(R.id.no_info_layout);
		no_info_text = (TextView) v.findViewById(R.id.no_info_text);
		network_set_layout = (RelativeLayout) v
				.findViewById(R.id.network_set_layout);
		load_fail_button = (Button) v.findViewById(R.id.load_fail_button);

		my_listview = (ExpandableListView) v.findViewById(R.id.my_listview);
		adapter = new MyCourseAdapter();
		my_listview.setAdapter(adapter);

	}

	// 展开所有的group，实现不折叠
	private void openGroup() {
		// Expands every group index the adapter reports, so after a reload with one group only
		// index 0 is expanded. notifyDataSetChanged then redraws the rows from the newly swapped
		// lists.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			my_listview.expandGroup(i);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * The views these listeners attach to must already be found by initView.
	 */
	private void initListener() {

		network_set_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Constants.API_LEVEL_11) {
					// Android版本在3.0以上时，打开系统设置
					startActivity(new Intent(Settings.ACTION_SETTINGS));
				} else {
					// The fallback for older versions opens the wireless settings screen instead
					// of the general settings screen.
					startActivity(new Intent(
							Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});

		// Retry after a failed load: the error views are hidden and a new task starts directly,
		// bypassing lazyLoad's guard, which would return early once isPrepared is set.
		load_fail_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				load_fail_layout.setVisibility(View.GONE);
				network_set_layout.setVisibility(View.GONE);
				if (Constants.API_LEVEL_11) {
					new My_Course_AsyncTask().executeOnExecutor(
							Constants.exec, String.valueOf(1));
				} else {
					new My_Course_AsyncTask().execute(String.valueOf(1));
				}
			}
		});

		// Returning true consumes the group click, so the default collapse never runs and the
		// groups opened by openGroup stay open.
		my_listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
	}

	/**
	 * isPrepared marks that a load has been started from lazyLoad; mHasLoadedOnce is set only
	 * after a successful result.
	 */
	private boolean isPrepared;
	private boolean mHasLoadedOnce;

	@Override
	protected void lazyLoad() {
		// Loads only when no task has been started yet and the isVisible flag from BaseFragment is
		// true. A call while the fragment is hidden does nothing and leaves isPrepared false, so a
		// later call can still start the load.
		if (isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}

		if (Constants.API_LEVEL_11) {
			new My_Course_AsyncTask().executeOnExecutor(Constants.exec,
					String.valueOf(1));
		} else {
			new My_Course_AsyncTask().execute(String.valueOf(1));
		}

		// Set after the task is started, so further lazyLoad calls return early whatever the
		// result.
		isPrepared = true;

	}

	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// StatService.onPause and StatService.onResume are called in pairs, giving the statistics
		// service the time this fragment is on screen.
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		StatService.onResume(this);
		super.onResume();
	}

	/**
	 * 继承自BaseExpandableListAdapter的适配器
	 */
	private class MyCourseAdapter extends BaseExpandableListAdapter {
		/**
		 * The adapter reads group_all and arrayList_all at call time, not from copies, so
		 * reassigning those fields plus notifyDataSetChanged is enough to show new data.
		 */
		@Override
		public int getGroupCount() {
			return group_all.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return group_all.get(groupPosition);
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Relies on the parallel-list rule: each group index must also be a valid index into
			// arrayList_all.
			return arrayList_all.get(groupPosition).size();
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return arrayList_all.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are plain positions. hasStableIds returns false to match, because positions
			// change when the lists are replaced.
			return childPosition;
		}

		// 重写ExpandableListAdapter中的各个方法
		@Override
		public boolean hasStableIds() {
			return false;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			// A recycled row is reused and only its title text is reset.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.course_catalogue_group_item, null);
			}

			TextView catalogue_title_text = (TextView) convertView
					.findViewById(R.id.catalogue_title_text);
			catalogue_title_text.setText(group_all.get(groupPosition));
			return convertView;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_course_teaching_center, null);
			}

			// A child row holds two alternative cards, view (plain) and view_sign (with sign-in).
			// Each bind sets the visibility of both, because a recycled row may still show the
			// other card.
			View view = convertView.findViewById(R.id.view);
			View view_sign = convertView.findViewById(R.id.view_sign);

			TextView course_name_text = (TextView) convertView
					.findViewById(R.id.course_name_text);
			ImageView course_img = (ImageView) convertView
					.findViewById(R.id.course_img);
			TextView teacher_name = (TextView) convertView
					.findViewById(R.id.teacher_name);
			RatingBar ratingBar = (RatingBar) convertView
					.findViewById(R.id.ratingBar);
			TextView study_text = (TextView) convertView
					.findViewById(R.id.study_text);

			TextView course_name_text_sign = (TextView) convertView
					.findViewById(R.id.course_name_text_sign);
			ImageView course_img_sign = (ImageView) convertView
					.findViewById(R.id.course_img_sign);
			TextView teacher_name_sign = (TextView) convertView
					.findViewById(R.id.teacher_name_sign);
			RatingBar ratingBar_sign = (RatingBar) convertView
					.findViewById(R.id.ratingBar_sign);
			TextView study_text_sign = (TextView) convertView
					.findViewById(R.id.study_text_sign);

			TextView sign_text = (TextView) convertView
					.findViewById(R.id.sign_text);
			ImageView isRedView = (ImageView) convertView
					.findViewById(R.id.isRedView);

			// Every key read below is put by the parser for each course, so get() never returns
			// null for maps built by My_Course_AsyncTask.
			HashMap<String, String> hashMap = arrayList_all.get(groupPosition)
					.get(childPosition);
			Log.i("type", "-----hashMap-------" + hashMap.size());
			final String name = hashMap.get("name").trim();
			final String treeid = hashMap.get("treeid").trim();
			final String middlePicture = hashMap.get("middlePicture").trim();
			String teacherName = hashMap.get("teacherName").trim();
			String studentNum = hashMap.get("studentNum").trim();
			String score = hashMap.get("score").trim();
			final String signInNumber = hashMap.get("signInNumber").trim();
			final String userSignInStatus = hashMap.get("userSignInStatus")
					.trim();
			final String courseClassId = hashMap.get("courseClassId").trim();

			Log.i("type", "-----name-------" + name + "---" + middlePicture);

			// The plain card is used only when courseClassId is "0" and signInNumber is empty. For
			// example, courseClassId "12" with signInNumber "" gives the sign-in card.
			if (courseClassId.equals("0") && signInNumber.trim().equals("")) {
				isRedView.setVisibility(View.GONE);
				// 隐藏签到按钮
				sign_text.setVisibility(View.GONE);
				view_sign.setVisibility(View.GONE);
				view.setVisibility(View.VISIBLE);

				course_name_text.setText(name);
				teacher_name.setText("讲师: " + teacherName);
				study_text.setText(studentNum + "人");
				// An empty score shows zero stars; any other score must parse as a float.
				ratingBar.setRating(TextUtils.isEmpty(score) ? 0 : Float.valueOf(score));

				// 加载课程显示头像
				imageLoader.displayImage(middlePicture, course_img, options);

			} else {
				isRedView.setVisibility(View.VISIBLE);
				// 显示签到按钮
				sign_text.setVisibility(View.VISIBLE);
				view_sign.setVisibility(View.VISIBLE);
				view.setVisibility(View.GONE);

				// Only a status of exactly "0" shows the sign-in label; any other value shows the
				// signed-in label.
				if (userSignInStatus.equals("0")) {
					sign_text.setText("签到");
				} else {
					sign_text.setText("已签到");
				}

				course_name_text_sign.setText(name);
				teacher_name_sign.setText("讲师: " + teacherName);
				study_text_sign.setText(studentNum + "人");
				ratingBar_sign.setRating(TextUtils.isEmpty(score) ? 0 : Float.valueOf(score));

				// 加载课程显示头像
				imageLoader.displayImage(middlePicture, course_img_sign,
						options);
			}

			// A new listener is created on each bind so that it captures this row's current values
			// rather than those of the course the recycled view showed before.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							VideoViewPlayingActivity.class);
					intent.putExtra("flag", "online");// online 在线观看
														// offline已下载视频
					intent.putExtra("treeid", treeid);
					intent.putExtra("tree_name", name);
					intent.putExtra("pic", middlePicture);
					intent.putExtra("publicCourse", isCenter);
					// Request code 1 is used for the player launch.
					startActivityForResult(intent, 1);
				}
			});

			// Only the sign-in card makes this button visible, so it can be tapped only on that
			// card.
			sign_text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							ShakeSignActivity.class);
					intent.putExtra("courseId", treeid);
					intent.putExtra("classId", courseClassId);
					intent.putExtra("number", signInNumber);
					intent.putExtra("status", userSignInStatus);
					intent.putExtra("publicCourse", isCenter);
					getActivity().startActivity(intent);
				}
			});

			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children are not selectable; a tap reaches the row through the click listener set on
			// convertView in getChildView.
			return false;
		}
	}

	/**
	 * 异步加载我的课程的数据
	 * 
	 */
	private class My_Course_AsyncTask extends
			AsyncTask<String, Integer, Boolean> {
		/**
		 * Each task fills fresh lists, so the background thread never changes the lists the
		 * adapter is reading; they are handed over only in onPostExecute.
		 */
		private ArrayList<String> groupList;
		private ArrayList<List<HashMap<String, String>>> arrayList;

		public My_Course_AsyncTask() {
			super();
			groupList = new ArrayList<String>();
			arrayList = new ArrayList<List<HashMap<String, String>>>();
		}

		@SuppressLint("NewApi")
		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			// Value 1 makes onProgressUpdate show the loading layout on the UI thread before the
			// network call.
			publishProgress(1);
			try {
				CCM_File_down_up dup = new CCM_File_down_up();
				// The request carries the user id, both OAuth tokens, the device id and the
				// public-course flag as query parameters, and the call runs on this background
				// thread.
				String jsonStrDes = dup
						.read_Json_NoThread("https://api.example/Mobile/Index/myCourseListAction?&mid="
								+ pu.getUid()
								+ "&oauth_token="
								+ pu.getOauth_token()
								+ "&oauth_token_secret="
								+ pu.getOauth_token_secret()
								+ "&deviceId="
								+ pu.getImeiNum() + "&publicCourse=" + isCenter);

				// An empty reply leaves flag false, so onPostExecute shows the failure layout.
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode("DES_KEY_PLACEHOLDER",
							jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					// Only code "1000" fills the lists. Codes "2004" and "2001" trigger the logout
					// messages, and any other code leaves the lists empty.
					if (code.equals("1000")) {
						if (jsonO.has("data")) {
							// The data, charge and free values are JSON text held in strings and
							// parsed again. A missing charge or free key throws, so the whole load
							// fails.
							String jsonDec = jsonO.getString("data");
							JSONObject dataObject = new JSONObject(jsonDec);
							String chargeString = dataObject
									.getString("charge");
							String freeString = dataObject.getString("free");

							if (!TextUtils.isEmpty(chargeString)) {
								JSONArray chargeArray = new JSONArray(chargeString);
								List<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
								// A group title is added only with a non-empty array, keeping
								// titles and child lists aligned. Example: charge [] and free with
								// 3 courses give group_all ["免费课程"] and one child list of 3 maps
								// at index 0.
								if (chargeArray.length() != 0) {
									groupList.add("付费课程");
									for (int i = 0; i < chargeArray.length(); i++) {
										HashMap<String, String> hashMap = new HashMap<String, String>();
										JSONObject jsonObject = chargeArray
												.getJSONObject(i);
										String treeid = jsonObject
												.getString("courseId");
										String lessonNum = jsonObject
												.getString("lessonNum");
										String middlePicture = jsonObject
												.getString("pic");
										String status = jsonObject
												.getString("status");
										String studentNum = jsonObject
												.getString("studentNum");
										String subtitle = jsonObject
												.getString("subtitle");
										String name = jsonObject
												.getString("title");
										String type = jsonObject
												.getString("type");
										String score = jsonObject
												.getString("score");

										String signInNumber = jsonObject
												.getString("signInNumber");
										String userSignInStatus = jsonObject
												.getString("userSignInStatus");
										String courseClassId = jsonObject
												.getString("courseClassId");
										String memberLearnedNum = jsonObject
												.getString("memberLearnedNum");

										// Only the first teacher's nickname is kept, and an empty
										// teachers array stores "" so the row still gets a
										// teacherName value.
										JSONArray teacherArray = new JSONArray(
												jsonObject.getString("teachers"));
										if (teacherArray.length() > 0) {
											JSONObject teacherObject = teacherArray
													.getJSONObject(0);
											hashMap.put("teacherName",
													teacherObject
															.getString("nickname"));
										} else {
											hashMap.put("teacherName", "");
										}

										hashMap.put("treeid", treeid);
										hashMap.put("name", name);
										hashMap.put("lessonNum", lessonNum);
										hashMap.put("middlePicture",
												middlePicture);
										hashMap.put("status", status);
										hashMap.put("studentNum", studentNum);
										hashMap.put("subtitle", subtitle);
										hashMap.put("type", type);
										hashMap.put("score", score);

										hashMap.put("signInNumber",
												signInNumber);
										hashMap.put("userSignInStatus",
												userSignInStatus);
										hashMap.put("courseClassId",
												courseClassId);
										hashMap.put("memberLearnedNum",
												memberLearnedNum);

										dataList.add(hashMap);
									}
									// The child list is added only after the loop finishes, at the
									// same index as the title added above.
									arrayList.add(dataList);
								}
							}

							// Free courses come after paid ones, so when both exist the free group
							// is at index 1.
							if (!TextUtils.isEmpty(freeString)) {
								JSONArray freeArray = new JSONArray(freeString);
								List<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
								if (freeArray.length() != 0) {
									groupList.add("免费课程");
									for (int i = 0; i < freeArray.length(); i++) {
										HashMap<String, String> hashMap = new HashMap<String, String>();
										JSONObject jsonObject = freeArray
												.getJSONObject(i);
										String treeid = jsonObject
												.getString("courseId");
										String lessonNum = jsonObject
												.getString("lessonNum");
										String middlePicture = jsonObject
												.getString("pic");
										String status = jsonObject
												.getString("status");
										String studentNum = jsonObject
												.getString("studentNum");
										String subtitle = jsonObject
												.getString("subtitle");
										String name = jsonObject
												.getString("title");
										String type = jsonObject
												.getString("type");
										String score = jsonObject
												.getString("score");

										String signInNumber = jsonObject
												.getString("signInNumber");
										String userSignInStatus = jsonObject
												.getString("userSignInStatus");
										String courseClassId = jsonObject
												.getString("courseClassId");
										String memberLearnedNum = jsonObject
												.getString("memberLearnedNum");

										JSONArray teacherArray = new JSONArray(
												jsonObject.getString("teachers"));
										if (teacherArray.length() > 0) {
											JSONObject teacherObject = teacherArray
													.getJSONObject(0);
											hashMap.put("teacherName",
													teacherObject
															.getString("nickname"));
										} else {
											hashMap.put("teacherName", "");
										}

										hashMap.put("treeid", treeid);
										hashMap.put("name", name);
										hashMap.put("lessonNum", lessonNum);
										hashMap.put("middlePicture",
												middlePicture);
										hashMap.put("status", status);
										hashMap.put("studentNum", studentNum);
										hashMap.put("subtitle", subtitle);
										hashMap.put("type", type);
										hashMap.put("score", score);

										hashMap.put("signInNumber",
												signInNumber);
										hashMap.put("userSignInStatus",
												userSignInStatus);
										hashMap.put("courseClassId",
												courseClassId);
										hashMap.put("memberLearnedNum",
												memberLearnedNum);

										dataList.add(hashMap);
									}
									arrayList.add(dataList);
								}
							}
						}
					} else if (code.equals("2004")) {
						// Values 2 and 3 each clear the stored user info on the UI thread and show
						// a login message.
						publishProgress(2);
					} else if (code.equals("2001")) {
						publishProgress(3);
					}

					// Reached for every reply that decodes to JSON with a code, including "2001"
					// and "2004", so those cases count as success and end in the empty-list
					// layout.
					flag = true;
				}
			} catch (Exception e) {
				// Any parsing, key or network exception ends here with flag false, which shows the
				// failure layout.
				flag = false;
				e.printStackTrace();
			}

			return flag;
		}

		// 该方法运行在UI线程中,可以对UI空间进行设置
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

			// Value 1 only shows the loading layout; 2 and 3 log the user out with different
			// messages.
			if (values[0] == 1) {
				jiazai_layout.setVisibility(View.VISIBLE);
			} else {
				if (values[0] == 2) {
					pu.clearUserInfo();
					Toast.makeText(getActivity(),
							"检测您的账号已经在其他设备登录，请重新登录。", Toast.LENGTH_LONG)
							.show();
				} else if (values[0] == 3) {
					pu.clearUserInfo();
					Toast.makeText(getActivity(), "请登录您的账号。", Toast.LENGTH_LONG)
							.show();
				}
			}
		}

		// 运行在UI线程中，在调用doInBackground()之后
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// UI updates are skipped when the fragment is no longer attached to an activity by the
			// time the task finishes.
			if (getActivity() != null) {
				// 关闭加载动画
				jiazai_layout.setVisibility(View.GONE);

				// The lists are swapped before the result check, so on failure the adapter also
				// holds the task's lists while the list view is hidden.
				group_all = groupList;
				arrayList_all = arrayList;

				if (result) {
					// 连接成功，关闭网络设置，关闭加载错误布局
					network_set_layout.setVisibility(View.GONE);
					load_fail_layout.setVisibility(View.GONE);

					// No groups, such as after code "2001" or two empty arrays, shows "暂无课程信息"
					// instead of the list.
					if (group_all.size() == 0) {
						// 显示无信息，隐藏ListView
						no_info_layout.setVisibility(View.VISIBLE);
						no_info_text.setText("暂无课程信息");

						my_listview.setVisibility(View.GONE);
					} else {
						no_info_layout.setVisibility(View.GONE);

						my_listview.setVisibility(View.VISIBLE);
						// 展开所有的group，实现不折叠
						openGroup();
					}
					// Set only on success, so a failed load does not count as loaded.
					mHasLoadedOnce = true;
				} else {
					// On failure the list is hidden and both the network-settings shortcut and the
					// retry layout are shown.
					my_listview.setVisibility(View.GONE);
					// 连接失败，打开网络设置，打开加载错误布局
					network_set_layout.setVisibility(View.VISIBLE);
					load_fail_layout.setVisibility(View.VISIBLE);
				}

			}
		}

	}

}
