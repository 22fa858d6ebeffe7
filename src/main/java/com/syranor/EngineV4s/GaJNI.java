/*
 * Declares the native engine's entry points, plus static methods that forward to Java helpers:
 * sound through GaSoundManager, networking through GaHTTP, web views through GaWebView, text input
 * through the GaIME held in GaApp, and dialogs, vibration and memory figures through GaUtil. The
 * class keeps only a few public static fields of its own. The IME and dialog methods dereference
 * GaApp statics, so they need GaApp._myActivity to be set and GaApp.onCreate to have run first.
 */
package com.syranor.EngineV4s;

import android.util.Log;

import com.syranor.EngineV4s.utils.GaGLSurfaceView;
import com.syranor.EngineV4s.utils.GaHTTP;
import com.syranor.EngineV4s.utils.GaSoundManager;
import com.syranor.EngineV4s.utils.GaUtil;
import com.syranor.EngineV4s.utils.GaWebView;

public class GaJNI  {

	public static String TAG = "GaJNI";

	// --------------- 네이티브 엔진 실행코드
	public static native void nativeInit(String aid, String assets_path, String package_path, String kakaogroup_path, String timezone_name, String timezone_code, int market_type, int view_width,  int view_height);
	public static native int nativeRender(boolean background);
	public static native void nativeTouch(int process, int cnt, float x, float y);
	public static native void nativePause();
	public static native void nativeResume();
	public static native void nativeResize(int width, int height, int type);
	public static native void nativeOnBackPressed();
	public static native void nativeDone();
	
	public static native void nativeUpdateAccelerometer(float x, float y, float z);
	public static native void nativeUpdateOrientation(float x, float y, float z);
	
	public static native void nativeLog(byte buffer[]);	
	
	// --------------- 배경 실행코드
	public static native boolean isBackgroundRun();
	public static native int getBackgroundRunTimeout();
	public static native int getBackgroundRunFrameRate();
		
	// --------------- 푸시 실행코드
	public static native boolean nativePushCB(String json);
			
	// --------------- 웹뷰 실행코드
	public static native void nativeWebviewCommandCB(byte[] data);
	
	// --------------- 인증 실행코드
	public static native String  nativegetAppInfo(String aid);
	public static native String  nativegetDUID(String aid);
	public static native String  nativegetWord();
	
	// --------------- 과금 실행코드
	public static boolean isSendBox = false;

	// ----------------- 데이터 생성 -------------------

	public static native void nativeSetKakaoToken(String data1, String data2);  
	public static native void nativeKakaoCB(String arg);  
	public static String TradeNo = "";
	public static String ProductID = "";


	public static boolean initFacebook() {
		return false;
	}	

	public static void enableGCM(boolean enable) {
		Log.d(TAG, "enableGCM - called");
	}

	public static void startGCM(String id, String ghost, String boss, String user) {
		Log.d(TAG, "startGCM - called");
	}

	public static void loginKakao() {
	}

	public static void logoutKakao() {
		
	}

	public static void unregisterKakao()
	{
		
	}
	
	public static void getKakaoLocaluser()
	{
		
	}

	public static void getKakaoFriends()
	{
		
	}

	public static void requestFriend(String kakaoid, String valueName)
	{
	
	}
	
	
	public static void sendKakaoMessage(boolean type, String valueName, String successMessage)
	{
		
	}

	public static void sendPaymentInfo(String arg1, String arg2, String arg3) { 

	} 

	public static void writeFriendFeed(String message)
	{
		
	}

	public static void postKakaoStoryWithCapture(String message)
	{
	}

	public static boolean hasKakaoToken() { 
		return false;
	} 
	
	// ----------------- 파일시스템 -------------------
	public static boolean createDirectory(String path){
		// Returns GaUtil's result unchanged.
		return GaUtil.createDirectory(path);
	}
	
