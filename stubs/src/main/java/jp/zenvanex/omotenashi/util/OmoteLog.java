// Stand-in for the ad SDK (not available here): Android's log, each message behind the app's
// package name.
package jp.zenvanex.omotenashi.util;

import android.content.Context;
import android.util.Log;

public class OmoteLog {

	private static String packageName;

	public static void init(Context context) {
		packageName = context.getPackageName();
	}

	public static void i(String tag, String msg) {
		Log.i(tag, packageName + ": " + msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, packageName + ": " + msg);
	}
}
