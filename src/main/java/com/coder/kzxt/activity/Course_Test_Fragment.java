/*
 * Shows a course's exams and homework as an expandable list with up to two groups, each holding
 * the items the server returned for it. A background task fetches and decrypts the JSON listing
 * for the course id from the fragment arguments and builds group and child lists off the UI
 * thread. On the UI thread it swaps those lists into the fields the adapter reads and expands
 * every group. A fetch starts from lazyLoad on first inflation, the retry button, a login or test
 * result, refreshView, or a join-study broadcast, and panel visibility follows login state and the
 * response code.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.DateUtil;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.coder.rrdd.activity.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * isVisible, read in lazyLoad, is inherited from BaseFragment and is not set anywhere in this
 * class.
 */
public class Course_Test_Fragment extends BaseFragment {
	
	private LinearLayout join_study_ly,jiazai_layout,
			no_info_layout,load_fail_layout,not_login_ly;//当数据为空的时候，提示布局
	private Button load_fail_button;//无网情况下 点击重新获取数据按钮
	private View v;
	private ExpandableListView course_test_list;
	/**
	 * Sent to the server as courseId; it is "" when the fragment has no arguments and null when
	 * the arguments lack the key.
	 */
	private String treeid;
	/**
	 * groupList and childList are parallel: childList.get(i) holds the rows of group i. Both are
	 * replaced as a whole after a successful fetch, never edited in place.
	 */
	private ArrayList<HashMap<String, String>> groupList;
	private ArrayList<ArrayList<HashMap<String, String>>> childList;
	private Course_Test_ListAdapter adapter;
	private JoinStudyReceiver receiver;
	private TextView no_info_text,joinAndSign,login_tx;//当数据为空的时候，提示内容
	private PublicUtils pu;
	/**
	 * Passed as publicCourse both to the server and to the test activity; it stays "" when the
	 * argument is absent.
	 */
	private String iscenter = "";
	/**
	 * Set by the first lazyLoad call, so lazyLoad does its work at most once per fragment
	 * instance.
	 */
	private boolean isPrepared;
	/**
	 * True only after a successful fetch; it blocks further lazy loads and stops onCreateView from
	 * hiding the list again.
	 */
	private boolean mHasLoadedOnce;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pu = new PublicUtils(getActivity());
		UILApplication.getInstance().addActivity(getActivity());
		groupList = new ArrayList<HashMap<String,String>>();
		childList = new ArrayList<ArrayList<HashMap<String,String>>>();
		Bundle bundle = getArguments();
		treeid = bundle != null ? bundle.getString("treeid") : "";
		if(null != bundle && null != bundle.getString("publicCourse"))
			iscenter = bundle.getString("publicCourse");
		
