/*
 * Performs a blocking GET and returns the body as UTF-8 text. It returns null on any non-200
 * status or exception, and the finally block disconnects whenever a connection was opened.
 */
package com.coder.kzxt.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络数据读取
 */
public class CCM_File_down_up {

	/**
	 * 在当前线程中以GET方式读取url返回的内容，失败时返回null
	 */
	public String read_Json_NoThread(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Each 10-second timeout bounds one phase, the connect or a single read, not the whole
			// download.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
