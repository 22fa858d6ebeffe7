/*
 * Static helpers that the native engine and the activity call for device identifiers, telephony
 * values, memory and storage figures, display size, screenshots, contacts, dialogs, vibration,
 * battery level and full-screen video. Many of them reach the platform through the shared activity
 * in GaApp._myActivity, so it must be set before they are called. Screenshots take two steps that
 * share static fields: QuerySaveFrameBuffer reserves a name, saveFrameBuffer on the GL thread
 * reads the pixels, stores the image and fires a one-shot listener, and GetSaveFrameBufferURI then
 * returns the stored location. Video playback swaps the activity's content for a VideoView, and
 * stopMovie rebuilds the GL view and input field and resumes the native side.
 */
package com.syranor.EngineV4s.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.syranor.EngineV4s.GaApp;
import com.syranor.EngineV4s.GaJNI;
import com.syranor.EngineV4s.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.IntBuffer;
import java.util.Locale;
import java.util.UUID;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

import org.json.JSONObject;

// TODO 리팩토링 필요!
@SuppressLint("DefaultLocale")
public class GaUtil {
	private static String					TAG							= "engine.V4s.GaUtil";
	/**
	 * Set through enableCallbackOnBackPressed; read by whatever handles the back key elsewhere.
	 */
	public static boolean		_callbackBackPressed	= false;

	/**
	 * Fixed integer codes exposed for callers to compare against; 101 sits apart from the 0 to 7
	 * group.
	 */
	final public static int IUTIL_PG_TYPE__TSTORE       = 0;
	final public static int IUTIL_PG_TYPE__OZSTORE      = 1;
	final public static int IUTIL_PG_TYPE__OLSTORE      = 2;
	final public static int IUTIL_PG_TYPE__APPSTORE     = 3;
	final public static int IUTIL_PG_TYPE__PLAYSTORE    = 4;
	final public static int IUTIL_PG_TYPE__PLAYSTORE_V3 = 6;
  final public static int IUTIL_PG_TYPE__CROSSMO      = 7;
	// SDKver
	final public static int IUTIL_PG_TYPE__1SDK = 101;

	/**
	 * Written by playMovie and read by the video touch listener: when true, a touch ends playback.
	 */
	public static boolean	canSkip			= false;

	/**
	 * Hand-off from openDialog to the runnable it posts; a second openDialog call before that
	 * runnable runs overwrites these, so the dialog shows the latest values.
	 */
	static String					dlgMsg;
	static String					dlgTitle;
	static boolean				dlgFinished;

	/**
	 * Last battery reading on a 0 to 0x10000 scale; it starts at the full value so getBatteryLevel
	 * reports full until a battery intent has been read.
	 */
	private static int mBatteryLevel = 0x10000;
	/**
	 * Filter for the sticky battery broadcast; passing it to registerReceiver with a null receiver
	 * returns the last broadcast without registering anything.
	 */
	private static IntentFilter mBatteryIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

	/**
	 * Any non-zero value turns the callback on; only 0 turns it off.
	 */
	public static void enableCallbackOnBackPressed(int enable) {
		if( enable == 0 )		_callbackBackPressed = false;
		else							_callbackBackPressed = true;
	}

	public static String getDUID() {
		if( GaApp.debug ) Log.i("WIFI", "getDUID");
		return GaJNI.nativegetDUID("");
	}

	public static String getDUID1_0() {
		if( GaApp.debug ) Log.i("WIFI", "getDUID1_0");
		return getDUID1_0withContext(GaApp._myActivity);
	}

	/**
	 * Builds a name-based UUID from device ID, SIM serial, MAC address and Android ID joined
	 * together, then prefixes "DUID1.0:". The ""+ concatenations turn a null value into the text
	 * "null", so the hash still comes out when a value is missing. Telephony is read through the
	 * shared activity, while MAC and Android ID use the passed context.
	 */
	public static String getDUID1_0withContext(Context context) {
		if( GaApp.debug ) Log.i("WIFI", "getDUID1_0withContext");
		String strDeviceID = "";
		String strSimSerial = "";
		String strMacAddr = "";
		String strAndroidID = "";

		try {
			TelephonyManager telephManager = (TelephonyManager)GaApp._myActivity.getSystemService(Context.TELEPHONY_SERVICE);
			strDeviceID = ""+telephManager.getDeviceId();
			strSimSerial = ""+telephManager.getSimSerialNumber();

			if(GaApp.debug) Log.i(TAG, "getDUID1_0withContext : " + strDeviceID + " / " + strSimSerial);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "FATAL ERROR: could not connect to telephony subsystem");
			Log.e(TAG, "Exception object: "+e);
		}

		// Passing true means a missing MAC address opens an error dialog whose OK button closes
		// the activity.
		strMacAddr = ""+getMacaddress_(context, true);
		strAndroidID = ""+Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

