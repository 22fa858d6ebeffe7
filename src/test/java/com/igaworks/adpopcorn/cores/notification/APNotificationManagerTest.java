/*
 * Drives the notice queue with the main looper's fake clock. Two queued messages are shown as
 * toasts one after the other, three seconds each, and the SDK object's callback hears about each
 * one as its time ends. After the queue is empty, no more toasts or callbacks follow. Toast texts
 * are read by walking the toast's view for every TextView.
 */
package com.igaworks.adpopcorn.cores.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.igaworks.adpopcorn.cores.AdPOPcornSDK;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class APNotificationManagerTest {

	private final List<String> read = new ArrayList<String>();

	@Test
	public void queuedNoticesShowThreeSecondsEachThenStop() {
		// The anonymous SDK records the title of each model reported as read, or null for a null
		// model.
		APNotificationManager manager = new APNotificationManager(new AdPOPcornSDK() {
			@Override
			public void notificationMessageRead(APNotificationMessageModel model) {
				read.add(model == null ? null : model.getTitle());
			}
		});
		manager.SetNotificationQueue(Arrays.asList(new APNotificationMessageModel("First", "one"),
				new APNotificationMessageModel("Second", "two")));

		manager.ShowNotification(RuntimeEnvironment.getApplication());
		assertEquals(Arrays.asList("First", "one"), toastTexts());
		// At 2900 ms the first toast is still the latest and nothing is read yet. The next 100 ms
		// reaches the 3000 ms mark.
		idle(2900);
		assertEquals(Arrays.asList("First", "one"), toastTexts());
		assertEquals(Arrays.asList(), read);

		idle(100);
		assertEquals(Arrays.asList("First"), read);
		assertEquals(Arrays.asList("Second", "two"), toastTexts());

		idle(2900);
		assertEquals(Arrays.asList("First"), read);
		idle(100);
		assertEquals(Arrays.asList("First", "Second"), read);

		// Both notices are done, so ten more seconds must show no new toast and add no read
		// callback.
		int shown = ShadowToast.shownToastCount();
		idle(10000);
		assertEquals(shown, ShadowToast.shownToastCount());
		assertEquals(Arrays.asList("First", "Second"), read);
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
	}

	private static List<String> toastTexts() {
		List<String> texts = new ArrayList<String>();
		collect(ShadowToast.getLatestToast().getView(), texts);
		return texts;
	}

	/**
	 * Depth-first, so the texts come out in view order, the title before the message.
	 */
	private static void collect(View view, List<String> texts) {
		if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
		}
	}
}