		// Registered here and unregistered in onDestroy, so a join-study broadcast can refetch at
		// any time the fragment exists.
		receiver = new JoinStudyReceiver();
		IntentFilter filter = new IntentFilter(); 
		filter.addAction("android.intent.action.JOIN_STUDY_SUCCEED");
		getActivity().registerReceiver(receiver, filter);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached in v, so later onCreateView calls reuse the same widgets and
		// skip lazyLoad instead of fetching again.
		if(v == null){
			v = inflater.inflate(R.layout.course_test_frament, container, false);
		
			jiazai_layout = (LinearLayout)v.findViewById(R.id.jiazai_layout);//数据 加载布局
			no_info_layout = (LinearLayout)v.findViewById(R.id.no_info_layout);//没有数据布局
			load_fail_layout = (LinearLayout)v.findViewById(R.id.load_fail_layout);//获取数据 失败布局
			not_login_ly = (LinearLayout)v.findViewById(R.id.not_login_ly);
			join_study_ly = (LinearLayout)v.findViewById(R.id.join_study_ly);
			load_fail_button = (Button)v.findViewById(R.id.load_fail_button);
			joinAndSign = (TextView)v.findViewById(R.id.joinAndSign);
			login_tx = (TextView)v.findViewById(R.id.login_tx);
			course_test_list = (ExpandableListView)v.findViewById(R.id.course_test_list);
			no_info_text = (TextView)v.findViewById(R.id.no_info_text);
			no_info_text.setText("您未加入课程！");
			adapter = new Course_Test_ListAdapter();
			course_test_list.setAdapter(adapter);
		
			lazyLoad();
		}
		// Runs on every view creation: logged out shows the not-logged-in panel; logged in but
		// never loaded shows the empty panel with the not-joined text; after a success the
		// visibility set by onPostExecute is kept.
		if(TextUtils.isEmpty(pu.getIsLogin())){
			course_test_list.setVisibility(View.GONE);
			no_info_layout.setVisibility(View.VISIBLE);
			not_login_ly.setVisibility(View.VISIBLE);
		}else if(!mHasLoadedOnce){
			course_test_list.setVisibility(View.GONE);
			no_info_layout.setVisibility(View.VISIBLE);
			not_login_ly.setVisibility(View.GONE);
		}
		// Retry hides the failure panel; the new task then shows the loading panel through
		// publishProgress.
		load_fail_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {//点击请求网络数据
				load_fail_layout.setVisibility(View.GONE);
				new CourseTestAsyncTask().executeOnExecutor(Constants.exec, treeid);
			}
		});
		
		login_tx.setOnClickListener(new View.OnClickListener() {//未登录点击 登录
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), LoginActivity.class);
				i.putExtra("from", "close_login");
				// Request code 1 is shared with the test activity; onActivityResult refetches only
				// when the result code is 2.
				startActivityForResult(i, 1);
			}
		});
		
		// The cached v may still belong to the container it was last added to, and a view that
		// already has a parent cannot be added to another, so it is detached first.
		ViewGroup parent = (ViewGroup) v.getParent();
        if (parent != null) {
                parent.removeView(v);
        }
        
		return v;
	}
	@Override
	protected void lazyLoad() {
		// Skips the load when it has already run, the fragment is not visible, or data is already
		// loaded.
		if(isPrepared || !isVisible || mHasLoadedOnce){//如果已经准备过、不是显示当前界面或者已加载成功 ,则返回
			return;
		}
		if(!TextUtils.isEmpty(pu.getIsLogin())){//如果是登录状态
			// Fetches only when the user is logged in and the join flag is "1"; otherwise the
			// panels chosen in onCreateView stay as they are.
			if(pu.getIsJoinCourse().equals("1")){//如果加入该课程，则请求网络数据
				new CourseTestAsyncTask().executeOnExecutor(Constants.exec, treeid);
			}
		}
		// Set even when no fetch started, so a later join must reach this fragment through the
		// broadcast or refreshView.
		isPrepared = true;
	}
	
	/**
	 * Shows the list before the data arrives; onPostExecute then corrects the panels according to
	 * the result.
	 */
	public void refreshView(){
		no_info_layout.setVisibility(View.GONE);
		course_test_list.setVisibility(View.VISIBLE);
		new CourseTestAsyncTask().executeOnExecutor(Constants.exec, treeid);
	}
	
	public void setListViewGone(){
		no_info_layout.setVisibility(View.VISIBLE);
		course_test_list.setVisibility(View.GONE);
		no_info_text.setText("您未加入课程！");
	}
	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
	}


	@Override
	public void onStart() {
		super.onStart();
	}


	@Override
	public void onResume() {
		// Page statistics are started here and stopped in onPause, so the two calls stay paired.
		StatService.onResume(this);
		super.onResume();
		
	}

	@Override
	public void onPause() {
		StatService.onPause(this);
		super.onPause();
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 1 with result 2, from the login or test activity, triggers a refetch; any
		// other result leaves the screen as it is.
		if(requestCode == 1){
			if(resultCode == 2){
				no_info_layout.setVisibility(View.GONE);
				not_login_ly.setVisibility(View.GONE);
				new CourseTestAsyncTask().executeOnExecutor(Constants.exec, treeid);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}


	/**
	 * A new instance is created for every fetch because an AsyncTask runs only once. It fills its
	 * own gList and cLists, so the adapter's lists are untouched until onPostExecute. code stays
	 * "" if nothing gets parsed.
	 */
	private class CourseTestAsyncTask extends AsyncTask<String, Integer, Boolean> {
		private ArrayList<HashMap<String, String>> gList = new ArrayList<HashMap<String,String>>();
		private ArrayList<ArrayList<HashMap<String, String>>> cLists = new ArrayList<ArrayList<HashMap<String,String>>>();
		String code = "";
		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			// Shows the loading panel on the UI thread before the network call blocks.
			publishProgress(1);
			try {
				CCM_File_down_up down_up = new CCM_File_down_up();
				// The query carries the course id, user id, publicCourse flag, OAuth token pair
				// and device id.
				String jsonStrDes = down_up.read_Json_NoThread("https://api.example/Mobile/Index/getCourseTestpaperAction?" + "courseId=" + params[0] + "&mid=" + pu.getUid() + "&publicCourse=" + iscenter + "&oauth_token=" + pu.getOauth_token() + "&oauth_token_secret=" + pu.getOauth_token_secret() + "&deviceId=" + pu.getImeiNum());
				// An empty response leaves flag false and code "", so onPostExecute shows the
				// retry panel.
				if(!TextUtils.isEmpty(jsonStrDes)){
					// The response body is DES-encrypted and must be decoded before JSON parsing.
					String jsonStr =  Decrypt_Utils.decode("DES_KEY_PLACEHOLDER", jsonStrDes);
					Log.v("CourseTest", "获取课程测试信息:" + jsonStr);		
					JSONObject jsonO = new JSONObject(jsonStr);
					code = jsonO.getString("code");
					String msg = jsonO.getString("msg");
					// Success needs code "1000" and a data field; any other code returns false and
					// is read again in onPostExecute.
					if(code.equals("1000") && jsonO.has("data")){//如果成功
						String jsonDec = jsonO.getString("data");
						JSONObject jsonObject = new JSONObject(jsonDec);
						// A group is added only when its array is non-empty, and its child list is
						// added with it, keeping both lists aligned. Example: two exams and an
						// empty homework array give one group and one child list of two rows.
						if(jsonObject.has("testpaper")){
							HashMap<String, String> groupMap = new HashMap<String, String>();
							ArrayList<HashMap<String, String>> paperList = new ArrayList<HashMap<String,String>>();
							String jsonPaper = jsonObject.getString("testpaper");
							JSONArray paperArray = new JSONArray(jsonPaper);
							if(paperArray.length() > 0){
								groupMap.put("title", "考试专区");
								groupMap.put("type", "testpaper");
								gList.add(groupMap);
								for (int i = 0; i < paperArray.length(); i++) {
									HashMap<String, String> childMap = new HashMap<String, String>();
									JSONObject paperObject = paperArray.getJSONObject(i);
									// getString throws when a field is missing, so one incomplete
									// item sends the whole load to the catch block.
									String title = paperObject.getString("title");
									String resultId = paperObject.getString("resultId");
									String startTime = paperObject.getString("startTime");
									String endTime = paperObject.getString("endTime");
									String status = paperObject.getString("status");
									String testId = paperObject.getString("testId");
									childMap.put("title", title);
									childMap.put("resultId", resultId);
									childMap.put("startTime", startTime);
									childMap.put("endTime", endTime);
									childMap.put("status", status);
									childMap.put("testId", testId);
									paperList.add(childMap);
								}
								cLists.add(paperList);
							}
						}
						// Parsed after the exams, so when both kinds are present the exam group is
						// index 0 and homework is index 1.
						if(jsonObject.has("homework")){
							HashMap<String, String> groupMap = new HashMap<String, String>();
							ArrayList<HashMap<String, String>> paperList = new ArrayList<HashMap<String,String>>();
							String jsonWork = jsonObject.getString("homework");
							JSONArray workArray = new JSONArray(jsonWork);
							if(workArray.length() > 0){
								groupMap.put("title", "作业专区");
								groupMap.put("type", "homework");
								gList.add(groupMap);
								for (int i = 0; i < workArray.length(); i++) {
									HashMap<String, String> childMap = new HashMap<String, String>();
									JSONObject paperObject = workArray.getJSONObject(i);
									String title = paperObject.getString("title");
									String resultId = paperObject.getString("resultId");
									String startTime = paperObject.getString("startTime");
									String endTime = paperObject.getString("endTime");
									String status = paperObject.getString("status");
									String testId = paperObject.getString("testId");
									childMap.put("title", title);
									childMap.put("resultId", resultId);
									childMap.put("startTime", startTime);
									childMap.put("endTime", endTime);
									childMap.put("status", status);
									childMap.put("testId", testId);
									paperList.add(childMap);
								}
								cLists.add(paperList);
							}
						}
						// Success is reported even with zero groups; onPostExecute then shows the
						// no-homework text instead of the list.
						flag = true;
					}else{//失败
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
			if(values[0] == 1){
				jiazai_layout.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Skips all UI work when the fragment is no longer attached to an activity.
			if(getActivity() != null){
				jiazai_layout.setVisibility(View.GONE);
			if(result){//如果 获取成功
				join_study_ly.setVisibility(View.GONE);
				jiazai_layout.setVisibility(View.GONE);
				load_fail_layout.setVisibility(View.GONE);
				// The adapter reads these fields directly, so assigning them and then calling
				// notifyDataSetChanged refreshes the list.
				groupList = gList;
				childList = cLists;
				if(groupList.size() != 0){//有测试内容
					course_test_list.setVisibility(View.VISIBLE);
					no_info_layout.setVisibility(View.GONE);
					// Expands every group so all rows are visible without a tap.
					for(int i = 0; i < groupList.size(); i++){
						course_test_list.expandGroup(i);
					}
					adapter.notifyDataSetChanged();
				}else{//无测试内容
					course_test_list.setVisibility(View.GONE);
					no_info_layout.setVisibility(View.VISIBLE);
					no_info_text.setText("暂无作业信息！");
				}
				mHasLoadedOnce = true;//加载成功 记录加载成功
			}else{
				// Code "1002" shows the not-joined text; every other failure, including network
				// and parse errors, shows the retry panel.
				if(code.equals("1002")){
					no_info_layout.setVisibility(View.VISIBLE);
					no_info_text.setText("您未加入课程！");
				}else{
					join_study_ly.setVisibility(View.GONE);
					load_fail_layout.setVisibility(View.VISIBLE);
					course_test_list.setVisibility(View.GONE);
					
				}
			}
			
			// Codes "2001" and "2004" are not "1000", so they first take the failure path; then,
			// if the user is still logged in, the stored user info is cleared and a re-login toast
			// is shown.
			if(!TextUtils.isEmpty(pu.getIsLogin())){
				if(code.equals("2001") || code.equals("2004")){//清除用户信息并提示重新登录
					pu.clearUserInfo();
					Toast.makeText(getActivity(), "请您重新登录。", Toast.LENGTH_LONG).show();
				}
			}
			}
		}
		
	}
	
	class Course_Test_ListAdapter extends BaseExpandableListAdapter{

		@Override
		public int getGroupCount() {
			return groupList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Relies on childList having one entry for each group index.
			return childList.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupList.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childList.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// All ids are 0 and hasStableIds returns false, so the list cannot tell rows apart by
			// id.
			return 0;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			ViewExpandableHolder holder;
			// Row views are recycled: a holder is attached on inflation and reused from the tag
			// afterwards.
			if(convertView == null){
				holder =  new ViewExpandableHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.course_test_group_item, null);
				holder.group_ly = (LinearLayout)convertView.findViewById(R.id.group_ly);
				holder.group_tx = (TextView)convertView.findViewById(R.id.group_tx);
				convertView.setTag(holder);
			}else{
				holder = (ViewExpandableHolder) convertView.getTag();
			}
			
			HashMap<String, String> map = groupList.get(groupPosition);
			String title = map.get("title");
			String type = map.get("type");
			if(type.equals("testpaper")){
				
			}else if(type.equals("homework")){
				
			}
			holder.group_tx.setText(title);
			
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ViewExpandableHolder holder;
			if(convertView == null){
				holder =  new ViewExpandableHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.course_test_child_item, null);
				holder.child_ly = (RelativeLayout)convertView.findViewById(R.id.child_ly);
				holder.test_name_tx = (TextView)convertView.findViewById(R.id.test_name_tx);
				holder.test_start_time_tx = (TextView)convertView.findViewById(R.id.test_start_time_tx);
				holder.test_end_time_tx = (TextView)convertView.findViewById(R.id.test_end_time_tx);
				holder.test_no_tx = (TextView)convertView.findViewById(R.id.test_no_tx);
				holder.test_homework_tx = (TextView)convertView.findViewById(R.id.test_homework_tx);
				holder.test_check_tx = (TextView)convertView.findViewById(R.id.test_check_tx);
				holder.test_continue_tx = (TextView)convertView.findViewById(R.id.test_continue_tx);
				holder.test_not_reported_tx = (TextView)convertView.findViewById(R.id.test_not_reported_tx);
				holder.test_timeout_tx = (TextView)convertView.findViewById(R.id.test_timeout_tx);
				convertView.setTag(holder);
			}else{
				holder = (ViewExpandableHolder) convertView.getTag();
			}
			// The group's type decides the button colours and the status-2 label of each child
			// row.
			HashMap<String, String> hashMap = groupList.get(groupPosition);
			String type = hashMap.get("type");
			hashMap = childList.get(groupPosition).get(childPosition);
			final String title = hashMap.get("title");
			final String resultId = hashMap.get("resultId");
			final String startTime = hashMap.get("startTime");
			final String endTime = hashMap.get("endTime");
			final String status = hashMap.get("status");
			final String testId = hashMap.get("testId");
			holder.test_name_tx.setText(title);
			// startTime and endTime must be numeric strings; otherwise Long.parseLong throws while
			// the row is drawn.
			holder.test_start_time_tx.setText("开始：" + DateUtil.getDateSecond(Long.parseLong(startTime)));
			holder.test_end_time_tx.setText("结束:" + DateUtil.getDateSecond(Long.parseLong(endTime)));
			// Exam rows use style_lv; every other type uses style_lan.
			if(type.equals("testpaper")){
				holder.test_homework_tx.setBackgroundResource(R.color.style_lv);
				holder.test_check_tx.setBackgroundResource(R.color.style_lv);
				holder.test_continue_tx.setBackgroundResource(R.color.style_lv);
			}else{
				holder.test_homework_tx.setBackgroundResource(R.color.style_lan);
				holder.test_check_tx.setBackgroundResource(R.color.style_lan);
				holder.test_continue_tx.setBackgroundResource(R.color.style_lan);
			}
			// Each status from 1 to 6 shows exactly one of the six labels. Any other status
			// changes no label, so a recycled view keeps the labels of the row it last showed.
			if(status.equals("1")){
				holder.test_check_tx.setVisibility(View.VISIBLE);
				holder.test_no_tx.setVisibility(View.GONE);
				holder.test_homework_tx.setVisibility(View.GONE);
				holder.test_continue_tx.setVisibility(View.GONE);
				holder.test_not_reported_tx.setVisibility(View.GONE);
				holder.test_timeout_tx.setVisibility(View.GONE);
			}else if(status.equals("2")){
				holder.test_check_tx.setVisibility(View.GONE);
				holder.test_no_tx.setVisibility(View.GONE);
				holder.test_homework_tx.setVisibility(View.VISIBLE);
				if(type.equals("testpaper")){
					holder.test_homework_tx.setText("开始考试");
				}else if(type.equals("homework")){
					holder.test_homework_tx.setText("开始作业");
				}
				
				holder.test_continue_tx.setVisibility(View.GONE);
				holder.test_not_reported_tx.setVisibility(View.GONE);
				holder.test_timeout_tx.setVisibility(View.GONE);
			}else if(status.equals("3")){
				holder.test_check_tx.setVisibility(View.GONE);
				holder.test_no_tx.setVisibility(View.GONE);
				holder.test_homework_tx.setVisibility(View.GONE);
				holder.test_continue_tx.setVisibility(View.VISIBLE);
				holder.test_not_reported_tx.setVisibility(View.GONE);
				holder.test_timeout_tx.setVisibility(View.GONE);
			}else if(status.equals("4")){
				holder.test_check_tx.setVisibility(View.GONE);
				holder.test_no_tx.setVisibility(View.GONE);
				holder.test_homework_tx.setVisibility(View.GONE);
				holder.test_continue_tx.setVisibility(View.GONE);
				holder.test_not_reported_tx.setVisibility(View.VISIBLE);
				holder.test_timeout_tx.setVisibility(View.GONE);
			}else if(status.equals("5")){
				holder.test_check_tx.setVisibility(View.GONE);
				holder.test_no_tx.setVisibility(View.GONE);
				holder.test_homework_tx.setVisibility(View.GONE);
				holder.test_continue_tx.setVisibility(View.GONE);
				holder.test_not_reported_tx.setVisibility(View.GONE);
				holder.test_timeout_tx.setVisibility(View.VISIBLE);
			}else if(status.equals("6")){
				holder.test_check_tx.setVisibility(View.GONE);
				holder.test_no_tx.setVisibility(View.VISIBLE);
				holder.test_homework_tx.setVisibility(View.GONE);
				holder.test_continue_tx.setVisibility(View.GONE);
				holder.test_not_reported_tx.setVisibility(View.GONE);
				holder.test_timeout_tx.setVisibility(View.GONE);
			}
			// The listener is set again on every bind so the captured title, testId and status
			// belong to the row now shown.
			holder.child_ly.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Statuses 1 to 3 open the test activity with request code 1, so a return with
					// result 2 refetches the list; statuses 4 to 6 only show a toast.
					if(status.equals("1") || status.equals("2") || status.equals("3")){
						Intent intent = new Intent(getActivity(), TestpaperFirstActivity.class);
						intent.putExtra("name", title);
						intent.putExtra("testId", testId);
						intent.putExtra("publicCourse", iscenter);
						startActivityForResult(intent, 1);
					}else if(status.equals("4")){
						Toast.makeText(getActivity(), "由于未公布答案，无法查看。", Toast.LENGTH_SHORT).show();
					}else if(status.equals("5")){
						Toast.makeText(getActivity(), "由于答题超时，无法查看。", Toast.LENGTH_SHORT).show();
					}else if(status.equals("6")){
						Toast.makeText(getActivity(), "由于未开始，无法查看。", Toast.LENGTH_SHORT).show();
					}
				}
			});
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
		/**
		 * One holder type serves both group and child rows; each row fills only the fields its own
		 * layout has.
		 */
		public class ViewExpandableHolder{
			LinearLayout group_ly;
			RelativeLayout child_ly;
			TextView group_tx,test_name_tx,test_start_time_tx,test_end_time_tx,test_no_tx,test_homework_tx,test_check_tx,
			test_continue_tx,test_not_reported_tx,test_timeout_tx;
			
		}
	}
	
	private class JoinStudyReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// A successful join refetches even if lazyLoad ran earlier without loading anything.
			if (intent.getAction().equals("android.intent.action.JOIN_STUDY_SUCCEED")) { // 加入学习成功后接受广播，刷新数据
				new CourseTestAsyncTask().executeOnExecutor(Constants.exec, treeid);
			}
		}
	}
	
}
