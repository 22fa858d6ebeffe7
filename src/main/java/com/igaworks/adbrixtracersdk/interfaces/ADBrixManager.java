/*
 * Tracks app sessions and named activity events by storing each event as a JSON fragment in shared
 * preferences and handing batches of them to the tracer for sending. Host code calls startSession
 * with a context before the event methods. Every public event method goes through the private
 * four-argument activity, which chains each record to the previous group and activity.
 * startSession and endSession share static timing fields, so an end followed by a start within one
 * minute counts as one continued session. Demographic pairs set before any context exists are held
 * in memory until endSession moves them to preferences.
 */
package com.igaworks.adbrixtracersdk.interfaces;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.igaworks.adbrixtracersdk.cores.ADBrixTracer;
import com.igaworks.adbrixtracersdk.cores.ATRequestParameter;
import com.igaworks.adbrixtracersdk.cores.ATUpdateLog;
import com.igaworks.adbrixtracersdk.cores.AdPOPcornTracer2;
import com.igaworks.adpopcorn.org.openudid.OpenUDID_manager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ADBrixManager {

	private static String TAG = "ADBrixManager";

	/**
	 * Set by startSession. While null, events are dropped with a log and demographics are buffered
	 * in memory.
	 */
	private static Context appContext;
	/**
	 * Cached by createTracerInstance. Once it is non-null it is reused, and only its context is
	 * updated.
	 */
	private static ADBrixTracer tracerInstance = null;
	//meta-data - start
	private static String appkey = "";
	/**
	 * Like appkey, these are filled from manifest meta-data when the tracer is first created, and
	 * startSession copies them into parameter.
	 */
	private static String hashkey = "";
	private static String marketInfo = "";
	private static boolean security_enable = false;
	private static boolean test_server_enable = false;
	//meta-data - end
	private static List<String> localDemographicInfo;
	
	/**
	 * Start time of the current logical session. It is reset only when a new session begins, so a
	 * continued session keeps its original start.
	 */
	private static long startSession = 0;
	private static long endSession = 0;
	/**
	 * Time of the end that brought the nesting depth to zero. Zero means there is no pending end,
	 * so the next outermost start is treated as a first start.
	 */
	private static long endTimer = 0;
	/**
	 * Duration written as the param of the session-end record. startSession matches it against
	 * stored text to recognise that record.
	 */
	private static long endSessionParam = 0;
	
	/**
	 * A gap of up to 60000 ms between an end and the next start continues the same session.
	 */
	private static long ContinueSessionMillis = 1000 * 60; 
	
	/**
	 * Set for a new session, and it bumps the app launch count.
	 */
	private static boolean shouldSendCompleteCall = false; //Complete Call을 보낼 필요가 있냐?
	
	private static ATRequestParameter parameter;
	
	/**
	 * Count of startSession calls not yet matched by endSession. It is incremented only when
	 * enableDetailAdbrix is true, so otherwise every start is handled as the outermost.
	 */
	private static int session_stack_count = 0;

	private static boolean enableDetailAdbrix = false;

	/**
	 * The last recorded event, written into the next record as prev_group and prev_activity. It is
	 * cleared when a new session starts.
	 */
	private static String prev_activity = "";
	private static String prev_group = "";
	
	public class Gender {

		/**
		 * Passed to setGender, which stores them as decimal strings, so MALE is stored as "2".
		 */
		public static final int FEMALE = 1;

		public static final int MALE = 2;
	}
	
	/**
	 * Each setter stores a key/value record through save_demographic, the same path with or
	 * without a context.
	 */
	public static void setAge(int age) {
		save_demographic( "age", Integer.toString(age));
	}
	
	public static void setGender(int gender) {
		save_demographic( "gender", Integer.toString(gender));
	}

	public static void setUserId(String userId){
		save_demographic( "userId", userId);
	}

	public static void setDemographic(String key, String value){
		save_demographic( key, value);
	}
	
	/**
	 * Tags the tracer with an activity id and reinitialises the custom icon. No record is stored.
	 */
	private static void activity(String activityId, Context context) {
		AdPOPcornTracer2 trackerInstance = createTracerInstance(context);
		trackerInstance.setActivityId(activityId);
		trackerInstance.initCustomIcon();
	}

	/**
	 * Appends one event record to the activityForTracking store. A session start is also sent at
	 * once.
	 */
	private static void activity(String group, String activityName, String param, Context context) {

		Log.d(TAG, "activity() API >> group : " + group + " activityName : " + activityName);

		// Events before the first startSession are discarded, not queued, unlike demographics.
		if(appContext == null) {
			Log.e("IGAW_QA", "ADBrixManager > application context error, please check context value. startSession() should be called at least once.");
			return;
		}

		ADBrixTracer tracerInstance = createTracerInstance(appContext);

		Date date = Calendar.getInstance().getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);
		// Local time as 14 digits, yyyyMMddHHmmss.
		String N_time = sdf.format(date);

		Log.d("IGAW_QA", "ADBrixManager > called activity() : prev_activity :" + prev_activity + " prev_group : " + prev_group);
		Log.d("IGAW_QA", "ADBrixManager > called activity() : activity :" + activityName + " param : " + param + " created_at : " + N_time);

		// Builds the body of a JSON object without its enclosing braces. A null param becomes an
		// empty string.
		String jsonActivity = "";

		if (param != null) {
			jsonActivity += "\"prev_group\":" + "\"" + prev_group + "\"" + "," + "\"prev_activity\":" + "\"" + prev_activity + "\"," + "\"group\":" + "\"" + group + "\"" + "," + "\"activity\":" + "\"" + activityName + "\"" + ","
					+ "\"param\":" + "\"" + param + "\"" + "," + "\"created_at\":" + "\"" + N_time + "\"";

		}else{

			jsonActivity += "\"prev_group\":" + "\"" + prev_group + "\"" + "," + "\"prev_activity\":" + "\"" + prev_activity + "\"," + "\"group\":" + "\"" + group + "\"" + "," + "\"activity\":" + "\"" + activityName + "\"" + ","
					+ "\"param\":" + "\"" + "\"" + "," + "\"created_at\":" + "\"" + N_time + "\"";
		}

		SharedPreferences storage = context.getSharedPreferences("activityForTracking", Context.MODE_PRIVATE);
		Editor ed = storage.edit();
		// The whole record is used as both key and value, so identical records, such as the same
		// event twice in one second, collapse into one entry.
		ed.putString(jsonActivity, jsonActivity);
		ed.commit();

		// A session start also goes out immediately through the referrer call, and it still stays
		// stored for the next batch.
		if(group.equals("session") && activityName.equals("start")) {
			ArrayList<String> paramArray = new ArrayList<String>();
			paramArray.add(jsonActivity);
			tracerInstance.referrerCallForADBrix(parameter, appContext, paramArray);
		}

		// A session-end record never becomes the previous event, so the chain keeps pointing at
		// the last real activity.
		if(!(group.equals("session") && activityName.equals("end"))) {
			prev_activity = activityName;
			prev_group = group;
		}
	}
	
	/**
	 * Wraps the pair in a JSON object and stores it with the whole string as key, so repeating the
	 * same pair adds nothing new.
	 */
	private static void save_demographic( String demoKey, String demoValue ) {
				
		Log.d("IGAW_QA", "ADBrixManager > save_demographic() >> key " + demoKey + " value : " + demoValue);
		
		String jsonDemoKeyValues = "";
		
		jsonDemoKeyValues +="{";
		jsonDemoKeyValues += "\"demo_key\":"+"\""+demoKey+"\""+ ",";
		jsonDemoKeyValues += "\"demo_value\":"+"\""+demoValue+"\"";
		jsonDemoKeyValues +="}";
		
		if(appContext == null) {
			// Without a context the record waits in localDemographicInfo, and endSession later
			// copies it into preferences.
			if(localDemographicInfo == null) localDemographicInfo = new ArrayList<String>();
			localDemographicInfo.add(jsonDemoKeyValues);
		}else {
			SharedPreferences storage = appContext.getSharedPreferences("demoForTracking", Context.MODE_PRIVATE);
			Editor ed = storage.edit();
			ed.putString(jsonDemoKeyValues,jsonDemoKeyValues);
			ed.commit();
		}
	}

	/**
	 * Decides whether this start begins a new session or continues one, flushes stored records,
	 * and for a new session records a start event.
	 */
	public static void startSession(Context context){
		appContext = context;
		tracerInstance = createTracerInstance(appContext);

		Log.d("IGAW_QA", "ADBrixManager > startSession() : statck_count :" + session_stack_count);

		boolean sendbackup_execute = true;
		// parameter is refreshed on every call from the shared request parameter and the meta-data
		// values.
		parameter = ATRequestParameter.getATRequestParameter(appContext);
		parameter.setAppKey(appkey);
		parameter.setMc(appkey);
		parameter.setActivityName("start");
		parameter.setMarketPlace(marketInfo);
		parameter.setSecurity_enable(security_enable);
		parameter.setHashkey(hashkey);

		tracerInstance.initCustomIcon();
		
		// Guard against starts without matching ends. At a depth of 4, the depth and pending end
		// are reset, so this call is handled as a first start.
		if(session_stack_count >= 4) {
			Log.e(TAG, "The startSession API is called continuously without endSession API. Please make sure that the startSession and endSession API is called as a pair of an activity unit");
			Log.e("IGAW_QA", "ADBrixManager > startSession() : The startSession API is called continuously without endSession API. Please make sure that the startSession and endSession API is called as a pair of an activity unit");
			session_stack_count = 0;
			endTimer = 0;
		}


		// For an outermost start, an end at 100000 and a start at 170000 leave a gap of 70000,
		// which starts a new session. A gap of 30000 continues the old one, and no start record is
		// made.
		if(session_stack_count == 0) {
			//이전에 세션 호출이 있었다면
			if(endTimer > 0) {
				//현재 시간 - 종료된 시간이 1분이 넘었다면
				if((System.currentTimeMillis() - endTimer) > ContinueSessionMillis) {
					shouldSendCompleteCall = true;
					sendbackup_execute = false;
					startSession = System.currentTimeMillis();
				}else {
					sendbackup_execute = true;
					shouldSendCompleteCall = false;
					
					//★★★★ 세션을 이어서 나간다 ★★★★
				}
			}else {
				//최초 시작
				shouldSendCompleteCall = true;
				sendbackup_execute = false;
				startSession = System.currentTimeMillis();
			}
		}else {
			
			// A nested start always continues the current session.
			sendbackup_execute = true;
			shouldSendCompleteCall = false;
			
			//★★★★ 여전히 세션 이어서 나간다 ★★★★
		}

		if(shouldSendCompleteCall) {
			parameter.increaseAppLaunchCount();
		}

		// Sends all stored records as one batch. The clear that follows also deletes any record
		// skipped by the loop.
		SharedPreferences temp = appContext.getSharedPreferences("activityForTracking", Context.MODE_PRIVATE);
		Collection<?> locals = temp.getAll().values();
		if(locals.size() != 0) {
			Iterator<?> iter = locals.iterator();
			ArrayList<String> activity = new ArrayList<String>();

			while (iter.hasNext()) {
				String tempValue = (String)iter.next();
				//히스토리 카운트가 0일때
				if(session_stack_count == 0 && sendbackup_execute) {
					//끝났던 session인 라인을 내 보냈다면
					if(tempValue.contains("\"group\":\"session\",\"activity\":\"end\",\"param\":\""+endSessionParam+"\"")) {
						Log.d("IGAW_QA", "ADBrixManager > startSession : keep session!!!");
						//보류
					}else {
						//이외인 것들은 미리 보내둔다.
						activity.add(tempValue);
					}
				}else {
					activity.add(tempValue);
					// In every other case each record is sent, and the stored end duration is
					// forgotten.
					endSessionParam = 0;
				}	
			}
			Editor ed = temp.edit();
			ed.clear();
			ed.commit();
			if(activity.size()>0)
				tracerInstance.trackingForADBrix(parameter, appContext, activity); 
		}

		// A new session resets the chain and records session/start, which activity also sends at
		// once.
		if(sendbackup_execute == false) {
			prev_activity = "";
			prev_group = "";
			activity("session", "start", null, appContext);
		}

		// Clearing endTimer keeps a later start from measuring its gap against an end that was
		// already handled.
		endTimer = 0;
		if(enableDetailAdbrix) session_stack_count++;
	}

	/**
	 * Closes one level of nesting, flushes stored records, and writes buffered demographics. On
	 * the outermost level it also records a session-end event.
	 */
	public static void endSession(){

		Log.d(TAG, "endSession : statck_count : " + session_stack_count);

		if(appContext == null) {
			Log.e("IGAW_QA", "ADBrixManager > application context error, please check context value. startSession() should be called at least once.");
			return;
		}

		ADBrixTracer tracerInstance = createTracerInstance(appContext);
		endSession = System.currentTimeMillis();

		// The depth never goes below zero. While enableDetailAdbrix is false, nothing increments
		// it.
		if(session_stack_count > 0) session_stack_count--;
		
		// Only the outermost end records times. A start at 10000 and an end at 70000 give
		// endSessionParam 60000. An inner end zeroes endTimer instead.
		if(session_stack_count == 0) {
			endTimer = endSession;
			endSessionParam = endSession - startSession;
		}else {
			endTimer = 0;
		}

		if(session_stack_count == 0) {
			SharedPreferences temp = appContext.getSharedPreferences("activityForTracking", Context.MODE_PRIVATE);
			Collection<?> locals = temp.getAll().values();
			if(locals.size() != 0) {
				Iterator<?> iter = locals.iterator();
				ArrayList<String> activity = new ArrayList<String>();

				while(iter.hasNext()) {
					String temp_value = (String)iter.next();
					Log.d("IGAW_QA", "ADBrixManager > endSession >> send activity : " + temp_value);
					activity.add(temp_value);
				}
				Editor ed = temp.edit();
				ed.clear();
				ed.commit();
				if(activity != null && activity.size() >0) {
					tracerInstance.trackingForADBrix(parameter, appContext, activity);
				}
			}
		}
		
		SharedPreferences storage = appContext.getSharedPreferences("demoForTracking", Context.MODE_PRIVATE);

		// Buffered demographics are written before the store is read, so the demographic call
		// includes them.
		if(localDemographicInfo != null && localDemographicInfo.size() > 0) {
			Editor ed = storage.edit();

			for(int loop = 0; loop < localDemographicInfo.size(); loop++) {
				String temp = localDemographicInfo.get(loop);
				ed.putString(temp, temp);
			}
			ed.commit();
			localDemographicInfo.clear();
		}

		Collection<?> locals = storage.getAll().values();
		// The demographic call runs whenever any demographic record is stored. This method does
		// not clear that store.
		if(locals.size() != 0) tracerInstance.demographicCallForADBrix(parameter, appContext); 
		
		if(session_stack_count == 0) {
			// The end record is written after the flush, so it stays stored until the next
			// startSession sends it or drops it.
			activity("session", "end", Long.toString(endSessionParam), appContext);
		}
	}
	
	public static void firstTimeExperience(String activityName) {
		activity("fte", activityName, null, appContext);
	}
	
	public static void firstTimeExperience(String activityName, String param) {
		activity("fte", activityName, param, appContext);
	}
	
	public static void retention(String param) {
		activity("ret", param, null, appContext);
	}

	/**
	 * With two arguments, the first becomes the record's activity and the second its param.
	 */
	public static void retention(String param, String activityName) {
		activity("ret", param, activityName, appContext);
	}

	public static void viral(String viralParam) {
		activity("viral", viralParam, null, appContext);
	}

	public static void viral(String viralParam, String activityName) {
		activity("viral", viralParam, activityName, appContext);
	}

	public static void custom( String activityName ) {
		activity("custom", activityName, null, appContext);
	}

	public static void custom(String group, String activityName) {
		activity(group, activityName, null, appContext);
	}

	/**
	 * As with retention and viral, the second argument becomes the activity and the third the
	 * param.
	 */
	public static void custom(String group, String param, String activityName) {
		activity(group, param, activityName, appContext);
	}

	public static void error(String errorParam, Exception exception) {
		// The exception message becomes the param. A null message is stored as an empty param.
		activity("error", errorParam, exception.getMessage(), appContext);
	}

	public static void error(String errorParam, String activityName) {
		activity("error", errorParam, activityName, appContext);
	}

	public static void buy(String buyParam){
		activity("buy", buyParam, null, appContext);
	}

	public static void buy(String buyParam, String activityName) {
		activity("buy", buyParam, activityName, appContext);
	}

	private static void init(Context context){

		Log.d("TracerLauncher", "init");

		//1. tracer객체는 초기화 하고
		tracerInstance = createTracerInstance(context);
		// Builds a new request parameter instead of the shared one that startSession fetches, and
		// fills it with the same meta-data values.
		parameter = new ATRequestParameter(context);

		parameter.setAppKey(appkey);
		parameter.setMc(appkey);
		parameter.setActivityName("start");
		parameter.setMarketPlace(marketInfo);
		parameter.setSecurity_enable(security_enable);
		parameter.setHashkey(hashkey);
	}

	/**
	 * Returns the cached tracer, or on first use reads the manifest meta-data, builds the tracer,
	 * syncs the OpenUDID, and resets the nesting depth.
	 */
	private static ADBrixTracer createTracerInstance(Context context)
	{
		if(tracerInstance != null)
		{
			tracerInstance.setContext(context);
			return tracerInstance;
		}

		try
		{
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

			// Key sets are checked in order. adPOPcorn_enable_adbrix_tracking wins and supplies
			// the detail flag. adPOPcorn_media_key alone disables detail tracking. Otherwise the
			// tracer_ or adbrix_ keys are used with detail tracking on.
			if(ai.metaData.containsKey("adPOPcorn_enable_adbrix_tracking")) {
				appkey = (String)ai.metaData.get("adPOPcorn_media_key");
				hashkey = (String)ai.metaData.get("adPOPcorn_hash_key");
				marketInfo = (String)ai.metaData.get("adPOPcorn_market_info");
				enableDetailAdbrix = (Boolean) ai.metaData.get("adPOPcorn_enable_adbrix_tracking");
				Log.d("IGAW_QA", "ADBrixManager > 1. ADPOPCORN meta-data used in sdk instead of adbrix meta-data.");
			}else if(ai.metaData.containsKey("adPOPcorn_media_key")) {
				appkey = (String)ai.metaData.get("adPOPcorn_media_key");
				hashkey = (String)ai.metaData.get("adPOPcorn_hash_key");
				marketInfo = (String)ai.metaData.get("adPOPcorn_market_info");
				enableDetailAdbrix = false;
				Log.e("IGAW_QA", "ADBrixManager > 2. ADPOPCORN meta-data used in sdk instead of adbrix meta-data.");
			}
			else {
				// Within this branch, each tracer_ key takes precedence over its adbrix_
				// counterpart. A value missing under both names keeps its previous value.
				if(ai.metaData.containsKey("tracer_app_key")) appkey = String.valueOf( ai.metaData.get("tracer_app_key"));
				else if(ai.metaData.containsKey("adbrix_app_key")) appkey = String.valueOf( ai.metaData.get("adbrix_app_key"));

				if(ai.metaData.containsKey("tracer_hash_key")) hashkey = String.valueOf( ai.metaData.get("tracer_hash_key"));
				else if(ai.metaData.containsKey("adbrix_hash_key")) hashkey = String.valueOf( ai.metaData.get("adbrix_hash_key"));

				if(ai.metaData.containsKey("tracer_market_info")) marketInfo = String.valueOf( ai.metaData.get("tracer_market_info"));
				else if(ai.metaData.containsKey("adbrix_market_info")) marketInfo = String.valueOf( ai.metaData.get("adbrix_market_info"));

				enableDetailAdbrix = true;
				Log.e("IGAW_QA", "ADBrixManager > 3. ADBRIX meta-data used in sdk.");
			}

			if(ai.metaData.containsKey("tracer_high_security")) {
				security_enable = (Boolean)ai.metaData.get("tracer_high_security");
			}else {
				security_enable = false;
			}

			if(ai.metaData.containsKey("use_test_server")) {
				test_server_enable = (Boolean)ai.metaData.get("use_test_server");

				// Using the test server always turns high security off, even if
				// tracer_high_security is true.
				if(test_server_enable) security_enable = false;
			}else {
				test_server_enable = false;
			}

			tracerInstance = new ADBrixTracer(appkey,hashkey,marketInfo,security_enable,test_server_enable,context);

			OpenUDID_manager.sync(context);

			// A new tracer starts with no open sessions.
			session_stack_count = 0;

			Log.d("IGAW_QA", "ADBrixManager > version : " + ATUpdateLog.VERSION);
			Log.d("IGAW_QA", "ADBrixManager > appkey : " + appkey);
			Log.d("IGAW_QA", "ADBrixManager > marketInfo : " + marketInfo);
			Log.d("IGAW_QA", "ADBrixManager > enableDetailAdbrix : " + enableDetailAdbrix);

			return tracerInstance;


		}
		catch (Exception e)
		{
			// Any failure, such as a manifest with no meta-data bundle, reaches the caller as an
			// unchecked exception.
			throw new RuntimeException(e);
		}
	}
}