		// nameUUIDFromBytes gives the same UUID for the same input, so the ID stays stable as long
		// as the four values do.
		UUID deviceUuid = UUID.nameUUIDFromBytes((strDeviceID+strSimSerial+strMacAddr+strAndroidID).getBytes());
		return "DUID1.0:"+deviceUuid.toString();
	}
	
	/**
	 * Returns "" only when an exception is thrown; otherwise whatever getDeviceId returns, which
	 * may be null.
	 */
	public static String getDeviceID() {
		try {
			TelephonyManager telephManager = (TelephonyManager)GaApp._myActivity.getSystemService(Context.TELEPHONY_SERVICE);
			return telephManager.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "FATAL ERROR: could not connect to telephony subsystem");
			Log.e(TAG, "Exception object: "+e);
		}
		return "";
	}

	public static String getIMEI() {
		String strDeviceID = "";
		try {
			TelephonyManager telephManager = (TelephonyManager)GaApp._myActivity.getSystemService(Context.TELEPHONY_SERVICE);
			strDeviceID = telephManager.getDeviceId();

			if(GaApp.debug) Log.i(TAG, "getIMEI : " + strDeviceID);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "FATAL ERROR: could not connect to telephony subsystem");
			Log.e(TAG, "Exception object: "+e);
		}
		return strDeviceID;
	}	

	/**
	 * Returns the ISO language code of the default locale, for example "ko" for ko_KR.
	 */
	public static String getLanguage() {
		if(GaApp.debug) Log.i(TAG, " getLanguage : [" + java.util.Locale.getDefault() + "] [" + java.util.Locale.getDefault().getLanguage() + "] [" + java.util.Locale.getDefault().getCountry() + "]");
		return java.util.Locale.getDefault().getLanguage();
	}

	/**
	 * Returns the country part of the default locale, for example "KR" for ko_KR, not the
	 * language.
	 */
	public static String getLocale() {
		return Locale.getDefault().getCountry();
	}

	public static String getMacaddress() {
		return getMacaddress_(GaApp._myActivity, false);
	}

	public static String getMacaddressPopup() {
		return getMacaddress_(GaApp._myActivity, true);
	}

	// WLAN MAC ADDR
	public static String getMacaddress_(final Context context, boolean popup) {
		// Returns the Wi-Fi MAC address or null; with popup true and a null address, an error
		// dialog with finished=true is posted, so pressing OK ends the activity.
		WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);

		WifiInfo wi = wm.getConnectionInfo();
		String strMacAddr = wi.getMacAddress();

		if ( strMacAddr == null && popup ) {
			// openDialog already posts to the UI thread itself; this outer post only delays the
			// call.
			GaApp._myActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					openDialog(context.getString(R.string.identify_error_title), context.getString(R.string.identify_error__cannot_read_mac_address), true);
				}
			});
		}
		
		if(GaApp.debug) Log.i("WIFI", "macAddr:"+strMacAddr);

		return strMacAddr;
	}

	public static String getModelInfo(){
		return Build.MODEL;
	}

	public static String getNetworkOperator() {
		String strOpName = "";

		try {
			TelephonyManager manager = (TelephonyManager)GaApp._myActivity.getSystemService(Context.TELEPHONY_SERVICE);

			// Empty result when the telephony call throws.
			strOpName = manager.getNetworkOperatorName();

			// This one exact operator-name string is swapped for a fixed operator name before
			// being returned; every other name passes through unchanged.
			if(strOpName.equals("로밍 표시기 사용 안함") == true)
				strOpName = "LG U+";

			if(GaApp.debug) Log.i(TAG, "getNetworkOperatorName : " + strOpName);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "FATAL ERROR: could not connect to telephony subsystem");
			Log.e(TAG, "Exception object: "+e);
		}

		return strOpName;
	}

	public static String getNetworkSimCountryIso()
	{
		String strSimCountry = "";

		try {
			TelephonyManager manager = (TelephonyManager)GaApp._myActivity.getSystemService(Context.TELEPHONY_SERVICE);

			strSimCountry = manager.getSimCountryIso();

			if(GaApp.debug) Log.i(TAG, "getSimCountryIso : " + strSimCountry);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "FATAL ERROR: could not connect to telephony subsystem");
			Log.e(TAG, "Exception object: "+e);
		}

		return strSimCountry;
	}

	/**
	 * Country comes from the SIM, not from the locale as in getLocale.
	 */
	public static String getCountry(){
		return getNetworkSimCountryIso();
	}

	public static String getOSInfo(){
		return Build.VERSION.RELEASE;
	}

	/**
	 * Available RAM as reported by ActivityManager, in bytes.
	 */
	public static int getFreeMemory(){
		ActivityManager activityManager = (ActivityManager) GaApp._myActivity.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);

		Log.i( "MEM", "free mem  : "+memoryInfo.availMem+"\n");
		// The engine takes an int: more than 2 GB is reported as Integer.MAX_VALUE.
		return (int)Math.min(memoryInfo.availMem, Integer.MAX_VALUE);
	}
	/**
	 * Reads only the first line of /proc/meminfo and keeps its digits, so "MemTotal: 2048000 kB"
	 * gives 2048000, which is then multiplied by 1024 into bytes. On an IOException tot stays 0
	 * and 0 is returned.
	 */
	public static int getTotalMemory(){
		RandomAccessFile reader = null;
		int tot = 0;
		try {
			reader = new RandomAccessFile("/proc/meminfo" ,"r");
			String load = reader.readLine();

			StringBuffer sb = new StringBuffer();
			for( int i = 0; i < load.length(); i ++ ){
				if( Character.isDigit( load.charAt(i) )){
					sb.append( load.charAt(i));
				}
			}
			// Digits of the whole line are joined, so the first line must hold a single number.
			tot = Integer.parseInt(sb.toString());

			reader.close();
		}catch(IOException e){
			e.printStackTrace();
		}
		// 1024L forces the multiplication into long arithmetic before the clamp below.
		Log.i( "MEM", "Total Ram   : "+(tot*1024L)+"\n");
		// As in getFreeMemory, more than 2 GB is reported as Integer.MAX_VALUE.
		return (int)Math.min(tot*1024L, Integer.MAX_VALUE);
	}
	
	/**
	 * Free bytes on the data partition, computed as block size times available blocks; -1 only if
	 * the data directory is null.
	 */
	public static long getFreeSpaceSize()
	{
		long size				= -1;
		File internalDir		= null;
		StatFs stat				= null;
				
		internalDir = Environment.getDataDirectory(); // 설치 사용 권고 영역
		if( internalDir != null )
		{
			stat = new StatFs(internalDir.getPath());
			// The cast to long before multiplying keeps large partitions from overflowing int.
			size = (long)stat.getBlockSize()*stat.getAvailableBlocks();
		}
		
		return size;
	}

	/**
	 * Free bytes on the partition holding the app's internal cache directory; 0 if the directory
	 * is null or StatFs throws.
	 */
	public static long getFreeSpace() {
		long result = 0;
		try {
			String internalCacheDir = null;
			StatFs stat = null;
			
			File dirPath = GaApp._myActivity.getCacheDir();
			if (dirPath != null) {
				internalCacheDir = dirPath.getPath();
				stat = new StatFs(internalCacheDir);

				long blockSize = stat.getBlockSize();
				// blockSize is long, so the product is computed in long.
				result = stat.getAvailableBlocks() * blockSize;
			}
		} catch (Exception e) {}

		return result;
	}

	/**
	 * Same as getFreeSpace for the external cache directory; getExternalCacheDir returns null when
	 * external storage is unavailable, giving 0, which createDirectory uses to fall back to
	 * internal cache.
	 */
	public static long getFreeSpaceExternal() {
		long result = 0;
		try {
			String externalCacheDir = null;
			StatFs stat = null;

	    File dirPath = GaApp._myActivity.getExternalCacheDir();
			if (dirPath != null) {
				externalCacheDir = dirPath.getPath();
				stat = new StatFs(externalCacheDir);
				long blockSize = stat.getBlockSize();
				result = stat.getAvailableBlocks() * blockSize;
			}
		} catch (Exception e) {}

		return result;
	}	

	/**
	 * Pixel width from the default display's current metrics, so it follows the current
	 * orientation.
	 */
	public static int getDisplayWidth() {
		WindowManager wm = (WindowManager) GaApp._myActivity.getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		DisplayMetrics met = new DisplayMetrics();
		d.getMetrics(met);

		return met.widthPixels;
	}

	public static int getDisplayHeight() {
		WindowManager wm = (WindowManager) GaApp._myActivity.getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		DisplayMetrics met = new DisplayMetrics();
		d.getMetrics(met);

		return met.heightPixels;
	}

	/**
	 * Reads a w by h block of the current GL framebuffer into a Bitmap. glReadPixels writes RGBA
	 * bytes into the int array, and each int is then read as a color with red and blue in swapped
	 * places, which the matrix below swaps back. The result is drawn into a second bitmap through
	 * that filter, then flipped top to bottom.
	 */
	public static Bitmap getFrameBuffer(int w, int h, GL10 gl) {
		int screenshotSize = w * h;

		int pixelsBuffer[] = new int[screenshotSize];
		IntBuffer buffer = IntBuffer.wrap(pixelsBuffer);
		buffer.position(0);
		// Must run on the thread that owns the current GL context, or the read returns nothing
		// useful.
		gl.glReadPixels(0, 0, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer);

		Bitmap bmp = Bitmap.createBitmap(pixelsBuffer, w, h, Bitmap.Config.ARGB_4444);

		// R <-> B
		float[] mat_f = {
        0,0,1,0,0,
        0,1,0,0,0,
        1,0,0,0,0,
        0,0,0,1,0,
		};
		ColorMatrix cm = new ColorMatrix(mat_f);
		ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm);
		Paint paint = new Paint();
		paint.setColorFilter(cf);
		
		Bitmap tBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
		Canvas tCanvas = new Canvas(tBitmap);
		tCanvas.drawBitmap(bmp, 0, 0, paint);

		// Horizontal line flip.
		Matrix matrix = new Matrix();
		// glReadPixels returns the bottom row first, so scaling y by -1 puts the top row back on
		// top.
		matrix.preScale(1.0f, -1.0f);
		return Bitmap.createBitmap(tBitmap, 0, 0, tBitmap.getWidth(), tBitmap.getHeight(), matrix, true);
	}

	/**
	 * Always returns false; none of the parameters are used.
	 */
	public static boolean openKakaoLink(final String msgid, final String url_android, final String url_iphone, final String apiver, final String intentstr, final String execparamstr) {
		return false;
	}

	public static boolean isAvailableIntentKakaoLink() {
		return false;
	}

	/**
	 * Builds a plain-text send intent aimed at one fixed package; the intent is only built here
	 * and not started.
	 */
	public static void shareKakaoTalk_Msg(String packageName, String filePath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, packageName);
		intent.putExtra(Intent.EXTRA_TEXT, filePath);
		intent.setPackage("com.kakao.talk");
	}

	public static void shareKakaoTalk_Image(String filePath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/png");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(filePath));
		intent.setPackage("com.kakao.talk");
	}

	public static String _screenShotName = null;
	public static String _screenShotURI = null;

	/**
	 * Null from QuerySaveFrameBuffer until saveFrameBuffer finishes; after that it holds what
	 * insertImage returned.
	 */
	public static String GetSaveFrameBufferURI() {
		return _screenShotURI;
	}

	// Loads an image from the files dir: 4 bytes width, 4 bytes height (little endian), then RGBA pixels.
	public static byte[] LoadGaImage(String fileName, int width, int height) {
		// The file is decoded by BitmapFactory, so any format it supports works; the output is the
		// header then pixels. If width or height is 0 or less, the original size is kept;
		// otherwise the image is scaled to width by height. Returns null if the file is missing or
		// cannot be decoded.
		String strPath = GaApp._myActivity.getFilesDir() + File.separator + fileName;
		Log.e("LoadGaImage", "check exist - " + strPath);

		if( new File(strPath).exists() == false ){
			return null;
		}

		Bitmap bmp;
		int orgWidth;
		int orgHeight;
		try {
			// decodeFile returns null for an unreadable image, and the getWidth call then throws
			// the NullPointerException caught below.
			bmp = BitmapFactory.decodeFile(strPath);
			orgWidth = bmp.getWidth();
			orgHeight = bmp.getHeight();
		} catch (NullPointerException e) {
			e.printStackTrace();
			return null;
		}

		if( width > 0 && height > 0 ){
			bmp = Bitmap.createScaledBitmap(bmp, width, height, true);
		}else{
			height = orgHeight;
			width = orgWidth;
		}

		// Four bytes per pixel plus two four-byte header ints: for 2 by 3 pixels, (6 + 2) * 4 = 32
		// bytes.
		byte[] data = new byte[(width * height + 2) * 4];
		// Low byte first: width 640 (0x280) is stored as 0x80, 0x02, 0x00, 0x00.
		data[0] = (byte)(width);
		data[1] = (byte)(width >> 8);
		data[2] = (byte)(width >> 16);
		data[3] = (byte)(width >> 24);
		data[4] = (byte)(height);
		data[5] = (byte)(height >> 8);
		data[6] = (byte)(height >> 16);
		data[7] = (byte)(height >> 24);

		// Pixels start after the 8 header bytes, row by row from the top, each as R, G, B, A.
		int pos = 8;
		for( int y = 0; y < height; y++ ){
			for( int x = 0; x < width; x++ ){
				int pixel = bmp.getPixel(x, y);
				data[pos++] = (byte)Color.red(pixel);
				data[pos++] = (byte)Color.green(pixel);
				data[pos++] = (byte)Color.blue(pixel);
				data[pos++] = (byte)Color.alpha(pixel);
			}
		}

		return data;
	}

	/**
	 * Decodes the bytes as UTF-8 and re-encodes them with the KSC5601 charset; returns null if
	 * that charset is not supported.
	 */
	public static byte[] ConvertUTF8toCP949(byte[] src) {
		byte[] dst = null;
		String strSrc;

		try {
			strSrc = new String(src, "utf-8");
			dst = strSrc.getBytes("KSC5601");
		} catch (UnsupportedEncodingException e) {
			e.fillInStackTrace();
		}

		return dst;
	}

	/**
	 * Reverse of ConvertUTF8toCP949; returns null when either charset is unsupported.
	 */
	public static byte[] ConvertCP949toUTF8(byte[] src) {
		byte[] dst = null;
		String strSrc;

		try {
			strSrc = new String(src, "KSC5601");
			dst = strSrc.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.fillInStackTrace();
			Log.e("ConvertCP949toUTF8", "src 3 "+ e.getMessage());
		}
		
		return dst;
	}

	/**
	 * Creates the path under the app's files directory. Returns true whenever the folder did not
	 * exist before, whatever mkdirs reports, and false if it already existed.
	 */
	public static boolean CreateFolder(String screenShotPath){
		String strPath;
	  File folder = null;
    boolean result = false;
	  strPath = GaApp._myActivity.getFilesDir().getAbsolutePath()+File.separator+screenShotPath;
		folder = new File(strPath);
	  // check exist
	  if( folder.exists() == false ){
      folder.mkdirs();
      Log.i("GaDebug", "create folder : "+strPath);
      result = true;
	  }else{
	  	Log.i("GaDebug", "create folder failed : "+strPath);
	  	result = false;
	  }
		return result;
	}

	/**
	 * Reserves the name for the next saveFrameBuffer call. Returns false while an earlier request
	 * is still pending (name not yet cleared), so only one capture is queued at a time. The stored
	 * URI is reset so callers polling GetSaveFrameBufferURI see null until the new capture is
	 * done.
	 */
	public static boolean QuerySaveFrameBuffer(String screenShotPath){
		if( _screenShotName != null ){
			return false;
		}else{
			_screenShotName = screenShotPath;
		}

	  _screenShotURI = null;

		return true;
	}

	/**
	 * Expected to run on the GL thread after QuerySaveFrameBuffer; the gl argument is not used,
	 * and the GL object of the current EGL context is taken instead.
	 */
	public static void saveFrameBuffer(GL10 gl) {
		EGL10 egl = (EGL10) EGLContext.getEGL();

		// Need current EGLContext
		EGLContext c = egl.eglGetCurrentContext();
		GL10 g = (GL10) c.getGL();

		// Captures the full GL view size.
		Bitmap bmp = getFrameBuffer(GaApp.mGLView.getWidth(), GaApp.mGLView.getHeight(), g);
		_screenShotURI = android.provider.MediaStore.Images.Media.insertImage(GaApp._myActivity.getContentResolver(),  
		    bmp, _screenShotName , "screenshot from : "+GaApp._myActivity.getPackageName());
		// Clearing the name lets the next QuerySaveFrameBuffer succeed.
		_screenShotName = null;
		
		if (_saveFrameListener != null) {
			// The listener is called once and then dropped; a new one must be set for each
			// capture.
			_saveFrameListener.onSaveFrame(bmp);
			_saveFrameListener = null;
		}
	}
	
	/**
	 * One-shot callback; setSaveFrameListener replaces any listener not yet fired.
	 */
	private static OnSaveFrameListener _saveFrameListener = null;
	public interface OnSaveFrameListener {
		public void onSaveFrame(Bitmap bmp);
	}
	public static void setSaveFrameListener(OnSaveFrameListener listener) {
		_saveFrameListener = listener;
	}

	/**
	 * Reads the stream as lines in the default charset and adds "\n" after each, so "\r\n" endings
	 * become "\n" and non-empty output ends with a newline. The stream is closed here in every
	 * case; on a read error the text read so far is returned.
	 */
	public static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return sb.toString();
	}

	/**
	 * True for null, empty or whitespace-only text, for example "  ".
	 */
	public static boolean isNull(String s) {
		if( s == null )
			return true;

		if( s.trim().length() == 0 )
			return true;

		return false;
	}

	/**
	 * True only if the mobile network is both available and connected; any exception, including a
	 * null NetworkInfo, gives false.
	 */
	public static boolean is3GEnable() {
		boolean is3G = false;
		ConnectivityManager conMan = (ConnectivityManager) GaApp._myActivity.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (conMan != null) {
			try {
				NetworkInfo info = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if ( info.isAvailable() == true && info.isConnected() == true )
					is3G = true;
			} catch ( Exception e ) { }
		}

		return is3G;
	}

	/**
	 * Reports whether the Wi-Fi radio is switched on, not whether it is connected.
	 */
	public static boolean isWifiEnable() { 
		WifiManager wm = (WifiManager)GaApp._myActivity.getSystemService(Context.WIFI_SERVICE);
	
		return wm.isWifiEnabled(); 
	}

	/**
	 * Shows a modal alert on the UI thread; with finished true, OK also finishes the activity.
	 */
	public static void openDialog(String title, String msg, boolean finished) {
		dlgTitle	= title;
		dlgMsg		= msg;
		dlgFinished	= finished;

		GaApp._myActivity.runOnUiThread(new Runnable() {
			public void run() {
				// The dialog cannot be cancelled, and the key listener below swallows menu, search
				// and back, so OK is the only way out.
				new AlertDialog.Builder(GaApp._myActivity)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(dlgTitle).setMessage(dlgMsg)
					.setCancelable(false)
					.setPositiveButton(GaApp._myActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							if(dlgFinished) {
								GaApp._myActivity.finish();
							}
						}
					})
					.setOnKeyListener(new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if( keyCode == KeyEvent.KEYCODE_MENU 
							|| keyCode == KeyEvent.KEYCODE_SEARCH 
							|| keyCode == KeyEvent.KEYCODE_BACK ) {
								return true;
							}
							return false;
						}
					}).show();
			}
		});
	}

	/**
	 * Exit confirmation: OK finishes the activity, Cancel just closes the dialog. Menu, search and
	 * back are swallowed as in openDialog.
	 */
	public static void openClosePopup() {
		GaApp._myActivity.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builderList = new AlertDialog.Builder(GaApp._myActivity);

				builderList.setTitle(GaApp._myActivity.getString(R.string.exit_title));
				builderList.setMessage(GaApp._myActivity.getString(R.string.exit_msg));
				builderList.setPositiveButton(GaApp._myActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						GaApp._myActivity.finish();
					}
				});
				builderList.setNegativeButton(GaApp._myActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builderList.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if( keyCode == KeyEvent.KEYCODE_MENU
						|| keyCode == KeyEvent.KEYCODE_SEARCH
						|| keyCode == KeyEvent.KEYCODE_BACK ) {
							return true;
						}
						return false;
					}
				});
				builderList.create().show();
			}
		});
	}

	// 전화번호부 라인번호 시작.
	public static String getPhoneBook(int start_line, int get_line) {
		// Builds a JSON string of contacts sorted by display name, from row start_line for up to
		// get_line rows, with total, offset, count and a phone_book array of name and phone. With
		// 10 rows, start 8 and get 5, count is cut to 2; with start 12 the count is -2 and the
		// zeroed empty object is returned.
		Cursor phones = null;

		String phonebooklist = "{";

		try {
			Uri contactData = Phone.CONTENT_URI;
			phones = GaApp._myActivity.getContentResolver().query(contactData, null, null, null, Phone.DISPLAY_NAME);

			// The cursor starts before the first row, at -1, so moving by start_line+1 lands on
			// row start_line.
			phones.move(start_line+1);

			int number_of_contacts = phones.getCount();
			int number_of_fields = phones.getColumnCount();

			if (GaApp.debug)
				Log.i(TAG, "row=" + number_of_contacts + " column=" + number_of_fields);

			if ( number_of_contacts == 0 || number_of_fields == 0 ) {
				// An empty cursor gives this short form rather than the zeroed object used below.
				return "{[]}";
			} else {
				int number_of_getitems = get_line;
				String name, phone;

				if ( (start_line + get_line) > number_of_contacts ) {
					number_of_getitems = number_of_contacts - start_line;
				}

				if ( number_of_getitems > 0 ) {
					phonebooklist += "\"total\":"+number_of_contacts+",";
					phonebooklist += "\"offset\":"+start_line+",";
					phonebooklist += "\"count\":"+number_of_getitems+",";
					phonebooklist += "\"phone_book\":[";
					int name_idx = phones.getColumnIndex(Phone.DISPLAY_NAME);
					int phone_idx = phones.getColumnIndex(Phone.DATA1);

					for(int ii = 0; ii < number_of_getitems; ii++) {
						if ( ii > 0 ) {
							phonebooklist += ",";
						}

						name = phones.getString(name_idx);
						phone = phones.getString(phone_idx);

						// JSONObject.quote adds quotes and escapes, so names with quotes or
						// backslashes stay valid JSON.
						phonebooklist += "{\"name\":" + JSONObject.quote(name) + ",";
						phonebooklist += "\"phone\":" + JSONObject.quote(phone) + "}";

						phones.moveToNext();
					}

					phonebooklist += "]}";
					return phonebooklist;
				} else {
					return "{\"total\":0,\"offset\":0,\"count\":0,\"phone_book\":[]}";
		}
			}
		} catch (Exception e) {
			if(GaApp.debug)Log.i(TAG, e.toString());
			return "{\"total\":0,\"offset\":0,\"count\":0,\"phone_book\":[]}";
		} finally {
			// The finally block closes the cursor on every return path, including the early
			// returns above.
			if (phones != null)
				phones.close();
		}
	}

	/**
	 * Returns names and numbers in one flat array of pairs: index 2i is the name and 2i+1 the
	 * phone of row i, so 3 contacts give 6 entries. Returns null for an empty cursor or if the
	 * query fails before the array is made.
	 */
	public static String[] getPhoneBookAll() {
		Cursor phones = null;
		String[] phonebooklist = null;
		try {
			Uri contactData = Phone.CONTENT_URI;
			phones = GaApp._myActivity.getContentResolver().query(contactData, null, null, null, Phone.DISPLAY_NAME);

			phones.moveToFirst();

			int number_of_contacts = phones.getCount();
			int number_of_fields = phones.getColumnCount();

			if (GaApp.debug)
				Log.i(TAG, "row=" + number_of_contacts + " column=" + number_of_fields);

			if (number_of_contacts == 0 || number_of_fields == 0)
				return null;
			else {
				phonebooklist = new String[number_of_contacts * 2];
				String name, phone;

				int name_idx = phones.getColumnIndex(Phone.DISPLAY_NAME);
				int phone_idx = phones.getColumnIndex(Phone.DATA1);

				for(int i=0; i<number_of_contacts; i++) {
					name = phones.getString(name_idx);
					phone = phones.getString(phone_idx);
					phonebooklist[i * 2] = name;
					phonebooklist[i * 2 + 1] = phone;
					phones.moveToNext();
				}
				return phonebooklist;
			}
		} catch (Exception e) {
			if (GaApp.debug)
				Log.i(TAG, e.toString());
		} finally {
			if (phones != null)
				phones.close();
		}
		return phonebooklist;
	}

	/**
	 * Number of phone rows in the contacts provider, or -1 if the query throws.
	 */
	public static int getPhoneBookCount() {
		Cursor phones = null;
		int count = -1;
		
		try {
			Uri contactData = Phone.CONTENT_URI;
			phones = GaApp._myActivity.getContentResolver().query(contactData, null, null, null, Phone.DISPLAY_NAME);

			phones.moveToFirst();
			count = phones.getCount();
		} catch (Exception e) {
			if (GaApp.debug)
				Log.i(TAG, e.toString());
		} finally {
			if (phones != null)
				phones.close();
		}
		
		return count;
	}

	public static String getSimSerial()
	{
		String strSimSerial = "";

		try {
			TelephonyManager telephManager = (TelephonyManager)GaApp._myActivity.getSystemService(Context.TELEPHONY_SERVICE);
			strSimSerial = telephManager.getSimSerialNumber();

			if(GaApp.debug) Log.i(TAG, "getSimSerial : " + strSimSerial);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "FATAL ERROR: could not connect to telephony subsystem");
			Log.e(TAG, "Exception object: "+e);
		}

		return strSimSerial;
	}

	public static String getPhoneNo()
	{
		// The literal text "null" is returned only when the telephony call throws.
		String strPhoneNo = "null";

		try {
			TelephonyManager telephManager = (TelephonyManager)GaApp._myActivity.getSystemService(Context.TELEPHONY_SERVICE);
			strPhoneNo = telephManager.getLine1Number();

			if(GaApp.debug) Log.i(TAG, "getPhoneNo : " + strPhoneNo);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "FATAL ERROR: could not connect to telephony subsystem");
			Log.e(TAG, "Exception object: "+e);
		}

		return strPhoneNo;
	}

	public static String getAndroidID(){
		return Settings.Secure.getString(GaApp._myActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getFingerprint() {
		return Build.FINGERPRINT;
	}

	public static void ShowToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Does nothing unless vibration is enabled in GaApp.
	 */
	public static void playVib(int milliseconds) {
		if(GaApp.vibration) {
			if (GaApp.debug) Log.i(TAG, " =================== playVib : " + milliseconds + " ===================");
			Vibrator vib = (Vibrator) GaApp._myActivity.getSystemService(Context.VIBRATOR_SERVICE);
			vib.vibrate(milliseconds);
		}
	}

	public static void stopVib() {
		Vibrator vib = (Vibrator) GaApp._myActivity.getSystemService(Context.VIBRATOR_SERVICE);
		vib.cancel();
	}

	/**
	 * Replaces the activity content with a VideoView for the given URI and disables the GL view.
	 * It returns true at once, before the UI runnable has run. Playback ends through stopMovie,
	 * either on completion or, when bcanSkip is true, on any touch.
	 */
	public static boolean playMovie(String inmoviePath, boolean bcanSkip) {
		if (GaApp.debug) Log.i("GaDebug", "playMovie : " + inmoviePath);

		canSkip = bcanSkip;
		moviePath = inmoviePath;
		GaApp._myActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				GaApp.mGLView.setEnabled(false);

				LinearLayout.LayoutParams tParamli = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				// Margins are in dp scaled by the density ratio, giving 20 dp on three sides and
				// 100 dp at the bottom.
				tParamli.setMargins((int) (20.0f * GaApp.displayDensityRatio), (int) (20.0f * GaApp.displayDensityRatio),
						(int) (20.0f * GaApp.displayDensityRatio), (int) (100.0f * GaApp.displayDensityRatio));

				mVideoView = new VideoView(GaApp._myActivity);
				mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {
						// Once the video is prepared, the view is stretched to fill its parent and
						// centered.
						FrameLayout.LayoutParams tParam = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
								LayoutParams.FILL_PARENT, Gravity.CENTER);
						mVideoView.setLayoutParams(tParam);
					}
				});
				mVideoView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (canSkip == true) {
							if (GaApp.debug)
								Log.i("GaDebug", "stopMovie : onTouch");
							stopMovie();
						}
						// Returning false lets the touch continue to the media controller.
						return false;
					}

				});
				mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						if (GaApp.debug)
							Log.i("GaDebug", "stopMovie : onCompletion");
						stopMovie();
					}
				});
				mVideoView.setVideoURI(Uri.parse(moviePath));
				mVideoView.setMediaController(new MediaController(GaApp._myActivity));
				mVideoView.requestFocus();
				mVideoView.start();
				// setContentView drops the GL view from the window, which is why stopMovie builds
				// a new one rather than reattaching it.
				GaApp._myActivity.setContentView(mVideoView);
				// The input field is re-added over the video so text input still has a view to
				// attach to.
				GaApp._myActivity.addContentView(GaApp.mImeEditText, tParamli);
			}
		});
		
		return true;
	}

  /**
   * True once stopMovie's UI runnable has cleared mVideoView, which happens after the GL view has
   * been rebuilt.
   */
  public static boolean isStopMovie() {
      if( mVideoView == null ) {
          return true;
      }
      return false;
  }

  static public void releaseCheckBattery() {
  }
  
  /**
   * Returns the battery level as level/scale times 65536, so level 50 of scale 100 gives 32768,
   * and full charge equals getBatteryMaxScale. If no battery intent is available, the last stored
   * value is returned.
   */
  public static int getBatteryLevel() {
  	Intent batteryIntent = GaApp._myActivity.registerReceiver(null, mBatteryIntentFilter);
		if (batteryIntent != null) {
			int level = batteryIntent.getIntExtra("level", -1);
			int scale = batteryIntent.getIntExtra("scale", -1);
			mBatteryLevel = (int)(level / (float)scale * 65536.0f);
		}
    return mBatteryLevel;
  }
  
  /**
   * Full-scale value matching the fixed-point result of getBatteryLevel.
   */
  static public int getBatteryMaxScale() {
	  return 0x10000;
  }
  
  /**
   * Prefix that sends createDirectory to a cache directory instead of the files directory.
   */
  public static String					strCacheKeyword		= "caches/";
  
  /**
  * 디렉토리 생성을 지원한다. 경로상 없는 모든 디렉토리를 생성한다. "caches/" 키워드일 경우, Cache 폴더 아래 디렉토리 생성한다.
  * @param dirname cache/images/office dirname이 "caches/"로 시작할 경우, Cache 폴더 아래 images/office 경로를 생성한다.
  * @return true - 성공.
  */
  public static boolean createDirectory(String dirname) {
      
      String  strPath = "";
      File    fileDir = null;
      boolean bHasKeyword = false;
      boolean bResult = false;
      
      // The prefix is stripped first, so "caches/images/office" becomes "images/office" under the
      // chosen cache directory.
      if (dirname.startsWith(strCacheKeyword)) {
          bHasKeyword = true;
          dirname = dirname.substring(strCacheKeyword.length());
      }
      
      if (bHasKeyword == true) {
          long lInternalExternal = -1;
          lInternalExternal = getFreeSpaceExternal();
          // External cache is used only when it reports more than 0 free bytes; an unavailable
          // external store gives 0 and falls back to internal cache.
          if (lInternalExternal > 0) {
              strPath = GaApp._myActivity.getExternalCacheDir() + File.separator + dirname;
          } else {
              strPath = GaApp._myActivity.getCacheDir() + File.separator + dirname;
          }
      } else {
          strPath = GaApp._myActivity.getFilesDir() +  File.separator + dirname;
      }
      
      try {
          fileDir = new File(strPath);
          // mkdirs returns false when the directory already exists, so an existing path also
          // yields false.
          bResult = fileDir.mkdirs();
      } catch (Exception e) {
          e.printStackTrace();
          bResult = false;
      }
      
      return bResult;
  }
        
	/**
	 * Restores the game screen on the UI thread: a fresh GL surface view and input field become
	 * the content, the native side is resumed, and only then is the video stopped and released.
	 * Callers poll isStopMovie to learn when this is done.
	 */
	public static void stopMovie() {
		if(GaApp.debug) Log.i("GaDebug", "stopMovie");

		GaApp._myActivity.runOnUiThread(new Runnable() {
			public void run() {
				GaApp.mGLView = new GaGLSurfaceView(GaApp._myActivity.getApplicationContext());	
				GaApp.mImeEditText = new GaIME(GaApp._myActivity);	
				GaApp._myActivity.setContentView(GaApp.mGLView);
				LinearLayout.LayoutParams tParam = new LinearLayout.LayoutParams(1, 1);
				// A 1 by 1 input field keeps text input available without covering the GL view.
				GaApp._myActivity.addContentView(GaApp.mImeEditText, tParam);
				GaJNI.nativeResume();

				if (mVideoView != null) {
	                mVideoView.stopPlayback();
	                mVideoView = null;
				}
			}
		});
	}

	/**
	 * No-op when no video is playing.
	 */
	public static void pauseMovie() {
		if (mVideoView != null) {
			mVideoView.pause();
		}
	}

	public static void resumeMovie() {
		if (mVideoView != null) {
			mVideoView.resume();
		}
	}

	/**
	 * Non-null only between playMovie's UI runnable and the end of stopMovie's.
	 */
	public static VideoView	mVideoView							= null;
	public static String		moviePath								= null;

	/**
	 * Logs the Build fields only in debug builds; otherwise does nothing.
	 */
	public static void logAllDeviceInfo(){
		if(GaApp.debug){
			Log.d(TAG, "BOARD  "+Build.BOARD);
			Log.d(TAG, "BRAND  "+Build.BRAND);
			Log.d(TAG, "CPU_ABI  "+Build.CPU_ABI);
			Log.d(TAG, "DEVICE  "+Build.DEVICE);
			Log.d(TAG, "DISPLAY  "+Build.DISPLAY);
			Log.d(TAG, "FINGERPRINT  "+Build.FINGERPRINT);
			Log.d(TAG, "HOST  "+Build.HOST);
			Log.d(TAG, "ID  "+Build.ID);
			Log.d(TAG, "MANUFACTURER  "+Build.MANUFACTURER);
			Log.d(TAG, "MODEL  "+Build.MODEL);
			Log.d(TAG, "PRODUCT  "+Build.PRODUCT);
			Log.d(TAG, "TAGS  "+Build.TAGS);
			Log.d(TAG, "TYPE  "+Build.TYPE);
			Log.d(TAG, "USER  "+Build.USER);
		}
	}
}
