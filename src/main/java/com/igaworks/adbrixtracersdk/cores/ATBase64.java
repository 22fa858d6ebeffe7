/*
 * Decodes Base64 text into bytes using the Android platform decoder.
 */
package com.igaworks.adbrixtracersdk.cores;

import android.util.Base64;

public class ATBase64 {

	public static byte[] decode(String encoded) {
		return Base64.decode(encoded, Base64.DEFAULT);
	}
}
