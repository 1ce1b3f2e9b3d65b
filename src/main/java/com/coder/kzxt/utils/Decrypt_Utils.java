/*
 * A key shorter than 8 UTF-8 bytes makes arraycopy throw. Any failure, including bad Base64 or bad
 * padding, propagates to the caller, and PublicUtils.getJsonString turns it into code 0.
 */
package com.coder.kzxt.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 解密服务器返回的数据：Base64编码的DES（ECB，PKCS5）密文，密钥取前8个字节
 */
public class Decrypt_Utils {

	public static String decode(String key, String data) throws Exception {
		byte[] keyBytes = new byte[8];
		System.arraycopy(key.getBytes("UTF-8"), 0, keyBytes, 0, 8);
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "DES"));
		return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), "UTF-8");
	}
}
