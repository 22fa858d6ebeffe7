/*
 * Holds the engine's Android-side state in static fields and passes the host activity's lifecycle
 * on to the GL view, the sound manager and the native engine. A host must store itself in
 * _myActivity before calling onCreate, because onCreate builds the GL surface and the hidden input
 * view from it and looks up the sensors. onStart registers the sensors and the call-state
 * listener, and onStop removes them. onPause and onResume pass the pause or resume on to sound,
 * the native side and the GL view. Purchase progress lives in paidStep and bPaid: onPgOpen resets
 * it, setPaidResult records an outcome, and getPurchaseResult reads it and clears the step.
 */
package com.syranor.EngineV4s;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.util.Iterator;
import java.util.List;

import com.syranor.EngineV4s.utils.GaGLSurfaceView;
import com.syranor.EngineV4s.utils.GaIME;
import com.syranor.EngineV4s.utils.GaSoundManager;
import com.syranor.EngineV4s.utils.GaUtil;
import com.syranor.EngineV4s.utils.GaWebView;
import com.stericson.RootTools.RootTools;

/**
 * The same instance is registered with SensorManager in onStart and unregistered in onStop, so a
 * host should keep one GaApp for the whole activity.
 */
public class GaApp implements SensorEventListener {

	protected static final String TAG_BILLING = "ANB BILLING";
	
	/**
	 * These values are kept in paidStep; STATE_RESULT is also the starting value of the code
	 * returned by getPurchaseResult.
	 */
	static final int STATE_NONE = 0;
	static final int STATE_WAIT = 1;
	static final int STATE_RESULT = 2;
		
	private static String TAG = "GaApp";
	
	/**
	 * Every UI, service and resource call in this class goes through this field, so it must be set
	 * before onCreate and before any other method that uses it.
	 */
	public static Activity _myActivity = null;
	public static boolean vibration = true;
	public static boolean checkARM = false;		
	/**
	 * When true, onStart calls CheckRooted, so the check runs again each time the activity becomes
	 * visible.
	 */
	public static boolean checkRooting = false;
	/**
	 * Read only in onCreate, so changing it later does not change the current window's flag.
	 */
	public static boolean keepScreenOn = true;
	public static boolean debug = false;
	
	public static String AID="";
	
	public static String BP_IP = "";
	public static int BP_Port = 0;
	
	public static boolean addShortcut = true;
		
	/**
	 * Created in onCreate; onPause, onResume, onDestroy and runOnGLThread dereference it, so they
	 * must not run before onCreate.
	 */
	public static GaGLSurfaceView mGLView = null;
	public static GaIME mImeEditText = null;
	public static int mMarketType = 0;
	/** The display's density, by which the engine's sizes are scaled to pixels. */
	public static float displayDensityRatio = 1.0f;
	
	/**
	 * Filled by onPgOpen. setPaidResult clears every one of these except URI.
	 */
	protected static String PID = "";				// 비즈머니 충전
	protected static String DESC = "";
	protected static String TID = "";
	public static String DATA = "";
	protected static String URI = "";
	/**
	 * Holds one of the STATE_ values and is read raw by updatePurchaseResult.
	 */
	static int paidStep = 0;
	static boolean bPaid = false;
	
	// ---- 센서값 처리
	private static SensorManager sensorManager;
	private static Sensor accelerometerSensor;
	private static Sensor orientationSensor;

	public static Uri mIntentUri = null;
	public static String OMGID = "";
	public static boolean isLogin = false;
	public static boolean isLogout = false;

	// --- 전화 인터럽트 청취자
	private PhoneStateListener mPhoneStateListener = null;

	public void CheckHProcess() {
		if (debug) Log.i(TAG, " =================== CheckHProcess ===================");
		ActivityManager am = (ActivityManager) _myActivity.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> procList = am.getRunningAppProcesses();
		Iterator<RunningAppProcessInfo> i = procList.iterator();
		while (i.hasNext()) {
			ActivityManager.RunningAppProcessInfo pr = i.next();
			if (debug) Log.i(TAG, pr.processName);
			// A case-insensitive match on "gamecih" anywhere in the process name; the dialog opens
			// once for each matching process, so two matches open it twice.
			if (pr.processName.matches("(?i).*gamecih.*")){
				GaUtil.openDialog(_myActivity.getApplicationContext().getString(R.string.guard_process_alarm_title),
						_myActivity.getApplicationContext().getString(R.string.guard_process__detect_malware), true);
			}
		}
	}

