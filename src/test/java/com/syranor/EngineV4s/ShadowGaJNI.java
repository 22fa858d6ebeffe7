package com.syranor.EngineV4s;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Records the calls the app makes into the native engine. */
@Implements(GaJNI.class)
public class ShadowGaJNI {

	public static final List<String> calls = new ArrayList<String>();

	@Implementation
	protected static void nativePause() {
		calls.add("nativePause");
	}
}
