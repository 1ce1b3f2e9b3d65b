/*
 * Shows the classes of one category in a list. onCreateView builds the layout once and keeps it in
 * v, and initView starts MyAsyncTask, which downloads the list in the background, maps it to
 * MyClassBean objects and stores them in classListTeacher. onPostExecute then sets a new
 * ClassListAdapter on the list, shows the no-data message, or shows the failure layout with a
 * toast; the retry button reruns the same task.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.adapter.ClassListAdapter;
import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.entity.MyClassBean;
import com.coder.kzxt.entity.MyClassResult;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.rrdd.activity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class Course_List_Second_Fragment extends BaseFragment {

	private PublicUtils pu;
	private ListView course_listview;
	private LinearLayout jiazai_layout;
	private LinearLayout load_fail_layout;
	private RelativeLayout network_set_layout;
	private Button load_fail_button;
	private View v;

	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	private TextView no_info_text;
	private LinearLayout no_info_layout;

	private String major_id;

	/**
	 * Written by the background task and read in onPostExecute; null until a successful load, and
	 * replaced on each later successful load.
	 */
	private List<MyClassBean> classListTeacher;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pu = new PublicUtils(getActivity());
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.my_course_def)
				.showImageForEmptyUri(R.drawable.my_course_def).showImageOnFail(R.drawable.my_course_def)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		imageLoader = ImageLoader.getInstance();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only the first call builds the view and starts loading; later calls reuse v and its
		// current contents.
		if (v == null) {
			v = inflater.inflate(R.layout.view_list_notitle, container, false);
			initView();
			lazyLoad();
		}

		initListener();

		// A reused v may still sit in an earlier container and must be detached before it is
		// returned.
		ViewGroup parent = (ViewGroup) v.getParent();
		if (parent != null) {
			parent.removeView(v);
		}
		return v;
	}

	// 初始化界面
	private void initView() {
		// major_id from the arguments is sent as the categoryId query parameter.
		major_id = getArguments().getString("major_id");
		course_listview = (ListView) v.findViewById(R.id.listview);
		jiazai_layout = (LinearLayout) v.findViewById(R.id.jiazai_layout);
		network_set_layout = (RelativeLayout) v.findViewById(R.id.network_set_layout);
		load_fail_layout = (LinearLayout) v.findViewById(R.id.load_fail_layout);
		load_fail_button = (Button) v.findViewById(R.id.load_fail_button);
		no_info_layout = (LinearLayout) v.findViewById(R.id.no_info_layout);
		no_info_text = (TextView) v.findViewById(R.id.no_info_text);
		// Text shown when a successful load returns no classes.
		no_info_text.setText("暂无班级列表");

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
				// Resets the views to the list state before retrying; the loading layout stays
				// hidden while the retry runs.
				setNetFailGone();
				if (Constants.API_LEVEL_11) {
					new MyAsyncTask().executeOnExecutor(Constants.exec, major_id);
				} else {
					new MyAsyncTask().execute(major_id);
				}
			}

		});

	}

	private void setNetFailGone() {
		jiazai_layout.setVisibility(View.GONE);
		course_listview.setVisibility(View.VISIBLE);
		load_fail_layout.setVisibility(View.GONE);
	}

	private void setNetFailVisible() {
		jiazai_layout.setVisibility(View.GONE);
		course_listview.setVisibility(View.GONE);
		load_fail_layout.setVisibility(View.VISIBLE);
	}

	private class MyAsyncTask extends AsyncTask<String, Integer, Boolean> {

		/**
		 * The parsed response is kept in a field so onPostExecute can show its message when the
		 * load fails.
		 */
		BaseResult beanResult;

		public MyAsyncTask() {
		}

		@SuppressLint("NewApi")
		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			CCM_File_down_up dm = new CCM_File_down_up();
			// Reads the fragment field major_id rather than params[0]; the callers pass that same
			// value.
			String jsonStrDes = dm.read_Json_NoThread("http://api.example/Mobile/Index/getClassListAction?categoryId=" + major_id + "&deviceId=" + pu.getImeiNum());
			beanResult = PublicUtils.getJsonString(jsonStrDes);
			// Only code 1000 counts as success; the full message is then mapped to MyClassResult
			// and its data list stored.
			if (beanResult.getCode() == 1000) {
				MyClassResult classResult = (MyClassResult) PublicUtils
						.JsonToBean(beanResult.getAllMsg(), MyClassResult.class);
				classListTeacher = classResult.getData();
				flag = true;
			} else {
				flag = false;
			}
			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (getActivity() != null) {
				if (result) {
					setNetFailGone();
					// Each success creates a new adapter; a null or empty list shows the no-data
					// layout and leaves any earlier adapter in place.
					if (classListTeacher != null && classListTeacher.size() != 0) {
						ClassListAdapter adapter = new ClassListAdapter(getActivity(), classListTeacher, false);
						course_listview.setAdapter(adapter);
						no_info_layout.setVisibility(View.GONE);
					} else {
						no_info_layout.setVisibility(View.VISIBLE);
					}
				} else {
					setNetFailVisible();
					// With a network connection the server's message is shown; without one, the
					// generic network-unavailable string.
					if (NetworkUtil.isNetworkAvailable(getActivity())) {
						Toast.makeText(getActivity(), beanResult.getMsg(), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity(), getString(R.string.net_inAvailable), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void lazyLoad() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