	/**
	 * Runs on every onStart while checkRooting is set.
	 */
	public void CheckRooted() {
		RootTools.debugMode = false;
		// Either condition is enough to open the dialog: a root binary is found, or root access
		// has been granted.
		if (RootTools.isRootAvailable() || RootTools.isAccessGiven()) {
			GaUtil.openDialog(_myActivity.getApplicationContext().getString(R.string.guard_process_alarm_title),
					_myActivity.getApplicationContext().getString(R.string.guard_process__detect_rooing) , true);
		}
	}
	
	
	// 바로가기 추가
	public void addShortcut(Activity act)
	{
		SharedPreferences sp = act.getSharedPreferences("PrefName", Activity.MODE_PRIVATE);
		// The flag is stored in private preferences, so it survives restarts; once it is set, the
		// shortcut broadcast is never sent again.
		if(sp.getBoolean("installed_shortcut", false) == false){
			// 최초 실행시에만 바로가기 추가
			String appTitle = act.getString(act.getApplicationInfo().labelRes);
			String packageName = act.getPackageName();
			Intent shortcutIntent = act.getPackageManager().getLaunchIntentForPackage(packageName);
	
			Intent intent = new Intent();
			intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
			intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appTitle);
			intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(act.getApplicationContext(), act.getApplicationInfo().icon));
	
			// Launcher install-shortcut broadcast; the "duplicate" extra set to false asks the
			// launcher not to add a second copy.
			intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
			intent.putExtra("duplicate", false);		// 중복 생성 방지
			act.getApplicationContext().sendBroadcast(intent);
			
