package com.igaworks.adbrixtracersdk.cores;

import android.util.Log;

/**
 * Writes the SDK's messages to the Android log at the given priority.
 */
public class ATLogger {

	public void Logging(String tag, String msg, int level) {
		Log.println(level, tag, msg);
	}

	/** Prefixes the message with the method of the first stack element, where the log was made. */
	public void Logging(String tag, StackTraceElement[] st, String msg, int level) {
		Logging(tag, st[0].getClassName() + "." + st[0].getMethodName() + ": " + msg, level);
	}
}