	public static int bindSound(String path, int fileOffset, int fileLength, boolean stream) {
		// The whole sound group below goes through the one GaSoundManager instance, so these calls
		// share its channels.
		return GaSoundManager.getInstance().bindSound(path, fileOffset, fileLength, stream);
	}

	public static void playSound(int channel, float volume, boolean loop) {
		GaSoundManager.getInstance().play(channel, volume, loop);	
	}
	
	public static void stopSound(int channel) {		
		GaSoundManager.getInstance().stop(channel);
	}	
	
	public static void setVolume(int channel, float volume) {
		GaSoundManager.getInstance().setVolume(channel, volume);
	}
	public static void pauseSound() {		
		GaSoundManager.getInstance().pause();
	}

	public static void resumeSound() {
		GaSoundManager.getInstance().resume();
	}
	
	public static void releaseFx() {
		GaSoundManager.getInstance().releaseFx();							
	}
	
	public static void playVib(int i) {		
		GaUtil.playVib(i);
	}

	public static void stopVib() {
		GaUtil.stopVib();
	}

	public static boolean hasVibrator() {
		// Reports the GaApp.vibration setting, which is true by default, rather than asking the
		// device whether it has vibration hardware.
		return GaApp.vibration;
	}
	
	// 네트워크 엔진 실행코드
	public static int openHTTP(String url, int timeout) {
		// openHTTP and openHTTP_Wcf differ only in the third argument given to GaHTTP.openHTTP: 0
		// here and 1 there.
		return GaHTTP.openHTTP(url, timeout, 0);
	}		
	
	public static void requestHTTP(int reqID) {		
		GaHTTP.requestHTTP(reqID);
	}

	public static void requestSyncHTTP(int reqID) {
		GaHTTP.requestSyncHTTP(reqID);
	}	
	
	public static int updateHTTP(int reqID) {
		return GaHTTP.updateHTTP(reqID);
	}
	
	public static int closeHTTP(int reqID) {
		return GaHTTP.closeHTTP(reqID);
	}	
			
	public static int downloadHTTP(String url, String savePath, String md5, int timeout) {
		
		// Logs the URL and the save path at info level even when GaApp.debug is off.
		Log.i("downloadHTTP", "downloadHTTP : " + url + " savePath : " + savePath);
		return GaHTTP.downloadHTTP(url, savePath, md5, timeout);
	}

	public static void addPostDataHTTP(int reqID, String key, byte data[]) {
		GaHTTP.addPostDataHTTP(reqID, key, data);
	}
	
	public static byte[] getHTTP(int reqID) {
		return GaHTTP.getHTTP(reqID);
	}
	
	public static int openHTTP_Wcf(String url, int timeout) {
		return GaHTTP.openHTTP(url, timeout, 1);
	}
		
	// ----------------- 유틸리티 --------------------

	public static void openClosePopup(int type)  {
		// The type -97 opens the memory-hack alarm dialog on the calling thread; every other value
		// opens the close popup.
		if(type == -97) {
			GaUtil.openDialog(GaApp._myActivity.getString(R.string.guard_process_alarm_title),GaApp._myActivity.getString(R.string.guard_process__detect_memory_hack), true);  
		} else {
			GaUtil.openClosePopup();
		}
	}

	public static void activityFinish(int type)  {
		if(type == -97) {
			// Here the dialog is posted to the UI thread. For every other type, the activity is
			// finished directly on the calling thread.
			GaApp._myActivity.runOnUiThread(new Runnable() {
				public void run() {
					GaUtil.openDialog(GaApp._myActivity.getString(R.string.guard_process_alarm_title),GaApp._myActivity.getString(R.string.guard_process__detect_memory_hack), true);
				}
			});
			
		} else {
			GaApp._myActivity.finish();
		}
	}
	

	// Java Heap
	public static int getTotalMemory() {
		// Java heap figures, as GaUtil computes them.
		return GaUtil.getTotalMemory();
	}

