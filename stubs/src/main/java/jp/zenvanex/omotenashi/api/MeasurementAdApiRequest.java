// Stand-in for the ad SDK (not available here): sends a click measurement for an ad.
package jp.zenvanex.omotenashi.api;

import android.content.Context;

public class MeasurementAdApiRequest {

	public static void sendMeasurementAd(Context context, String adId) {
		StandInServer.send(context, "measurement_ad", "ad_id", adId);
	}
}
