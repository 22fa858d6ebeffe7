/*
 * Calls the static bridge the native engine uses and checks what the app does in response. It
 * covers purchase polling, the text field, sound effects and music, the web popup, dialogs and
 * vibration. Most tests first start the game activity through AppHost.launch, so the static fields
 * in GaApp point at live views. Calls made from another thread are followed by idling the main
 * looper, where that work runs. ShadowGaJNI.calls holds the engine-side callbacks in the order
 * they came.
 */
package com.syranor.EngineV4s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syranor.EngineV4s.utils.GaIME;
import com.syranor.EngineV4s.utils.GaUtil;
import com.syranor.EngineV4s.utils.GaWebView;
import com.syranor.ch2_cn.AppHost;
import com.syranor.ch2_cn.CrimsonHeart2_cn;

import java.io.FileOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** What the engine asks of the app through GaJNI's static methods. */
@RunWith(RobolectricTestRunner.class)
public class EngineBridgeTest {

	@Test
	public void purchaseStateOfTheStoreBuildIsUnpaidUntilAPaidResult() {
		// The first update after onPgOpen reports STATE_RESULT and the result reads 2. The next
		// update reports STATE_NONE, after which the result reads 1.
		GaApp_cn.onPgOpen("pid", "item", "tid", "{}", "uri");
		assertEquals(GaApp.STATE_RESULT, GaApp_cn.updatePurchaseResult());
		assertEquals(2, GaApp_cn.getPurchaseResult());
		assertEquals(GaApp.STATE_NONE, GaApp_cn.updatePurchaseResult());
		assertEquals(1, GaApp_cn.getPurchaseResult());
		// A paid result makes the next update report STATE_RESULT with result 0 and leaves
		// GaApp.DATA empty. Clearing it turns the result back to 2 without another update.
		GaApp_cn.app.setPaidResult(true);
		assertEquals(GaApp.STATE_RESULT, GaApp_cn.updatePurchaseResult());
		assertEquals(0, GaApp_cn.getPurchaseResult());
		assertEquals("", GaApp.DATA);
		GaApp_cn.app.setPaidResult(false);
		assertEquals(2, GaApp_cn.getPurchaseResult());
	}

	@Test
	public void textInputOpensByModeKeepsItsTextAndCursorAndClosesOnDone() throws Exception {
		AppHost.launch();
		GaIME ime = GaApp.mImeEditText;
		// Opening a closed field returns false and applies its mode. Opening it again while it is
		// open returns true and keeps the email type from the first call. The cursor starts after
		// the 4 bytes of "mail".
		assertFalse(GaJNI.IME_OPEN(GaIME.IME_MODE__TEXT | GaIME.IME_MODE__EMAIL, "mail".getBytes(), 8));
		assertTrue(GaJNI.IME_OPEN(GaIME.IME_MODE__NUMBER, new byte[0], 8));
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
				| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, ime.getInputType());
		assertEquals(4, GaJNI.IME_GetCursor());

		// 4 bytes are there; of three 3-byte letters only one fits in the 8-byte limit.
		ime.getText().append("가나다");
		assertEquals("mail가", new String(GaJNI.IME_GETTEXT(8)));
		// A second read with no change returns null. After IME_SETTEXT the next read gives the new
		// text.
		assertNull(GaJNI.IME_GETTEXT(8));
		GaJNI.IME_SETTEXT("abc");
		assertEquals("abc", new String(GaJNI.IME_GETTEXT(8)));
		// The cursor is clamped to the text: 9 on "abc" gives 3, and -2 gives 0.
		GaJNI.IME_SetCursor(9);
		assertEquals(3, GaJNI.IME_GetCursor());
		GaJNI.IME_SetCursor(-2);
		assertEquals(0, GaJNI.IME_GetCursor());
		// From the engine's thread, both calls reach the field on the UI thread, in order.
		Thread engine = new Thread(() -> { GaJNI.IME_SETTEXT("ab"); GaJNI.IME_SetCursor(9); });
		engine.start();
		engine.join();
		shadowOf(Looper.getMainLooper()).idle();
		// 2 is the length of "ab", so the cursor call ran after the text had been set, not before.
		assertEquals(2, GaJNI.IME_GetCursor());

