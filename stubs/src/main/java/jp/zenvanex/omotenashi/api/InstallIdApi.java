// Stand-in for the ad SDK (not available here): a random id made on the first call and kept.
package jp.zenvanex.omotenashi.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class InstallIdApi {

	public static String getInstallId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("omotenashi", Context.MODE_PRIVATE);
		String id = prefs.getString("install_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("install_id", id).apply();
		}
		return id;
	}
}
