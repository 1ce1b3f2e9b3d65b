/*
 * Builds exam answers into a JSON object keyed by question type and posts it, with the account's
 * credentials, to one of two server actions: one call sends a single answer (suspend action) and
 * the other sends the whole paper (finish action). Replies are decoded with Decrypt_Utils before
 * being parsed as JSON. A loading dialog created by commit_All_Answer is kept in a shared field,
 * so either request's failure callback can dismiss it.
 */
package com.coder.kzxt.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.coder.kzxt.entity.CommitAnswer;
import com.coder.kzxt.views.MyPublicDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提交试卷答案
 */
public class CommitTestAnswer {
	private Context context;
	private PublicUtils pu;
	/**
	 * Set only by commit_All_Answer; stays null until that method has run.
	 */
	private Dialog dialog;

	public CommitTestAnswer(Context context) {
		this.context = context;
		pu = new PublicUtils(context);
	}

	/**
	 * 提交答案
	 */
	public void commit_Answer(ArrayList<CommitAnswer> answers, int index,String isCenter) {
		// If index is out of range, the exception is caught below and the request is still posted
		// without resultId or data.
		RequestParams params = new RequestParams();
		try {
			params.put("mid", pu.getUid() + "");
			params.put("oauth_token", pu.getOauth_token());
			params.put("oauth_token_secret", pu.getOauth_token_secret());
			params.put("publicCourse", isCenter);

			JSONObject GroupData = new JSONObject();
			JSONObject childData = new JSONObject();
			JSONArray groupArray = new JSONArray();
			JSONArray childArray = new JSONArray();
			CommitAnswer answer = answers.get(index);
			for (int i = 0; i < answer.getResultList().size(); i++) {
				childArray.put(answer.getResultList().get(i));
			}
			childData.put("answer", childArray);
			childData.put("questionId", answer.getQuestionId());
			groupArray.put(childData);
			// The payload holds one entry, for example {"A":[{"answer":["x"],"questionId":7}]} for
			// an answer of question type "A".
			GroupData.put(answer.getQuestionType(), groupArray);
			params.put("resultId", answer.getResultId());
			L.v("dev_tag", "提交的答案数据：" + GroupData.toString());
			params.put("data", GroupData.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The reply is decoded and logged, but its code and msg do not change what the app shows.
		HttpUtil.post("https://school.example/Mobile/Index/testSuspendAction?deviceId="
				+ pu.getImeiNum(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String jsonStr) {
				super.onSuccess(jsonStr);
				try {
					String jsonStr_deco = Decrypt_Utils.decode("DES_KEY_PLACEHOLDER",
							jsonStr);
					L.v("dev_tag", "提交返回：" + jsonStr_deco);
					JSONObject jsonObject = new JSONObject(jsonStr_deco);
					jsonObject.getString("msg");
					jsonObject.getInt("code");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				error.printStackTrace();
			}
		});
	}
	
	/**
	 * 提交试卷所有答案
	 */
	public void commit_All_Answer(ArrayList<CommitAnswer> answers, final Handler handler,String isCenter) {
		// The dialog is shown before the request and dismissed in both callbacks.
		dialog = MyPublicDialog.createLoadingDialog(context);
		dialog.show();
		RequestParams params = new RequestParams();
		try {
			params.put("mid", pu.getUid() + "");
			params.put("oauth_token", pu.getOauth_token());
			params.put("oauth_token_secret", pu.getOauth_token_secret());
			params.put("publicCourse", isCenter);
			
			JSONObject GroupData = new JSONObject();
			for (int i = 0; i < answers.size(); i++) {
				JSONObject childData = new JSONObject();
				JSONArray groupArray = new JSONArray();
				JSONArray childArray = new JSONArray();
				CommitAnswer answer = answers.get(i);
				for (int j = 0; j < answer.getResultList().size(); j++) {
					childArray.put(answer.getResultList().get(j));
				}
				childData.put("answer", childArray);
				childData.put("questionId", answer.getQuestionId());
				groupArray.put(childData);
				// Answers of the same type join one array, so types A, A, B give
				// {"A":[first,second],"B":[third]}.
				if(GroupData.has(answer.getQuestionType())){
					JSONArray array = GroupData.getJSONArray(answer.getQuestionType());
					array.put(childData);
				}else{
					GroupData.put(answer.getQuestionType(), groupArray);
				}
				// Each pass overwrites resultId, so the value from the last answer is the one
				// sent; an empty list sends no resultId and data "{}".
				params.put("resultId", answer.getResultId());
			}
			L.v("dev_tag", "提交的全部答案数据：" + GroupData.toString());
			params.put("data", GroupData.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpUtil.post("https://school.example/Mobile/Index/finishTestAction?deviceId="
				+ pu.getImeiNum(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String jsonStr) {
				super.onSuccess(jsonStr);
				if(dialog!=null && dialog.isShowing()){
					dialog.dismiss();
				}
				try {
					String jsonStr_deco = Decrypt_Utils.decode("DES_KEY_PLACEHOLDER",jsonStr);
					Log.v("dev_tag", "提交返回：" + jsonStr_deco);
					JSONObject jsonObject = new JSONObject(jsonStr_deco);
					String msg = jsonObject.getString("msg");
					int code = jsonObject.getInt("code");
					// Only code 1000 counts as success and sends message 0 to the caller's
					// handler; any other code shows the server's msg and sends nothing.
					if(code==1000){
					   Toast.makeText(context, "提交成功", Toast.LENGTH_LONG).show();
					   handler.sendEmptyMessage(0);
					}else{
						Toast.makeText(context, "提交失败"+msg, Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					// A reply that fails to decode or parse is reported as a failed submission.
					Toast.makeText(context, "提交失败", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				if(dialog!=null && dialog.isShowing()){
					dialog.dismiss();
				}
				error.printStackTrace();
				// Network failures show a toast, and the handler is not notified.
				Toast.makeText(context, "提交问题失败", Toast.LENGTH_LONG).show();
			}
		});
	}
}
