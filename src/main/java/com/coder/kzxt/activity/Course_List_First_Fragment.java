/*
 * Shows the courses of one major in a list and, when that list comes back empty, falls back to a
 * weekly selection of courses shown under a header. onCreateView inflates the layout once and
 * keeps it in v, so initView runs and starts the first download only on the first call; later
 * calls detach v from its old parent and reattach the listeners. MyAsyncTask fetches and decodes
 * the course list on a background thread and, on success, replaces arrayList_all, which
 * Course_Adapter reads on the UI thread. When that list is empty it starts
 * WeekFineCourseAsyncTask, which refills arrayList_all and shows the header. Tapping a row opens
 * VideoViewPlayingActivity for that course.
 */
package com.coder.kzxt.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.rrdd.activity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Course_List_First_Fragment extends BaseFragment {

	private PublicUtils pu;
	private ListView course_listview;
	private LinearLayout jiazai_layout;
	private LinearLayout load_fail_layout;
	private RelativeLayout network_set_layout;
	private Button load_fail_button;
	/**
	 * Root view kept across onCreateView calls, so the layout and the rows already loaded survive
	 * the fragment's view being recreated.
	 */
	private View v;

	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private String major_id;
	private Course_Adapter adapter;
	/**
	 * Rows read by Course_Adapter; each map holds string values under keys such as treeid, name,
	 * teachers, studentNum, score and middlePicture. The tasks' onPostExecute replaces it as a
	 * whole rather than changing it in place.
	 */
	private ArrayList<HashMap<String, String>> arrayList_all;

	private View headerView;
	/**
	 * Layout inside the list header; it is shown only while the weekly courses are listed and
	 * hidden when the major's own courses are listed.
	 */
	private LinearLayout head_ly;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pu = new PublicUtils(getActivity());
		// Loading, empty URI and failure all show the same default course picture; RGB_565 and
		// in-sample scaling keep decoded bitmaps small, and images are cached in memory and on
		// disk.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.my_course_def)
				.showImageForEmptyUri(R.drawable.my_course_def).showImageOnFail(R.drawable.my_course_def)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only the first call builds the view and starts loading; later calls reuse v with
		// whatever it shows at that moment.
		if (v == null) {
			v = inflater.inflate(R.layout.view_list_notitle, container, false);
			initView();
			lazyLoad();
		}

		initListener();

		// A reused v may still be attached to the container of an earlier view, and Android throws
		// IllegalStateException when a view that already has a parent is added again, so it is
		// detached first.
		ViewGroup parent = (ViewGroup) v.getParent();
		if (parent != null) {
			parent.removeView(v);
		}
		return v;
	}

	// 初始化界面
	private void initView() {
		// Requires arguments holding major_id; the value is sent as the query parameter of every
		// course-list request, including retries.
		major_id = getArguments().getString("major_id");
		arrayList_all = new ArrayList<HashMap<String, String>>();
		course_listview = (ListView) v.findViewById(R.id.listview);
		jiazai_layout = (LinearLayout) v.findViewById(R.id.jiazai_layout);
		network_set_layout = (RelativeLayout) v.findViewById(R.id.network_set_layout);
		load_fail_layout = (LinearLayout) v.findViewById(R.id.load_fail_layout);
		load_fail_button = (Button) v.findViewById(R.id.load_fail_button);
		headerView = View.inflate(getActivity(), R.layout.view_all_course_header, null);
		head_ly = (LinearLayout) headerView.findViewById(R.id.head_ly);
		adapter = new Course_Adapter();
		// The header is marked not selectable and is added before setAdapter, as older Android
		// versions require; it shifts every row's list position up by one, which onItemClick
		// undoes.
		course_listview.addHeaderView(headerView, null, false);
		course_listview.setAdapter(adapter);

		// On API 11 and later the task runs on the shared executor in Constants.exec; otherwise
		// the default execute is used.
		if (Constants.API_LEVEL_11) {
			new MyAsyncTask().executeOnExecutor(Constants.exec, major_id);
		} else {
			new MyAsyncTask().execute(major_id);
		}
	}

	// 界面监听的处理事件
	private void initListener() {
		load_fail_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the failure views and reruns the same request with the stored major_id.
				load_fail_layout.setVisibility(View.GONE);
				network_set_layout.setVisibility(View.GONE);
				if (Constants.API_LEVEL_11) {
					new MyAsyncTask().executeOnExecutor(Constants.exec, major_id);
				} else {
					new MyAsyncTask().execute(major_id);
				}
			}
		});
		// 简单的界面实现监听
		course_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The header counts as position 0, so tapping list position 3 reads arrayList_all
				// index 2.
				HashMap<String, String> hashMap = arrayList_all.get(position - 1);

				String treeid = hashMap.get("treeid");
				String name = hashMap.get("name");
				String middlePicture = hashMap.get("middlePicture");

				// Opens the player in online mode with the course's id, title and picture; request
				// code 1 comes back to onActivityResult, which only calls the superclass.
				Intent intent = new Intent(getActivity(), VideoViewPlayingActivity.class);
				intent.putExtra("flag", "online");
				intent.putExtra("treeid", treeid);
				intent.putExtra("tree_name", name);
				intent.putExtra("pic", middlePicture);
				startActivityForResult(intent, 1);
			}
		});

	}

	class Course_Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return arrayList_all.size();
		}

		@Override
		public Object getItem(int position) {
			return arrayList_all.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is offered; no view holder is kept, so the child
			// views are looked up again on every call.
			if (convertView == null)
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_course, null);

			TextView course_name_text = (TextView) convertView.findViewById(R.id.course_name_text);
			ImageView course_img = (ImageView) convertView.findViewById(R.id.course_img);
			TextView teacher_name = (TextView) convertView.findViewById(R.id.teacher_name);
			RatingBar ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar);
			TextView study_text = (TextView) convertView.findViewById(R.id.study_text);

			HashMap<String, String> hashMap = arrayList_all.get(position);

			course_name_text.setText(hashMap.get("name"));

			teacher_name.setText("讲师: " + hashMap.get("teachers"));

			study_text.setText(hashMap.get("studentNum") + "人");
			// An empty or missing score gives zero stars; otherwise the string is parsed, so "4.5"
			// sets 4.5 stars.
			ratingBar.setRating(TextUtils.isEmpty(hashMap.get("score")) ? 0 : Float.valueOf(hashMap.get("score")));// 课程评分

			imageLoader.displayImage(hashMap.get("middlePicture"), course_img, options);

			return convertView;
		}

	}

	/**
	 * Loads the major's courses, with params[0] as the major_id. Rows go into this task's own list
	 * and reach the fragment only in onPostExecute, on the UI thread.
	 */
	private class MyAsyncTask extends AsyncTask<String, Integer, Boolean> {

		private ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			// Progress value 1 makes onProgressUpdate show the loading layout on the UI thread.
			this.publishProgress(1);
			try {
				CCM_File_down_up dm = new CCM_File_down_up();
				String jsonStrDes = dm.read_Json_NoThread("http://api.example/Mobile/Index/getCourseListAction?&major_id=" + params[0]
						+ "&deviceId=" + pu.getImeiNum());

				if (!TextUtils.isEmpty(jsonStrDes)) {
					// The response body is an encrypted string that is decoded into JSON text
					// before parsing.
					String jsonStr = Decrypt_Utils.decode("DES_KEY_PLACEHOLDER", jsonStrDes);

					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					// Only code 1000 counts as success; a success without a data key still returns
					// true with an empty list, which leads to the weekly fallback.
					if (code.equals("1000")) {
						if (jsonO.has("data")) {
							String jsonDec = jsonO.getString("data");
							JSONArray jsonArray = new JSONArray(jsonDec);
							for (int i = 0; i < jsonArray.length(); i++) {
								HashMap<String, String> hashMap = new HashMap<String, String>();
								JSONObject jsonObject = jsonArray.getJSONObject(i);

								// getString and getJSONArray throw when a key is missing, which
								// ends the loop and makes the task report failure through the
								// catch.
								String treeid = jsonObject.getString("id");
								String lessonNum = jsonObject.getString("lessonNum");
								String middlePicture = jsonObject.getString("pic");
								String status = jsonObject.getString("status");
								String studentNum = jsonObject.getString("studentNum");
								String subtitle = jsonObject.getString("subtitle");
								String name = jsonObject.getString("title");
								String type = jsonObject.getString("type");
								String score = jsonObject.getString("score");

								JSONArray teachers = jsonObject.getJSONArray("teachers");
								// 判断教师的实现方式-- 通过JSONArray实现
								if (teachers != null && teachers.length() != 0) {
									StringBuffer buffer = new StringBuffer();

									for (int j = 0; j < teachers.length(); j++) {
										JSONObject teacher = teachers.getJSONObject(j);
										buffer.append(teacher.get("nickname") + ",");
									}
									// Nicknames are joined with commas and the trailing comma
									// removed, so teachers A and B give "A,B".
									hashMap.put("teachers", buffer.substring(0, buffer.length() - 1));
								} else {
									hashMap.put("teachers", "");
								}

								hashMap.put("treeid", treeid);
								hashMap.put("name", name);
								hashMap.put("lessonNum", lessonNum);
								hashMap.put("middlePicture", middlePicture);
								hashMap.put("status", status);
								hashMap.put("studentNum", studentNum);
								hashMap.put("subtitle", subtitle);
								hashMap.put("type", type);
								hashMap.put("score", score);
								arrayList.add(hashMap);
							}
						}
						flag = true;
					}
				}
			} catch (Exception e) {
				// Any network, decoding or parsing exception ends in failure, and rows parsed
				// before it are dropped because the fragment never receives this list.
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
			// Skipped when the fragment is no longer attached to an activity, so late results
			// touch no views.
			if (getActivity() != null) {
				jiazai_layout.setVisibility(View.GONE);
				if (result) {
					arrayList_all = arrayList;
					adapter.notifyDataSetChanged();
					network_set_layout.setVisibility(View.GONE);
					load_fail_layout.setVisibility(View.GONE);
					// A successful but empty result switches to the weekly selection instead of
					// showing an empty list.
					if (arrayList_all.size() == 0) {
						if (Constants.API_LEVEL_11) {
							new WeekFineCourseAsyncTask().executeOnExecutor(Constants.exec);
						} else {
							new WeekFineCourseAsyncTask().execute();
						}
					} else {
						jiazai_layout.setVisibility(View.GONE);
						head_ly.setVisibility(View.GONE);
						course_listview.setVisibility(View.VISIBLE);
					}
				} else {
					load_fail_layout.setVisibility(View.VISIBLE);
					network_set_layout.setVisibility(View.VISIBLE);
					// On failure the list is hidden and the retry and network settings views are
					// shown.
					course_listview.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 获取周精选课程
	 * */
	private class WeekFineCourseAsyncTask extends AsyncTask<String, Integer, Boolean> {

		/**
		 * Rows for the weekly selection, using the same map keys as the major's courses but
		 * without status and type; studentNum is filled from the studyNum field.
		 */
		private ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			this.publishProgress(1);
			try {
				CCM_File_down_up dm = new CCM_File_down_up();

				// Takes no parameters; the request depends only on the device id.
				String jsonStrDes = dm.read_Json_NoThread("http://api.example/Mobile/Index/getWeekFineCourseAction?deviceId=" + pu.getImeiNum());

				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode("DES_KEY_PLACEHOLDER", jsonStrDes);

					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					if (code.equals("1000")) {
						if (jsonO.has("data")) {
							String jsonDec = jsonO.getString("data");
							JSONArray jsonArray = new JSONArray(jsonDec);
							for (int i = 0; i < jsonArray.length(); i++) {
								HashMap<String, String> hashMap = new HashMap<String, String>();
								JSONObject jsonObject = jsonArray.getJSONObject(i);

								// The course id is read from treeid here rather than id, so rows
								// from both tasks keep it under the same treeid key that
								// onItemClick reads.
								String treeid = jsonObject.getString("treeid");
								String name = jsonObject.getString("title");
								String lessonNum = jsonObject.getString("lessonNum");
								String studentNum = jsonObject.getString("studyNum");
								String middlePicture = jsonObject.getString("pic");
								String subtitle = jsonObject.getString("subtitle");
								String score = jsonObject.getString("score");

								JSONArray teachers = jsonObject.getJSONArray("teachers");
								// 判断教师的实现方式-- 通过JSONArray实现
								if (teachers != null && teachers.length() != 0) {
									StringBuffer buffer = new StringBuffer();

									for (int j = 0; j < teachers.length(); j++) {
										JSONObject teacher = teachers.getJSONObject(j);
										buffer.append(teacher.get("nickname") + ",");
									}
									hashMap.put("teachers", buffer.substring(0, buffer.length() - 1));
								} else {
									hashMap.put("teachers", "");
								}

								hashMap.put("treeid", treeid);
								hashMap.put("name", name);
								hashMap.put("lessonNum", lessonNum);
								hashMap.put("middlePicture", middlePicture);
								hashMap.put("studentNum", studentNum);
								hashMap.put("subtitle", subtitle);
								hashMap.put("score", score);
								arrayList.add(hashMap);
							}
						}
						flag = true;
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

			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (getActivity() != null) {
				jiazai_layout.setVisibility(View.GONE);
				if (result) {
					// Replaces the empty major list and shows the header above the weekly courses.
					arrayList_all = arrayList;
					adapter.notifyDataSetChanged();
					network_set_layout.setVisibility(View.GONE);
					load_fail_layout.setVisibility(View.GONE);
					head_ly.setVisibility(View.VISIBLE);
					course_listview.setVisibility(View.VISIBLE);
				} else {
					// Only the failure layout is shown here; the network settings view and the
					// list keep their current visibility.
					load_fail_layout.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports the page's resume and pause to Baidu Mobile Statistics.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	/**
	 * Does nothing; loading already starts in initView.
	 */
	@Override
	protected void lazyLoad() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
