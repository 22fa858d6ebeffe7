/*
 * Stand-in for the payment and sign-in SDK's lifecycle helper, which is on no registry reached
 * here. The SDK service is not rebuilt: each lifecycle call is accepted and does nothing, and no
 * payment is ever granted.
 */
package com.snowfish.cn.ganga.helper;

import android.app.Activity;

public class SFOnlineHelper {

	public static void onCreate(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onRestart(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}
}
