/*
 * Drives ADBrixManager's static API end to end: each test starts and ends sessions, logs
 * activities, then reads the records kept in "activityForTracking", each stored as both key and
 * value. Records that a send takes away return once that send fails, and awaitStored waits for
 * them. freshProcess resets the statics first, so each test begins as a new process would.
 */
package com.igaworks.adbrixtracersdk.interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.igaworks.adbrixtracersdk.cores.ATRequestParameter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ADBrixManagerTest {

	private Application app;

	@Before
	public void freshProcess() throws Exception {
		// Reflection, because these statics outlive Robolectric's per-test application and no API
		// resets them: a set appContext would store demographics at once instead of keeping them, the
		// old tracer keeps the session stack count (a new tracer zeroes it), an end time on the wall
		// clock makes the next start continue that session, and the parameter singleton keeps the
		// first test's context and so its SharedPreferences.
		set(ADBrixManager.class, "appContext", null);
		set(ADBrixManager.class, "tracerInstance", null);
		set(ADBrixManager.class, "endTimer", 0L);
		set(ATRequestParameter.class, "instance", null);
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void recordsChainAndComeBackWhenTheSendFails() throws Exception {
		// Set before startSession, while no app context exists, so they are kept rather than
		// stored. The next assertion checks nothing is stored yet, and the one after endSession
		// checks both arrive.
		ADBrixManager.setAge(30);
		ADBrixManager.setGender(ADBrixManager.Gender.MALE);
		ADBrixManager.startSession(app);
		assertTrue(app.getSharedPreferences("demoForTracking", 0).getAll().isEmpty());
		// Right after startSession, only the session start is stored, with empty previous group
		// and activity.
		List<JSONObject> start = stored();
		assertEquals(1, start.size());
		assertRecord(start.get(0), "", "", "session", "start", "");

		ADBrixManager.custom("tutorial");
		ADBrixManager.buy("gem", "shop");
		ADBrixManager.retention("day2");
		ADBrixManager.viral("invite", "kakao");
		ADBrixManager.firstTimeExperience("level1");
		ADBrixManager.error("io", new Exception("boom"));
		// Each row is group, activity and param in the order logged, and each record's prev fields
		// must name the row before it. retention is stored under group "ret" and
		// firstTimeExperience under "fte", and error takes the exception's message as its param.
		String[][] chain = { { "session", "start", "" }, { "custom", "tutorial", "" }, { "buy", "gem", "shop" },
				{ "ret", "day2", "" }, { "viral", "invite", "kakao" }, { "fte", "level1", "" }, { "error", "io", "boom" } };

		ADBrixManager.endSession();
		List<JSONObject> end = stored();
		assertEquals(1, end.size());
		// endSession leaves only its end record, whose previous entry is the last activity logged
		// and whose param must be a non-negative whole number.
		assertRecord(end.get(0), "error", "io", "session", "end", end.get(0).getString("param"));
		assertTrue(Long.parseLong(end.get(0).getString("param")) >= 0);
		// Each demographic is JSON text used as its own key, and the test expects "2" for MALE.
		assertEquals(new HashSet<String>(Arrays.asList("{\"demo_key\":\"age\",\"demo_value\":\"30\"}",
				"{\"demo_key\":\"gender\",\"demo_value\":\"2\"}")), app.getSharedPreferences("demoForTracking", 0).getAll().keySet());

		// Eight records: the seven of the chain plus the session end.
		awaitStored(chain.length + 1);
		Map<String, JSONObject> byActivity = new HashMap<String, JSONObject>();
		for (JSONObject r : stored()) byActivity.put(r.getString("activity"), r);
		// Starts at 1 because the start record has no predecessor and was already checked.
		for (int i = 1; i < chain.length; i++) {
			assertRecord(byActivity.get(chain[i][1]), chain[i - 1][0], chain[i - 1][1], chain[i][0], chain[i][1], chain[i][2]);
		}
	}

	@Test
	public void secondStartWithinAMinuteContinuesTheSession() throws Exception {
		ADBrixManager.startSession(app);
		ADBrixManager.custom("a");
		ADBrixManager.endSession();
		awaitStored(3);

		ADBrixManager.startSession(app);
		// The stored records go to the tracker again; the end of the continued session is dropped.
		assertTrue(stored().isEmpty());
		ADBrixManager.custom("b");
		// Three records again: a, start and b. The end of the first run is gone, and b's previous
		// is a, so the chain carries across the restart.
		awaitStored(3);

		List<String> activities = new ArrayList<String>();
		for (JSONObject r : stored()) {
			activities.add(r.getString("activity"));
			if (r.getString("activity").equals("b")) assertRecord(r, "custom", "a", "custom", "b", "");
		}
		activities.sort(null);
		assertEquals(Arrays.asList("a", "b", "start"), activities);
		JSONObject body = new JSONObject(ATRequestParameter.getATRequestParameter(app).getTrackingParameterForADBrix(new ArrayList<String>()));
		// The continued session is not counted as a new launch, so the count stays at 1 after two
		// starts.
		assertEquals(1, body.getInt("app_launch_count"));
	}

	private List<JSONObject> stored() throws Exception {
		List<JSONObject> records = new ArrayList<JSONObject>();
		for (Map.Entry<String, ?> e : app.getSharedPreferences("activityForTracking", 0).getAll().entrySet()) {
			// Every record must be stored with itself as both key and value; the braces are added
			// back so it can be parsed.
			assertEquals(e.getKey(), e.getValue());
			records.add(new JSONObject("{" + e.getValue() + "}"));
		}
		return records;
	}

	/** The tracker's HTTP thread fails and posts to the main looper; run it until it has. */
	private void awaitStored(int count) throws Exception {
		// Polls every 20 ms for up to 10 seconds, idling the main looper each time so posted
		// callbacks run. If the count is never reached, it fails and lists the records seen.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (app.getSharedPreferences("activityForTracking", 0).getAll().size() == count) return;
		}
		fail("records not stored again: " + stored());
	}

	private static void assertRecord(JSONObject r, String prevGroup, String prevActivity, String group, String activity,
			String param) throws Exception {
		assertEquals(prevGroup, r.getString("prev_group"));
		assertEquals(prevActivity, r.getString("prev_activity"));
		assertEquals(group, r.getString("group"));
		assertEquals(activity, r.getString("activity"));
		assertEquals(param, r.getString("param"));
		// created_at must be exactly 14 digits.
		assertTrue(r.getString("created_at").matches("\\d{14}"));
	}

	private static void set(Class<?> type, String name, Object value) throws Exception {
		// getDeclaredField finds private fields declared on the class itself; setAccessible allows
		// writing them, and a null target addresses a static field.
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}
}