		// IME_UPDATE is true once after the Done action and false again on the next poll.
		assertFalse(GaJNI.IME_UPDATE());
		ime.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(GaJNI.IME_UPDATE());
		assertFalse(GaJNI.IME_UPDATE());
		// Done closed the field, so this open returns false and now applies the number mode.
		assertFalse(GaJNI.IME_OPEN(GaIME.IME_MODE__NUMBER, new byte[0], 8));
		assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, ime.getInputType());
		GaJNI.IME_CLOSE();
		// With the field closed, the next open sets the input type again, and the encryption flag
		// makes it a password field.
		assertFalse(ime.imeOpen);
		GaJNI.IME_OPEN(GaIME.IME_MODE__TEXT | GaIME.IME_MODE__ASCII | GaIME.IME_MODE__ENCRYPTION, new byte[0], 8);
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
				| InputType.TYPE_TEXT_VARIATION_PASSWORD, ime.getInputType());
	}

	@Test
	public void soundBindsAnEffectOnceForgetsEffectsOnReleaseAndStopsTheMusic() throws Exception {
		ActivityController<CrimsonHeart2_cn> controller = AppHost.launch();
		Activity game = controller.get();
		// A name with no file gives -1.
		assertEquals(-1, GaJNI.bindSound("missing.ogg", 0, 0, false));
		FileOutputStream out = new FileOutputStream(new File(game.getFilesDir(), "hit.ogg"));
		out.write(new byte[] { 1, 2, 3, 4 });
		out.close();
		// Offset 0 and length 4 cover the whole file. Binding the same name again returns the same
		// id and keeps a single entry in mSoundInfo.
		int hit = GaJNI.bindSound("hit.ogg", 0, 4, false);
		assertEquals(hit, GaJNI.bindSound("hit.ogg", 0, 4, false));
		List<?> effects = (List<?>) GameActivityTest.soundManagerField("mSoundInfo").get(null);
		assertEquals(1, effects.size());
		// Counts this process's open file descriptors before 20 more binds. If each bind left a
		// file open, the count would grow by 20.
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 20; i++) GaJNI.bindSound("hit.ogg", 0, 4, false);
		assertTrue("binding again closes the file", new File("/proc/self/fd").list().length < open + 10);
		GaJNI.playSound(hit, 1f, false);
		// releaseFx empties the effect list that was read by reflection.
		GaJNI.releaseFx();
		assertTrue(effects.isEmpty());

		// Music is addressed as 0x1000 here. After stopSound, a pause and resume of the activity
		// must not restart it; only playSound does.
		MediaPlayer music = GameActivityTest.playMusic(game);
		assertTrue(music.isPlaying());
		assertTrue(music.isLooping());
		GaJNI.stopSound(0x1000);
		assertFalse(music.isPlaying());
		controller.pause().resume();
		assertFalse("a stopped track stays stopped", music.isPlaying());
		GaJNI.playSound(0x1000, 1f, true);
		assertTrue(music.isPlaying());
	}

	@Test
	public void webPopupShowsWhenItsPageIsReadyRunsCommandsAndCloses() throws Exception {
		Activity game = AppHost.launch().get();
		// Cleared so that only commands from this popup are compared.
		ShadowGaJNI.calls.clear();
		// The last argument false shows the popup once its page finishes: IsActive is true at
		// once, IsShow only after onPageFinished.
		GaJNI.openWebViewPopupWithPostParam("http://localhost/event", "a+b", 300, 200, false);
		WebView popup = GaWebView.webView;
		assertTrue(GaJNI.IsActiveWebViewPopup());
		WebViewClient client = shadowOf(popup).getWebViewClient();
		client.onPageFinished(popup, "http://localhost/event");
		assertTrue(GaJNI.IsShowWebViewPopup());
		assertSame(game.findViewById(android.R.id.content), popup.getParent());
		assertEquals(300, popup.getLayoutParams().width);

		// Links with the anbcmd: scheme are consumed. The decoded URL reaches the engine as a
		// webview call, and anbcmd:close hides, detaches and destroys the popup and clears the
		// static webView.
		assertTrue(client.shouldOverrideUrlLoading(popup, "anbcmd:reward%20gold"));
		assertEquals(Arrays.asList("webview anbcmd:reward gold"), ShadowGaJNI.calls);
		assertTrue(client.shouldOverrideUrlLoading(popup, "anbcmd:close"));
		assertNull(GaWebView.webView);
		assertEquals(View.GONE, popup.getVisibility());
		assertNull(popup.getParent());
		assertTrue(shadowOf(popup).wasDestroyCalled());
		assertFalse(GaJNI.IsShowWebViewPopup());

		// A popup that waits to be shown is closed when another one opens.
		GaJNI.openWebViewPopupWithPostParam("http://localhost/first", "", 300, 200, true);
		WebView first = GaWebView.webView;
		shadowOf(first).getWebViewClient().onPageFinished(first, "http://localhost/first");

		GaJNI.openWebViewPopupWithPostParam("http://localhost/notice", "", 300, 200, true);
		popup = GaWebView.webView;
		// ShowWebView returns false while the page has not finished.
		assertFalse(GaJNI.ShowWebView());
		assertTrue(shadowOf(first).wasDestroyCalled());
		shadowOf(popup).getWebViewClient().onPageFinished(popup, "http://localhost/notice");
		assertFalse(GaJNI.IsShowWebViewPopup());
		assertTrue(GaJNI.ShowWebView());
		assertTrue(GaJNI.IsShowWebViewPopup());
		assertSame(game.findViewById(android.R.id.content), popup.getParent());
		// The view with id 1 inside the popup closes it, with the same result as anbcmd:close:
		// static cleared, view gone, not shown.
		popup.findViewById(1).performClick();
		assertNull(GaWebView.webView);
		assertEquals(View.GONE, popup.getVisibility());
		assertFalse(GaJNI.IsShowWebViewPopup());

		// Two closes from the engine's thread before the UI thread runs either of them.
		GaJNI.openWebViewPopupWithPostParam("http://localhost/last", "", 300, 200, false);
		Thread engine = new Thread(() -> { GaJNI.closeWebViewPopup(); GaJNI.closeWebViewPopup(); });
		engine.start();
		engine.join();
		// Running both queued closes must leave no popup. The second close finds none, and an
		// exception from it would surface here.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(GaWebView.webView);

		// openWebPage hands the URL to another activity with ACTION_VIEW and does not use the
		// popup.
		GaJNI.openWebPage("http://localhost/page");
		Intent browser = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("http://localhost/page"), browser.getData());
	}

	@Test
	public void alarmDialogMayFinishAndActivityFinishShowsTheMemoryHackAlarm() {
		Activity game = AppHost.launch().get();
		// Code -97 opens the memory alarm, and the activity finishes only when its button is
		// pressed. Code 0 below finishes at once.
		GaJNI.activityFinish(-97);
		AlertDialog alarm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Warning", shadowOf(alarm).getTitle());
		assertEquals("Memory tampering was detected. The game will close.", shadowOf(alarm).getMessage());
		assertFalse(game.isFinishing());
		AppHost.press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(game.isFinishing());

		game = AppHost.launch().get();
		// With the third argument false, the dialog's button leaves the activity running.
		GaUtil.openDialog("Notice", "Maintenance", false);
		AppHost.press(DialogInterface.BUTTON_POSITIVE);
		assertFalse(game.isFinishing());
		GaJNI.activityFinish(0);
		assertTrue(game.isFinishing());
	}

	@Test
	public void vibratesOnlyWhileEnabled() {
		Vibrator vibrator = AppHost.launch().get().getSystemService(Vibrator.class);
		// With vibration off, hasVibrator reports false and playVib does not vibrate.
		GaApp.vibration = false;
		GaJNI.playVib(100);
		assertFalse(GaJNI.hasVibrator());
		assertFalse(shadowOf(vibrator).isVibrating());
		GaApp.vibration = true;
		GaJNI.playVib(100);
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(100, shadowOf(vibrator).getMilliseconds());
		GaJNI.stopVib();
		assertTrue(shadowOf(vibrator).isCancelled());
	}
}
