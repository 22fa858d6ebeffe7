/*
 * Starts the game activity under Robolectric and checks how its lifecycle, input and system
 * services reach the engine. It covers the layout of the engine view and text field, music and
 * sensor listeners across pause and stop, the back key, sensor scaling, touch and background
 * rendering, and the full-screen movie. Engine-side effects are read from ShadowGaJNI.calls. The
 * sound manager's private static fields are read by reflection. playMusic and soundManagerField
 * are package-visible so EngineBridgeTest can reuse them.
 */
package com.syranor.EngineV4s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.VideoView;

import com.syranor.EngineV4s.utils.GaSoundManager;
import com.syranor.EngineV4s.utils.GaUtil;
import com.syranor.EngineV4s.utils.GaWebView;
import com.syranor.ch2_cn.AppHost;
import com.syranor.ch2_cn.CrimsonHeart2_cn;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	private static final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void gameScreenHoldsTheEngineViewAndTheTextFieldAndAsksOnceForAShortcut() {
		Activity game = AppHost.launch().get();
		ViewGroup content = game.findViewById(android.R.id.content);
		// The engine view is the first child of the content view and the text field the second, at
		// 1x1 pixel.
		assertSame(GaApp.mGLView, content.getChildAt(0));
		assertSame(GaApp.mImeEditText, content.getChildAt(1));
		assertEquals(1, GaApp.mImeEditText.getLayoutParams().width);
		assertEquals(1, GaApp.mImeEditText.getLayoutParams().height);
		assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// The first launch sends one launcher shortcut broadcast, and a second launch must not
		// send another.
		assertEquals(1, shortcutRequests());
		Intent request = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("Game", request.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));

		AppHost.launch();
		assertEquals(1, shortcutRequests());
	}

	@Test
	public void lifecycleReachesSoundEngineSensorsAndCallListener() throws Exception {
		SensorManager sensors = addSensors();
		ActivityController<CrimsonHeart2_cn> game = AppHost.launch();
		MediaPlayer music = playMusic(game.get());
		TelephonyManager phone = game.get().getSystemService(TelephonyManager.class);
		// The listener registered for the sensors is the app object GaApp_cn.app.
		assertTrue(shadowOf(sensors).hasListener(GaApp_cn.app));
		ShadowGaJNI.calls.clear();

		// Pausing stops the music, and stopping also unregisters the sensors.
		game.pause();
		assertFalse(music.isPlaying());
		game.stop();
		assertFalse(shadowOf(sensors).hasListener(GaApp_cn.app));
		GaUtil.playMovie("file:///movie.mp4", false);
		// While stopped, a ringing call must not stop the movie. After restart and resume, the
		// same ring does stop it.
		ringing(phone);
		assertFalse("the call listener is off while stopped", GaUtil.isStopMovie());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, "");

		game.restart().resume();
		assertTrue(shadowOf(sensors).hasListener(GaApp_cn.app));
		assertTrue(music.isPlaying());
		// Only the pause and resume notices reach the engine across the stop and restart.
		assertEquals(Arrays.asList("pause", "resume"), ShadowGaJNI.calls);
		ringing(phone);
		assertTrue(GaUtil.isStopMovie());

		// Destroy sends "done" last, releases the player to END and kills the process.
		game.pause().stop().destroy();
		assertEquals("done", ShadowGaJNI.calls.get(ShadowGaJNI.calls.size() - 1));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		// The process has ended: its sound manager is gone with it.
		soundManagerField("_instance").set(null, null);
	}

	@Test
	public void backClosesThePopupThenGoesToTheEngineWhenAskedElseOffersToQuit() {
		CrimsonHeart2_cn game = AppHost.launch().get();
		ShadowGaJNI.calls.clear();
		GaJNI.openWebViewPopupWithPostParam("http://localhost/popup", "p", 100, 100, false);
		// The first back press closes the open popup.
		game.onBackPressed();
		assertEquals(null, GaWebView.webView);

		// With the callback on, back goes to the engine as "back". It is turned off right away so
		// the next press opens the quit dialog.
		GaUtil.enableCallbackOnBackPressed(1);
		game.onBackPressed();
		GaUtil.enableCallbackOnBackPressed(0);
		assertEquals(Arrays.asList("back"), ShadowGaJNI.calls);

		game.onBackPressed();
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Quit", shadowOf(quit).getTitle());
		assertEquals("Do you want to quit the game?", shadowOf(quit).getMessage());
		// The negative button keeps the game running and the positive one finishes it.
		AppHost.press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(game.isFinishing());
		game.onBackPressed();
		AppHost.press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(game.isFinishing());
	}

	@Test
	public void sensorsReachTheEngineWithTheAccelerometerScaled() {
		SensorManager sensors = addSensors();
		AppHost.launch();
		ShadowGaJNI.calls.clear();
		// Each sensor gets 10, -5 and 2.5. The accelerometer reaches the engine scaled by 0.8 (10
		// to 8.0, -5 to -4.0, 2.5 to 2.0), while orientation passes unchanged.
		for (Sensor sensor : sensors.getSensorList(Sensor.TYPE_ALL)) {
			shadowOf(sensors).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] { 10f, -5f, 2.5f }).build());
		}
		assertEquals(Arrays.asList("accelerometer 8.0 -4.0 2.0", "orientation 10.0 -5.0 2.5"), ShadowGaJNI.calls);
	}

	@Test
	public void touchesReachTheEngineAndItRunsInTheBackgroundWhilePausedWhenItAsks() throws Exception {
		ActivityController<CrimsonHeart2_cn> game = AppHost.launch();
		GaApp.mGLView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 3f, 4f, 0));
		// The touch reaches the engine asynchronously, so the test waits for the call carrying the
		// coordinates 3.0 and 4.0.
		AppHost.await(() -> ShadowGaJNI.calls.contains("touch 0 0 3.0 4.0"));

		// Without backgroundRun a pause does not put the engine in the background. With it set,
		// the pause does, and the engine is rendered with the flag true until resume.
		game.pause();
		assertFalse(GaJNI.isBackground());
		game.resume();
		ShadowGaJNI.backgroundRun = true;
		game.pause();
		assertTrue(GaJNI.isBackground());
		AppHost.await(() -> ShadowGaJNI.calls.contains("render true"));
		game.resume();
		assertFalse(GaJNI.isBackground());
	}

	@Test
	public void movieTakesTheScreenUntilItStops() {
		Activity game = AppHost.launch().get();
		// The movie takes slot 0 in place of the engine view and leaves the text field second.
		GaUtil.playMovie("file:///movie.mp4", true);
		ViewGroup content = game.findViewById(android.R.id.content);
		VideoView movie = (VideoView) content.getChildAt(0);
		assertSame(GaApp.mImeEditText, content.getChildAt(1));
		assertFalse(GaUtil.isStopMovie());
		GaUtil.pauseMovie();
		assertFalse(movie.isPlaying());
		GaUtil.resumeMovie();

		// Stopping the movie puts a new engine view in slot 0 and sends the engine only a resume.
		Object old = GaApp.mGLView;
		ShadowGaJNI.calls.clear();
		GaUtil.stopMovie();
		assertTrue(GaUtil.isStopMovie());
		assertNotSame(old, GaApp.mGLView);
		assertSame(GaApp.mGLView, content.getChildAt(0));
		assertSame(GaApp.mImeEditText, content.getChildAt(1));
		assertEquals(Arrays.asList("resume"), ShadowGaJNI.calls);
	}

	/**
	 * Counts the launcher shortcut broadcasts among all broadcasts the application has sent.
	 */
	private static int shortcutRequests() {
		int count = 0;
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) count++;
		}
		return count;
	}

	/**
	 * Adds one accelerometer and one orientation sensor before launch, so the activity can
	 * register for them as it starts.
	 */
	private static SensorManager addSensors() {
		SensorManager sensors = app.getSystemService(SensorManager.class);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		return sensors;
	}

	/**
	 * Idling delivers the state change to listeners on the main looper.
	 */
	private static void ringing(TelephonyManager phone) {
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "");
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Background music from the files folder, playing. */
	static MediaPlayer playMusic(Activity game) throws Exception {
		// Robolectric's player needs media info for a source before it can prepare. Here every
		// source gets 60 seconds.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		FileOutputStream out = new FileOutputStream(new File(game.getFilesDir(), "bgm.ogg"));
		out.write(new byte[] { 1, 2, 3, 4 });
		out.close();
		// Binds the file with the last flag true, plays it looped and returns the player kept in
		// mMediaPlayer.
		GaJNI.playSound(GaJNI.bindSound("bgm.ogg", 0, 4, true), 1f, true);
		return (MediaPlayer) soundManagerField("mMediaPlayer").get(null);
	}

	/**
	 * setAccessible lets tests use private fields. Because the fields are static, callers pass
	 * null as the object.
	 */
	static Field soundManagerField(String name) throws Exception {
		Field field = GaSoundManager.class.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
