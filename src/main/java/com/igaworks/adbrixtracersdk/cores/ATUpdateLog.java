/*
 * Holds the SDK's version string as one public constant.
 */
package com.igaworks.adbrixtracersdk.cores;

public class ATUpdateLog {

	public static final String VERSION = "1.0";
}
