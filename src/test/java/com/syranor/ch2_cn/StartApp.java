/*
 * Launches the splash and game activities through AppHost and prints each one's state and the
 * views in its content area. It also prints the engine view and text field GaApp holds, as a smoke
 * run with no assertions.
 */
package com.syranor.ch2_cn;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.syranor.EngineV4s.GaApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app in its host and prints what is on screen. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		Activity game = AppHost.launch().get();
		print(AppHost.splash.get());
		print(game);
		System.out.println("engine view: " + GaApp.mGLView + ", text field: " + GaApp.mImeEditText);
	}

	private static void print(Activity activity) {
		System.out.println(activity.getClass().getName() + (activity.isFinishing() ? " (finished)" : " (on screen)"));
		ViewGroup content = activity.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			View view = content.getChildAt(i);
			// Layout sizes print as raw ints, so -1 stands for MATCH_PARENT and -2 for
			// WRAP_CONTENT.
			System.out.println("  " + view.getClass().getName() + " " + view.getLayoutParams().width + "x"
					+ view.getLayoutParams().height);
		}
	}
}
