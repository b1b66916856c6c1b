/*
 * Holds the switches and storage paths that SLog inherits. Its static block runs before SLog's
 * constants are set, and it turns logging on only when the build type is "eng".
 */
package com.almero.util.log;

import android.os.Build;
import android.os.Environment;

public class SLogSettings {
	public static String LOG_PREFIX = "c2dm";
	public static String[] LOG_ENABLE_LIST = null;
	public static boolean FEATURE_ENABLE_LOG = false;
	public static boolean FEATURE_ENABLE_SAVE_LOG = false;
	
	static final String LOG_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/slog";
	static final String LOG_FILE = LOG_PATH + "/log.txt";

	static{
		// Logging is only enabled on engineering builds
		if(Build.TYPE.equals("eng")){
			FEATURE_ENABLE_LOG = true;
		}else{
			FEATURE_ENABLE_LOG = false;
		}
	}
}
