package com.tencent.bugly.crashreport;

import android.content.Context;

/**
 * Stand-in for the Bugly crash-reporting SDK, whose service reports to an outside server. It keeps
 * the app id it is given and sends nothing.
 */
public class CrashReport {
	private static String appId;

	public static void initCrashReport(Context context, String id, boolean debug) {
		appId = id;
	}
}