	public static int getFreeMemory() {
		return GaUtil.getFreeMemory();
	}
		
	// ----------------- 페이스북 --------------------
	public static boolean isLoginFailed() { 
		return false;
	} 
	
	public static boolean isFacebookOpened() { 
		return false;
	} 

	public static void loginFacebook() { 
		

	} 

	public static void logoutFacebook() { 
		
	} 
	// 현재 로그인 한 user id 
	public static String getFacebookUserId() { 
		return ""; 
	} 

	// 현재 로그인 한 user name 
	public static String getFacebookUserName() { 
		return ""; 
	} 

	// 현재 로그인 한 user의 facebook access token 
	public static String getFacebookAccessToken() { 
		return ""; 
	} 

	// FB 친구 수
	public static int getFacebookFriendCount() { 
		return 0; 
	} 

	// FB 친구 ID 
	public static String getFacebookFriendId(int i) {  
		return ""; 
	} 

	// FB 친구 이름 
	public static String getFacebookFriendName(int i) { 
		return ""; 
	} 

	// FB 친구 페이지 
	public static String getFacebookFriendPage(int i) { 
		return ""; 
	} 

	// FB 친구 페이지 수 
	public static int getFacebookFriendPageCnt() { 
		return 0; 
	} 
	
	public static int getMarketType() {		
		// Returns whatever the host activity stored; GaApp_cn stores 101 in its onCreate.
		return GaApp.mMarketType;
	}
	
	public static void feedMeWithCapture(String message){
		
	}

	public static void openWebPage(String page){	
		GaWebView.openWebPage(page);
	}
	
	public static void openWebViewPopupWithPostParam(String url, String postParam, int w, int h, boolean bshow) {
		GaWebView.openWebViewPopupWithPostParam(url, postParam, w, h, bshow);
	}
	
	public static void closeWebViewPopup() {
		GaWebView.closeWebViewPopup();
	}
	
	// 백그라운드 쓰레드 작동 여부
	public static boolean isBackground() {
		// True only while GaGLSurfaceView's static background thread field is non-null.
		return GaGLSurfaceView.mBackgroundThread != null;
	}	
	
	// 웹뷰 인터페이스 JNI
	public static boolean IsShowWebViewPopup() {
		return GaWebView.IsShowWebViewPopup();
	}
	
	public static boolean IsActiveWebViewPopup() {
		return GaWebView.IsActiveWebViewPopup();
	}	
	
	// 웹뷰 인터페이스 JNI
	public static boolean ShowWebView() {
		return GaWebView.ShowWebView();
	}
	
	// ----------------- IME -------------------------

	public static boolean IME_OPEN(int mode, byte[] text, int maxbyte) {
		// Every IME method here dereferences GaApp.mImeEditText, which stays null until
		// GaApp.onCreate, so calling one earlier throws a NullPointerException.
		return GaApp.mImeEditText.IME_OPEN(mode, text, maxbyte);
	}

	public static void IME_CLOSE() {
		GaApp.mImeEditText.IME_CLOSE();
	}

	public static void IME_SETTEXT(String text) {
		GaApp.mImeEditText.IME_SETTEXT(text);
	}
	
	public static byte[] IME_GETTEXT(int maxbyte) {
		return GaApp.mImeEditText.IME_GETTEXT(maxbyte);
	}
	
	public static void IME_SetCursor(int index) {
		GaApp.mImeEditText.IME_SetCursor(index);
	}
	
	public static int IME_GetCursor() {
		return GaApp.mImeEditText.IME_GetCursor();
	}
	
	public static boolean IME_UPDATE() {
		return GaApp.mImeEditText.IME_UPDATE();
	}
		
	public static void SetSleepTime(int sleepTime) {
		// Writes the GL view's static sleep time directly, with no range check.
		GaGLSurfaceView.mSleepTime = sleepTime;
	}
}
