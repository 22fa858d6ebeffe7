package com.igaworks.adbrixtracersdk.cores;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the tracker's request bodies under the app's hash key, as ATAESGetPuid does under its
 * own key: AES/CBC with the key's first 16 bytes as the IV, the result as lower-case hex.
 */
public class ATAESGetTrackParam {

	public static String encrypt(String param, String hashKey) throws Exception {
		return encrypt_hashkey(param, hashKey);
	}

	public static String encrypt_hashkey(String param, String hashKey) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hashKey.getBytes(), "AES"),
				new IvParameterSpec(hashKey.substring(0, 16).getBytes()));
		StringBuilder hex = new StringBuilder();
		for (byte b : cipher.doFinal(param.getBytes("UTF-8"))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
