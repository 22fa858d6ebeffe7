/*
 * Checks the activity that shows a pushed message as a dialog. The title comes from the "title"
 * extra and the text from "msg" inside the "messageBundle" bundle. The positive button opens the
 * splash activity and finishes; the negative one only finishes.
 */
package com.syranor.EngineV4s.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.syranor.ch2_cn.AppHost;
import com.syranor.ch2_cn.CrimsonHeart2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MessageDialogActivityTest {

	/**
	 * Builds the intent in the shape the activity reads and runs it through setup, so its dialog
	 * is on screen when this returns.
	 */
	private static MessageDialogActivity push(String title, String msg) {
		Bundle bundle = new Bundle();
		bundle.putString("msg", msg);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageDialogActivity.class)
				.putExtra("title", title).putExtra("messageBundle", bundle);
		return Robolectric.buildActivity(MessageDialogActivity.class, intent).setup().get();
	}

	@Test
	public void pushMessageShowsItsTitleAndTextAndShowOpensTheAppWhileCloseOnlyCloses() {
		MessageDialogActivity message = push("News", "Event%20today");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("News", shadowOf(dialog).getTitle());
		// The text is URL-decoded, so "%20" becomes a space.
		assertEquals("Event today", shadowOf(dialog).getMessage());
		AppHost.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(CrimsonHeart2.class.getName(), shadowOf(message).getNextStartedActivity().getComponent().getClassName());
		assertTrue(message.isFinishing());

		message = push("News", "Later");
		AppHost.press(DialogInterface.BUTTON_NEGATIVE);
		assertNull(shadowOf(message).getNextStartedActivity());
		assertTrue(message.isFinishing());
	}
}
