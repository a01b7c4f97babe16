// Stand-in for the ad SDK (not available here): the server's answer for a showId is
// <showId>.json in the stand-in server's folder, a JSON array of {"ID", "TYPE", "URL"}.
package jp.zenvanex.omotenashi.api;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import jp.zenvanex.omotenashi.image.ImageFileCacheManager;

public class AdLinkApiRequest {

	public interface AdApiListener {
		void onRequestSuccess(AdInfo[] info);
	}

	/**
	 * Reads the answer, caches each ad's image where getFileFullPath says, and hands the ads to
	 * the listener on the calling thread: an empty array when there is no answer, null when the
	 * answer can't be read.
	 */
	public static void showAd(Activity activity, String type, String position, int showId, AdApiListener listener) {
		File answer = new File(StandInServer.folder(), showId + ".json");
		AdInfo[] info = new AdInfo[0];
		if (answer.exists()) {
			try {
				JSONArray array = new JSONArray(new String(Files.readAllBytes(answer.toPath()), StandardCharsets.UTF_8));
				info = new AdInfo[array.length()];
				for (int i = 0; i < info.length; i++) {
					JSONObject o = array.getJSONObject(i);
					info[i] = new AdInfo();
					info[i].ID = o.getString("ID");
					info[i].TYPE = o.getString("TYPE");
					info[i].URL = o.getString("URL");
					try (InputStream in = answer.toURI().resolve(info[i].URL).toURL().openStream()) {
						Files.copy(in, Paths.get(ImageFileCacheManager.getFileFullPath(activity, info[i].URL)),
								StandardCopyOption.REPLACE_EXISTING);
					}
				}
			} catch (JSONException | IOException e) {
				info = null;
			}
		}
		listener.onRequestSuccess(info);
	}
}
