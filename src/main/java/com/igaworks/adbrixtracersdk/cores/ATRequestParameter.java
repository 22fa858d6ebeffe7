/*
 * One shared instance per process is handed out through getATRequestParameter. The setters fill
 * in-memory settings, which start as empty strings and false. The three activity builders and
 * getDemographicParameter all start from common(), so every body carries the same base fields.
 * Persisted values are read fresh from preferences each time a body is built, so a referral key or
 * conversion key stored just before is included.
 */
package com.igaworks.adbrixtracersdk.cores;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The facts every tracker request carries. The app's settings are kept in memory; the launch
 * count and what the tracker told about the user last across starts in SharedPreferences.
 */
public class ATRequestParameter {

	private static final String PREFS = "adbrixParameter";
	private static final String LAUNCH_COUNT = "app_launch_count";
	private static final String REFERRAL_KEY = "referral_key";
	private static final String USER_NO = "user_no";
	private static final String USER_INFO_TIME = "user_info_time";
	private static final String CONVERSION_KEYS = "conversion_keys";

	/**
	 * Created on the first call and never replaced, so later calls keep the first context passed
	 * in even if it differs. The tests reset it by reflection.
	 */
	private static ATRequestParameter instance;

	private final Context context;
	private String appKey = "";
	private String mc = "";
	private String activityName = "";
	private String marketPlace = "";
	private String hashkey = "";
	private boolean securityEnable = false;

	public static ATRequestParameter getATRequestParameter(Context context) {
		if (instance == null) instance = new ATRequestParameter(context);
		return instance;
	}

	public ATRequestParameter(Context context) {
		// Holds the application context rather than the one passed in, so the singleton does not
		// keep an activity alive.
		this.context = context.getApplicationContext();
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setMc(String mc) {
		this.mc = mc;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public void setMarketPlace(String marketPlace) {
		this.marketPlace = marketPlace;
	}

	public void setSecurity_enable(boolean securityEnable) {
		this.securityEnable = securityEnable;
	}

	public void setHashkey(String hashkey) {
		this.hashkey = hashkey;
	}

	public String getAppkey() {
		return appKey;
	}

	public String getHashkey() {
		return hashkey;
	}

	public void increaseAppLaunchCount() {
		// Reads the stored count and writes it back plus one, so a fresh install goes from 0 to 1.
		// commit writes synchronously before returning.
		prefs().edit().putInt(LAUNCH_COUNT, prefs().getInt(LAUNCH_COUNT, 0) + 1).commit();
	}

	/** "unknown" until the tracker has given one. */
	public String getReferralKey() {
		return prefs().getString(REFERRAL_KEY, "unknown");
	}

	public void setADBrixUserInfo_ReferralKey(String referralKey) {
		prefs().edit().putString(REFERRAL_KEY, referralKey).commit();
	}

	public void setADBrixUserInfo(String userNo, long time) {
		prefs().edit().putString(USER_NO, userNo).putLong(USER_INFO_TIME, time).commit();
	}

	public void setConversionCache(String conversionKey) {
		// Copies the stored set before adding, because the set SharedPreferences returns must not
		// be modified. Adding a key already present leaves the set unchanged.
		Set<String> keys = new HashSet<String>(prefs().getStringSet(CONVERSION_KEYS, new HashSet<String>()));
		keys.add(conversionKey);
		prefs().edit().putStringSet(CONVERSION_KEYS, keys).commit();
	}

	/**
	 * These three methods build identical bodies; only the list the caller passes differs.
	 */
	public String getTrackingParameterForADBrix(List<String> activityList) throws JSONException {
		return withActivities(activityList);
	}

	public String getCompleteParameterForADBrix(List<String> activityList) throws JSONException {
		return withActivities(activityList);
	}

	public String getReferrerTrackingParameter(List<String> activityList) throws JSONException {
		return withActivities(activityList);
	}

	/** The demographics that ADBrixManager keeps in "demoForTracking", each a JSON object. */
	public String getDemographicParameter() throws JSONException {
		JSONArray demographics = new JSONArray();
		// Map keys are ignored and the order follows the preferences map, so it is not fixed. Each
		// value must be a String holding JSON object text, or the cast or the parse throws.
		for (Object demo : context.getSharedPreferences("demoForTracking", Context.MODE_PRIVATE).getAll().values()) {
			demographics.put(new JSONObject((String) demo));
		}
		return common().put("user_demo_info", demographics).toString();
	}

	/** Each record is the inside of a JSON object, without its braces, as ADBrixManager writes it. */
	private String withActivities(List<String> activityList) throws JSONException {
		JSONArray activities = new JSONArray();
		for (String activity : activityList) {
			// Wraps each record in braces before parsing; for example
			// "group":"buy","activity":"gem" becomes {"group":"buy","activity":"gem"}. An empty
			// list gives an empty activity_info array.
			activities.put(new JSONObject("{" + activity + "}"));
		}
		return common().put("activity_info", activities).toString();
	}

	private JSONObject common() throws JSONException {
		SharedPreferences prefs = prefs();
		// On a fresh install user_no is "", referral_key is "unknown" and conversion_keys is an
		// empty array, so every field is still sent.
		return new JSONObject()
				.put("appkey", appKey)
				.put("mc", mc)
				.put("activity_name", activityName)
				.put("market", marketPlace)
				.put("security_enable", securityEnable)
				.put("app_launch_count", prefs.getInt(LAUNCH_COUNT, 0))
				.put("referral_key", getReferralKey())
				.put("user_no", prefs.getString(USER_NO, ""))
				.put("conversion_keys", new JSONArray(prefs.getStringSet(CONVERSION_KEYS, new HashSet<String>())));
	}
}
