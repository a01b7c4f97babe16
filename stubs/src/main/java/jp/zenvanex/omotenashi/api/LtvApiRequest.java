// Stand-in for the ad SDK (not available here): sends an LTV with the parameters added since the
// last send.
package jp.zenvanex.omotenashi.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LtvApiRequest {

	private static final List<String> params = new ArrayList<String>();

	public static void addParam(String key, String value) {
		params.add(key);
		params.add(value);
	}

	public static void sendLtv(Context context, int cvPoint) {
		params.add(0, "cv_point");
		params.add(1, String.valueOf(cvPoint));
		StandInServer.send(context, "ltv", params.toArray(new String[0]));
		params.clear();
	}
}
