/*
 * Activity that hosts the engine: each lifecycle callback first runs the matching method of one
 * shared GaApp and then the framework's. Static purchase methods forward to that same instance.
 */
package com.syranor.EngineV4s;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class GaApp_cn extends Activity {

	static final String TAG = "GaApp_cn";
	protected static GaApp_cn activity;

	/**
	 * One static GaApp is shared by every activity instance and by the static purchase methods.
	 */
	protected static GaApp app = new GaApp();
	protected boolean _logOn = false;

	// 비즈머니 충전 요청
	public static int getPurchaseResult() {
		return app.getPurchaseResult();
	}

	// 비즈머니 충전 요청(종료)
	public static void onPgClose() {
	}
	
	// 비즈머니 충전 요청
	public static void onPgOpen(String pid, String text, String tid, String json,  String uri) {
		Log.d(TAG, "GaApp_Google_V3 onPgOpen");

		Log.d(TAG, "GaApp onPgOpen");

		// app.onPgOpen resets the step to STATE_NONE. The two lines after it then set STATE_RESULT
		// with bPaid false, so the next getPurchaseResult returns 2 and resets the step.
		app.onPgOpen(pid, text, tid, json, uri);

		GaApp.paidStep = GaApp.STATE_RESULT;
		GaApp.bPaid = false;

		Log.d(TAG, "GaApp.paidStep = " + GaApp.paidStep);
	}

	// 정기결제 복구
	private void restoreTransactions() {
		if(GaApp.debug) Log.d(TAG, "restoreTransactions");
	}

	// 비즈머니 충전 요청
	public static int updatePurchaseResult() {
		return app.updatePurchaseResult();
	}

	// 구매진행 요청
	private static void updateTransactions() {
		if (GaApp.debug) Log.i(TAG, "updateTransactions() -------------- ");
	}

	// ----------------- 시스템 --------------------

	public void onBackPressed() {				
		app.onBackPressed();
	}

	public void onCreate(Bundle savedInstanceState) {			
		activity = this;
		// Must come before app.onCreate, which builds its views from _myActivity.
		GaApp._myActivity = this;
		// GaJNI.getMarketType reads this value back.
		GaApp.mMarketType = 101;		
		
		app.onCreate(savedInstanceState);
		super.onCreate(savedInstanceState);		
	}

	public void onDestroy() {					
		app.onDestroy();
		super.onDestroy();
	}
	
	protected void onPause() {				
		app.onPause();		
		super.onPause();
	}

	protected void onResume() {				
		app.onResume();
		super.onResume();
	}

	public void onStart() {		
		app.onStart();
		super.onStart();
	}

	public void onStop() {		
		app.onStop();
		super.onStop();
	}
	
	// 쓰레드에서 우회하기
	public void runOnGLThread(Runnable runnable) {
		app.runOnGLThread(runnable);
	}

}
