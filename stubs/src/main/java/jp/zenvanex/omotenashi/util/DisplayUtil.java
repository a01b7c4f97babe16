// Stand-in for the ad SDK (not available here): display sizes.
package jp.zenvanex.omotenashi.util;

import android.content.Context;

public class DisplayUtil {

	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public static int getAdHeight(Context context, int height) {
		return (int) (height * getDensity(context));
	}
}
