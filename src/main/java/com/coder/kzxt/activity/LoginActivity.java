/*
 * Posts the typed account and password, with the device identifier in the query, to the login
 * endpoint. On a response whose decrypted code is 1000 it stores the user fields from its data
 * object through PublicUtils, marks the user logged in and finishes with result code 2 so the
 * caller can refresh. Any other code shows the server's message. A missing field or bad JSON shows
 * 登录失败, and a network failure shows the net_inAvailable string.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.utils.HttpUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.rrdd.activity.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 登录：成功后保存用户信息，返回结果码2
 */
public class LoginActivity extends Activity {
	private EditText account_edit;
	private EditText password_edit;
	private PublicUtils pu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		pu = new PublicUtils(this);
		account_edit = (EditText) findViewById(R.id.account_edit);
		password_edit = (EditText) findViewById(R.id.password_edit);
		findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
	}

	private void login() {
		RequestParams params = new RequestParams();
		// The account is trimmed but the password is sent as typed, so surrounding spaces stay
		// part of the password.
		params.put("account", account_edit.getText().toString().trim());
		params.put("password", password_edit.getText().toString());
		HttpUtil.post("https://school.example/Mobile/Index/loginAction?deviceId=" + pu.getImeiNum(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String jsonStr) {
						super.onSuccess(jsonStr);
						BaseResult result = PublicUtils.getJsonString(jsonStr);
						// getJsonString returns code 0 when decryption or parsing fails, so that
						// case also lands here and shows its 获取数据失败 message.
						if (result.getCode() != 1000) {
							Toast.makeText(LoginActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
							return;
						}
						try {
							JSONObject data = new JSONObject(result.getAllMsg()).getJSONObject("data");
							pu.setUid(data.getString("uid"));
							pu.setOauth_token(data.getString("oauth_token"));
							pu.setOauth_token_secret(data.getString("oauth_token_secret"));
							pu.setUname(data.getString("nickname"));
							pu.setUface(data.getString("face"));
							pu.setBalance(data.getString("balance"));
							pu.setNoticeNum(data.getString("noticeNum"));
							// Only whether mailNum is positive is kept: for example 3 is stored as
							// true and 0 as false.
							pu.setMailNum(data.getInt("mailNum") > 0);
							// isLogin is written only after every earlier field was read. A
							// failure partway leaves the fields already written stored but isLogin
							// unchanged.
							pu.setIsLogin("1");
							setResult(2);
							finish();
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Toast.makeText(LoginActivity.this, getString(R.string.net_inAvailable), Toast.LENGTH_SHORT)
								.show();
					}
				});
	}
}
