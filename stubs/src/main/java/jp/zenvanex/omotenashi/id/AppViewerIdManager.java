// Stand-in for the ad SDK (not available here): keeps the app viewer id that a conversion was
// given, one instance for the application.
package jp.zenvanex.omotenashi.id;

import android.content.Context;
import android.content.SharedPreferences;

public class AppViewerIdManager {

	private static AppViewerIdManager instance;

	private final Context context;

	private AppViewerIdManager(Context context) {
		this.context = context;
	}

	public static synchronized AppViewerIdManager getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new AppViewerIdManager(context.getApplicationContext());
		}
		return instance;
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences("omotenashi", Context.MODE_PRIVATE);
	}

	public String getAppViewerId() {
		return prefs().getString("app_viewer_id", null);
	}

	public void setAppViewerId(String appViewerId) {
		prefs().edit().putString("app_viewer_id", appViewerId).apply();
	}

	public void deleteAppViewrId() {
		prefs().edit().remove("app_viewer_id").apply();
	}
}
