// Stand-in for the ad SDK (not available here): sends a session.
package jp.zenvanex.omotenashi.api;

import android.content.Context;

public class SessionApiRequest {

	public static void sendSession(Context context) {
		StandInServer.send(context, "session");
	}
}
