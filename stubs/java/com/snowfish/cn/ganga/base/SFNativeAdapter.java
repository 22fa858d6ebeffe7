/*
 * Stand-in for the payment and sign-in SDK's native adapter, which is on no registry reached
 * here. init keeps the activity and the callback the SDK would run its work through; this
 * stand-in has no work of its own to hand over and grants no payment.
 */
package com.snowfish.cn.ganga.base;

import android.app.Activity;

public class SFNativeAdapter {

	private static Activity activity;
	private static SFActionCallback callback;

	public static void init(Activity activity, SFActionCallback callback) {
		SFNativeAdapter.activity = activity;
		SFNativeAdapter.callback = callback;
	}
}
