/*
 * Plain stand-in for the ad SDK's own entry, whose ad service can't be had here. It takes the
 * report that a notice was read and only logs it.
 */
package com.igaworks.adpopcorn.cores;

import android.util.Log;

import com.igaworks.adpopcorn.cores.notification.APNotificationMessageModel;

public class AdPOPcornSDK {

	public void notificationMessageRead(APNotificationMessageModel model) {
		Log.d("AdPOPcornSDK", "notificationMessageRead");
	}
}
