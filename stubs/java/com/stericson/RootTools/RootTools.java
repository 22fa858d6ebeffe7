/*
 * Small working replacement for the RootTools library, which is on no registry reached here.
 * Only the members the app calls: isRootAvailable looks for an su binary, isAccessGiven asks su
 * for the user id.
 */
package com.stericson.RootTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RootTools {

	public static boolean debugMode = false;

	private static final String[] SYSTEM_BIN_FOLDERS = { "/system/bin", "/system/xbin", "/system/sbin", "/sbin",
			"/vendor/bin", "/su/bin" };

	/** True when an su binary is in a PATH folder or in one of the usual system bin folders. */
	public static boolean isRootAvailable() {
		List<String> folders = new ArrayList<String>(Arrays.asList(SYSTEM_BIN_FOLDERS));
		String path = System.getenv("PATH");
		if (path != null) folders.addAll(Arrays.asList(path.split(File.pathSeparator)));
		for (String folder : folders) {
			if (new File(folder, "su").exists()) return true;
		}
		return false;
	}

	/** Runs su and is true only when it reports user id 0; false on any failure. */
	public static boolean isAccessGiven() {
		try {
			Process su = Runtime.getRuntime().exec(new String[] { "su", "-c", "id" });
			BufferedReader reader = new BufferedReader(new InputStreamReader(su.getInputStream()));
			String line = reader.readLine();
			su.waitFor();
			return line != null && line.contains("uid=0");
		} catch (Exception e) {
			if (debugMode) e.printStackTrace();
			return false;
		}
	}
}
