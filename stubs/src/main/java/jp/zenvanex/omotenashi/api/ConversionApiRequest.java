// Stand-in for the ad SDK (not available here): keeps the app viewer id and sends a conversion.
package jp.zenvanex.omotenashi.api;

import android.content.Context;

import jp.zenvanex.omotenashi.id.AppViewerIdManager;

public class ConversionApiRequest {

	public static void sendConversion(Context context, String appViewerId) {
		AppViewerIdManager.getInstance(context).setAppViewerId(appViewerId);
		StandInServer.send(context, "conversion");
	}
}