			// 실행했음을 기록
			SharedPreferences.Editor edit = sp.edit();
			edit.putBoolean("installed_shortcut", true);
			// commit writes synchronously, so the flag is stored before the method returns.
			edit.commit();
	   }
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Handles the back key in priority order: an open web view popup is closed first; otherwise
	 * the native engine gets the key if GaUtil asks for the callback; otherwise the close popup is
	 * shown.
	 */
	public void onBackPressed() {
		if(GaWebView.webView != null)
		{
			GaWebView.closeWebViewPopup();
		}
		else
		{
			if(GaUtil._callbackBackPressed)
			{
				GaJNI.nativeOnBackPressed();
			}
			else
			{
				GaUtil.openClosePopup();
			}
		}	
	}

	public void onCreate(Bundle savedInstanceState) {
		if(debug) Log.i(TAG, " ###########################################################");
		if(debug) Log.i(TAG, " ====================== GaApp Start =======================");
		if(debug) Log.i(TAG, " ###########################################################");
		
		mGLView = new GaGLSurfaceView(_myActivity.getApplicationContext());
		
		mImeEditText = new GaIME(_myActivity);

		displayDensityRatio = _myActivity.getResources().getDisplayMetrics().density;
		
		// The input view gets a 1x1 pixel size. setContentView must come before addContentView,
		// because addContentView adds on top of the content that is already set.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(1, 1);
		
		_myActivity.setContentView(mGLView);

		_myActivity.addContentView(mImeEditText, lp);

		// 키보드를 항상 숨긴 상태로 시작
		_myActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// 화면 꺼지지 않도록 
		if (keepScreenOn) _myActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// 센서값 처리 등록 설정
		sensorManager = (SensorManager) _myActivity.getSystemService(Context.SENSOR_SERVICE);
		// getDefaultSensor returns null on devices that lack that sensor, which is why onStart
		// checks each sensor before registering it.
		accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);		
				
		// permitAll turns off every thread-policy check on this thread, so disk or network work on
		// the main thread is not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);	
		
		if(addShortcut) addShortcut(_myActivity);
	}

	public boolean onCreateOptionMenu(Menu menu) {
		if (debug) Log.i(TAG, "===========onCreateOptionMenu()==========");

		return true;
	}

	/**
	 * Order matters: the background work, the sounds and the native engine are released first,
	 * because killing the process at the end stops anything after it.
	 */
	public void onDestroy() {
		if (debug) Log.i(TAG, "===========onDestroy()==========");

		// 백그라운드 서비스종료
		mGLView.stopBackground();
		
		// 사운드 자원 해제
		GaSoundManager.getInstance().cleanup();
		
		// JNI 자원 해제
		GaJNI.nativeDone();
		
		// 프로세스 강제 종료
		android.os.Process.killProcess(android.os.Process.myPid()); 
	}

	public void onPause() {
		if (debug) Log.i(TAG, "===========onPause()==========");

		// 사운드 처리
		GaSoundManager.getInstance().pause();

		// Sound is paused first, then the native engine, and the GL view last; onResume runs the
		// same steps in reverse order.
		GaJNI.nativePause();		
		mGLView.onPause();
	}

	public void onPgClose() {		
	}

	/**
	 * Stores the request and sets the step to STATE_NONE. bPaid keeps any earlier value, which
	 * getPurchaseResult still reads.
	 */
	public void onPgOpen(String pid, String text, String tid, String json,  String uri) {
		if (debug) Log.i(TAG_BILLING, " onPgOpen " + "aid:" + AID + ", pid : " + pid +  ", text : " + text + ", tid : " + tid + ", json : " + json + ", uri : " + uri);
				
		PID = pid;
		DESC = text;
		TID = tid;
		DATA = json;
		URI = uri;

		paidStep = STATE_NONE;
	}

	public void onResume() {
		if (debug) Log.i(TAG, "===========onResume()==========");

		mGLView.onResume();
		
		// 사운드 처리
		GaSoundManager.getInstance().resume();
						
		GaJNI.nativeResume();
	}

	public void onSaveInstanceState(Bundle outState) {		
	}

	public void onSensorChanged(SensorEvent event) {
		// 가속도
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// Each acceleration axis is scaled by 0.8 before it is passed on; for example, 9.81 on
			// an axis reaches native code as 7.848. Orientation values below are passed unscaled.
			GaJNI.nativeUpdateAccelerometer(0.8f * event.values[0], 0.8f * event.values[1], 0.8f * event.values[2]);
		} 
		// 방향
		else if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
			GaJNI.nativeUpdateOrientation(event.values[0], event.values[1], event.values[2]);
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// Do nothing.
	}

	public void onStart() {
		if (debug) Log.i(TAG, "===========onStart()==========");
		
		// 센서값 처리
		if (accelerometerSensor != null)
			sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_GAME);
		// Both sensors use SENSOR_DELAY_GAME, and a missing sensor is skipped.
		if (orientationSensor != null)
			sensorManager.registerListener(this, orientationSensor, SensorManager.SENSOR_DELAY_GAME);
		
		// Rooting 정보 판단
		if(checkRooting) CheckRooted();
		
		// 전화 수신 감지 리스너 활성화
		startCallingListener();
	}

	/**
	 * The null check covers an onStop that comes before onCreate has set sensorManager;
	 * unregisterListener(this) removes both sensors at once.
	 */
	public void onStop() {
		if (debug) Log.i(TAG, "===========onStop()==========");

		// 더이상 리스너를 필요로 하지 않는다
		endCallingListener();

		// 센서값처리
		if (sensorManager != null) sensorManager.unregisterListener(this);		
	}
	
	public void runOnGLThread(Runnable render_event) {
		// queueEvent runs the runnable later on the GL rendering thread, not on the caller's
		// thread.
		mGLView.queueEvent(render_event);			
	}

	/**
	 * Records the outcome and moves the step to STATE_RESULT so that getPurchaseResult reports it;
	 * URI is left as it was.
	 */
	public void setPaidResult(boolean isPaid) {
		if (isPaid) {
			bPaid = true;
		} else {
			bPaid = false;
		}
		paidStep = STATE_RESULT;
		PID = "";
		DESC = "";
		TID = "";
		DATA = "";
	}

	// 전화 인터럽트 처리를 위한 리스너 생성 함수
	public void startCallingListener()
	{
		// A new listener is built on each start. When the phone rings, the movie is stopped unless
		// GaUtil reports it as already stopped.
		mPhoneStateListener = new PhoneStateListener() {
			public void onCallStateChanged(int state, String number) {
				switch (state) {
					case TelephonyManager.CALL_STATE_RINGING:
						if(!GaUtil.isStopMovie()) GaUtil.stopMovie();
						break;
				}
				super.onCallStateChanged(state, number);
			}
		};
		
		// 전화 상태 감지 시작
		TelephonyManager manager = (TelephonyManager) _myActivity.getSystemService(Context.TELEPHONY_SERVICE);		
		if (manager != null) manager.listen(mPhoneStateListener,PhoneStateListener.LISTEN_CALL_STATE);		
	}
	
	/**
	 * Detaches the listener that was last created by setting LISTEN_NONE; the field keeps its
	 * reference.
	 */
	public void endCallingListener()
	{
		// 전화 상태 감지 종료
		if (mPhoneStateListener != null)
		{
			TelephonyManager manager = (TelephonyManager) _myActivity.getSystemService(Context.TELEPHONY_SERVICE);		
			if (manager != null)
				manager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
	}

	public int getPurchaseResult() {
		// Trace: step STATE_RESULT with bPaid false returns 2, with bPaid true it returns 0; step
		// STATE_NONE or STATE_WAIT returns 1, or 0 if bPaid is true. In each of these cases the
		// step is reset to STATE_NONE, while bPaid is left unchanged. Any other step value returns
		// 2 and leaves the step as it is.
		int result = STATE_RESULT;
		switch (paidStep) {
			case STATE_NONE:
			case STATE_WAIT:
				result = 1;
				// 다음 case로 이어짐
			case STATE_RESULT:
				paidStep = STATE_NONE;
				if (bPaid) {
					result = 0;
				}
				break;
		}
		
		return result;
	}

	public int updatePurchaseResult() {
		// Returns the raw step without changing it, unlike getPurchaseResult.
		return paidStep;
	}
}
