/*
 * Wraps the user_info SharedPreferences with one getter and one setter per field, each setter
 * committing at once, so every instance in the app reads the same stored values. LoginActivity
 * fills the login fields, and VideoViewPlayingActivity writes the course join state. clearUserInfo
 * removes only the login keys. Static helpers decrypt responses into BaseResult, map JSON to beans
 * with Gson, read the app version and show toasts.
 */
package com.coder.kzxt.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.widget.Toast;

import com.coder.kzxt.entity.BaseResult;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * 用户信息的保存与读取，以及公用的方法
 */
public class PublicUtils {
	/**
	 * These are the keys removed by clearUserInfo. isJoinCourse and isUserBg are not among them,
	 * so they survive a logout.
	 */
	private static final String[] LOGIN_KEYS = { "isLogin", "uid", "oauth_token", "oauth_token_secret", "uname",
			"uface", "balance", "noticeNum", "mailNum" };
	private Context context;
	private SharedPreferences sp;

	public PublicUtils(Context context) {
		this.context = context;
		sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
	}

	public String getIsLogin() {
		return sp.getString("isLogin", "");
	}

	public void setIsLogin(String isLogin) {
		sp.edit().putString("isLogin", isLogin).commit();
	}

	public String getUid() {
		return sp.getString("uid", "");
	}

	public void setUid(String uid) {
		sp.edit().putString("uid", uid).commit();
	}

	public String getOauth_token() {
		return sp.getString("oauth_token", "");
	}

	public void setOauth_token(String oauth_token) {
		sp.edit().putString("oauth_token", oauth_token).commit();
	}

	public String getOauth_token_secret() {
		return sp.getString("oauth_token_secret", "");
	}

	public void setOauth_token_secret(String oauth_token_secret) {
		sp.edit().putString("oauth_token_secret", oauth_token_secret).commit();
	}

	public String getUname() {
		return sp.getString("uname", "");
	}

	public void setUname(String uname) {
		sp.edit().putString("uname", uname).commit();
	}

	public String getUface() {
		return sp.getString("uface", "");
	}

	public void setUface(String uface) {
		sp.edit().putString("uface", uface).commit();
	}

	public String getBalance() {
		return sp.getString("balance", "");
	}

	public void setBalance(String balance) {
		sp.edit().putString("balance", balance).commit();
	}

	public String getNoticeNum() {
		// noticeNum defaults to "0", while the other string fields default to an empty string.
		return sp.getString("noticeNum", "0");
	}

	public void setNoticeNum(String noticeNum) {
		sp.edit().putString("noticeNum", noticeNum).commit();
	}

	/**
	 * This holds a boolean, set by LoginActivity to whether the server's mailNum was above zero.
	 */
	public boolean getMailNum() {
		return sp.getBoolean("mailNum", false);
	}

	public void setMailNum(boolean mailNum) {
		sp.edit().putBoolean("mailNum", mailNum).commit();
	}

	public String getIsJoinCourse() {
		return sp.getString("isJoinCourse", "");
	}

	public void setIsJoinCourse(String isJoinCourse) {
		sp.edit().putString("isJoinCourse", isJoinCourse).commit();
	}

	public boolean getIsUserBg() {
		return sp.getBoolean("isUserBg", false);
	}

	public void setIsUserBg(boolean isUserBg) {
		sp.edit().putBoolean("isUserBg", isUserBg).commit();
	}

	/** 清除登录信息 */
	public void clearUserInfo() {
		SharedPreferences.Editor editor = sp.edit();
		for (String key : LOGIN_KEYS) {
			editor.remove(key);
		}
		// All removals go into one commit, so the login keys are cleared together.
		editor.commit();
	}

	/** 设备标识 */
	public String getImeiNum() {
		// Returns Settings.Secure.ANDROID_ID, which LoginActivity sends as deviceId.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static void showToast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}

	/**
	 * 解密服务器返回的数据，取出code和msg；数据为空或无法解析时返回失败的结果
	 */
	public static BaseResult getJsonString(String jsonStrDes) {
		// Any exception from decryption, JSON parsing or a missing integer code becomes code 0
		// with 获取数据失败 and an empty allMsg. A missing msg gives an empty string through optString.
		try {
			String jsonStr = Decrypt_Utils.decode("DES_KEY_PLACEHOLDER", jsonStrDes);
			JSONObject jsonO = new JSONObject(jsonStr);
			return new BaseResult(jsonO.getInt("code"), jsonO.optString("msg"), jsonStr);
		} catch (Exception e) {
			e.printStackTrace();
			return new BaseResult(0, "获取数据失败", "");
		}
	}

	public static Object JsonToBean(String json, Class<?> cls) {
		// Returns Object, so callers must cast. Gson leaves fields that are absent from the JSON
		// at their defaults.
		return new Gson().fromJson(json, cls);
	}
}
