package com.syranor.ch2_cn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;

/** Starts the app as its launcher does: the splash activity, then the game activity it opens. */
public final class AppHost {

	public static ActivityController<CrimsonHeart2> splash;
	/** The intent the splash started when it ran out. */
	public static Intent started;

	public static ActivityController<CrimsonHeart2_cn> launch() {
		// A new MediaPlayer behaves as on a device: calls before it has a source are refused.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(InvalidStateBehavior.EMULATE));
		splash = Robolectric.buildActivity(CrimsonHeart2.class).setup();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		started = shadowOf(splash.get()).getNextStartedActivity();
		return Robolectric.buildActivity(CrimsonHeart2_cn.class, started).setup();
	}

	/** Presses a button of the dialog on screen and lets its handler run. */
	public static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Waits up to five seconds for what another thread does, idling the main looper meanwhile. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.getAsBoolean());
	}
}
