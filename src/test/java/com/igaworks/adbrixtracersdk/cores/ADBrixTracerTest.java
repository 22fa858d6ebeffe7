/*
 * Tests the tracer's callbacks under Robolectric by calling them directly with canned JSON
 * answers, then checking what was left in SharedPreferences or shown as a toast. setUp clears the
 * parameter singleton so that each test's preferences belong to its own application.
 */
package com.igaworks.adbrixtracersdk.cores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ADBrixTracerTest {

	/**
	 * Records in stored form: the inside of a JSON object without braces. Preferences keep each
	 * one as both key and value.
	 */
	private static final String R1 = "\"group\":\"custom\",\"activity\":\"a\"";
	private static final String R2 = "\"group\":\"buy\",\"activity\":\"gem\"";

	private Application app;
	private ADBrixTracer tracer;

	@Before
	public void setUp() throws Exception {
		// The singleton keeps the context of the first test's application; a new process has none.
		Field instance = ATRequestParameter.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		app = RuntimeEnvironment.getApplication();
		// The hash key is 16 characters, the length the AES helpers use as both key and IV.
		tracer = new ADBrixTracer("tracer-app-key", "0123456789abcdef", "cn", false, false, app);
	}

	@Test
	public void failedTrackingKeepsTheRecordsAgain() {
		// An accepted answer leaves nothing stored. A rejected one writes each sent record back as
		// its own entry.
		tracer.callbackTrackingADBrix("{\"Result\":true}", list(R1), false);
		assertTrue(prefs("activityForTracking").getAll().isEmpty());

		tracer.callbackTrackingADBrix("{\"Result\":false}", list(R1, R2), false);
		assertEquals(new HashSet<String>(list(R1, R2)), prefs("activityForTracking").getAll().keySet());
	}

	@Test
	public void demographicsAreClearedOnlyWhenAccepted() {
		// One stored demographic, which a rejected answer must leave in place for the next send.
		prefs("demoForTracking").edit().putString("{}", "{}").commit();
		tracer.callbackDemographicADBrix("{\"Result\":false}");
		assertEquals(1, prefs("demoForTracking").getAll().size());

		tracer.callbackDemographicADBrix("{\"Result\":true}");
		assertTrue(prefs("demoForTracking").getAll().isEmpty());
	}

	@Test
	public void referrerAnswerKeepsReferralUserAndConversionKeys() throws Exception {
		// The "-1" entry must be left out of the conversion keys, as the later assertion on only 7
		// and 9 shows.
		tracer.callbackReferrerADBrix("{\"Result\":true,\"Data\":{\"conversion_key_list\":[\"-1\",\"7\",\"9\"],"
				+ "\"referralKey\":\"ref-5\",\"user_no\":\"42\"}}");

		ATRequestParameter parameter = ATRequestParameter.getATRequestParameter(app);
		assertEquals("ref-5", parameter.getReferralKey());
		// Used here only to read the common fields, since no demographics are stored in this test.
		JSONObject body = new JSONObject(parameter.getDemographicParameter());
		assertEquals("ref-5", body.getString("referral_key"));
		assertEquals("42", body.getString("user_no"));
		HashSet<String> keys = new HashSet<String>();
		for (int i = 0; i < body.getJSONArray("conversion_keys").length(); i++) keys.add(body.getJSONArray("conversion_keys").getString(i));
		assertEquals(new HashSet<String>(list("7", "9")), keys);
	}

	@Test
	public void completeAnswerMarksLiveCampaignRemovesRecordsAndShowsPopup() {
		// The "other" entry is not in the answered list, so it must survive while R1 and R2 are
		// removed.
		prefs("activityForComplete").edit().putString(R1, R1).putString(R2, R2).putString("other", "other").commit();

		tracer.callbackCompleteADBrix("{\"Result\":true,\"Data\":{\"CampaignActivity\":[\"c1\"],\"IsPopUp\":true,"
				+ "\"Title\":\"Mission\",\"Message\":\"Reward sent\",\"MaxStep\":5,\"CurrentStep\":2}}", list(R1, R2));

		assertEquals(100, tracer.getIsLiveCampaign());
		assertEquals(list("c1"), tracer.getCompleteCampaignList());
		assertEquals(new HashSet<String>(list("other")), prefs("activityForComplete").getAll().keySet());
		// ShadowToast keeps the last toast shown, so its layout can be walked. The icon is an
		// ImageView and is skipped, leaving title, message and step in that order.
		ViewGroup popup = (ViewGroup) ShadowToast.getLatestToast().getView();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < popup.getChildCount(); i++) {
			if (popup.getChildAt(i) instanceof TextView) texts.add(((TextView) popup.getChildAt(i)).getText().toString());
		}
		assertEquals(list("Mission", "Reward sent", "2 / 5"), texts);
	}

	private SharedPreferences prefs(String name) {
		return app.getSharedPreferences(name, 0);
	}

	/**
	 * Returns a resizable copy, since Arrays.asList alone gives a fixed-size list.
	 */
	private static ArrayList<String> list(String... values) {
		return new ArrayList<String>(Arrays.asList(values));
	}
}
