package com.igaworks.adpopcorn.org.openudid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Keeps one open device id per install: made on the first sync and kept from then on.
 */
public class OpenUDID_manager {

	private static final String PREFS = "openudid_prefs";
	private static final String KEY = "openudid";

	public static void sync(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (!prefs.contains(KEY)) prefs.edit().putString(KEY, UUID.randomUUID().toString()).commit();
	}
}
