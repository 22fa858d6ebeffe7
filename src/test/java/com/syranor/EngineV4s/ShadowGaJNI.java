/*
 * Replaces GaJNI's engine-facing methods under Robolectric so the Java side of the engine can run
 * in tests. Each method that would act on the engine appends a short text line to calls, which
 * tests read to check what reached the engine and in what order. The three background-run getters
 * instead answer with the field or with fixed numbers.
 */
package com.syranor.EngineV4s;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/** Stands in for the native engine's side of GaJNI in tests: it records each call made into it. */
@Implements(GaJNI.class)
public class ShadowGaJNI {

	/**
	 * Wrapped as a synchronized list so that appends from another thread and reads by the test
	 * don't race.
	 */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	/** What the engine answers to isBackgroundRun. */
	public static boolean backgroundRun;

	/**
	 * Robolectric runs this between tests, so recorded calls and the background flag never leak
	 * into the next test.
	 */
	@Resetter
	public static void reset() {
		calls.clear();
		backgroundRun = false;
	}

	@Implementation
	protected static int nativeRender(boolean background) {
		// Records the flag as "render true" or "render false"; 0 is returned for every frame.
		calls.add("render " + background);
		return 0;
	}

	@Implementation
	protected static void nativeTouch(int process, int cnt, float x, float y) {
		calls.add("touch " + process + " " + cnt + " " + x + " " + y);
	}

	@Implementation
	protected static void nativePause() {
		calls.add("pause");
	}

	@Implementation
	protected static void nativeResume() {
		calls.add("resume");
	}

	@Implementation
	protected static void nativeOnBackPressed() {
		calls.add("back");
	}

	@Implementation
	protected static void nativeDone() {
		calls.add("done");
	}

	@Implementation
	protected static void nativeUpdateAccelerometer(float x, float y, float z) {
		calls.add("accelerometer " + x + " " + y + " " + z);
	}

	@Implementation
	protected static void nativeUpdateOrientation(float x, float y, float z) {
		calls.add("orientation " + x + " " + y + " " + z);
	}

	@Implementation
	protected static boolean isBackgroundRun() {
		return backgroundRun;
	}

	@Implementation
	protected static int getBackgroundRunTimeout() {
		// Fixed values, 2000 here and 50 below, with no field that lets a test change them.
		return 2000;
	}

	@Implementation
	protected static int getBackgroundRunFrameRate() {
		return 50;
	}

	@Implementation
	protected static void nativeWebviewCommandCB(byte[] data) {
		// The bytes become text through the platform's default charset, so non-ASCII commands
		// appear as that charset decodes them.
		calls.add("webview " + new String(data));
	}
}
