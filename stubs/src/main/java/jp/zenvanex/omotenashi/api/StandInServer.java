// Stand-in for the ad SDK's server (not available here): a folder of this machine, named by the
// system property omotenashi.server. Each request is appended to its requests.txt as one line,
// name?key=value&key=value, with install_id and, while one is kept, app_viewer_id.
package jp.zenvanex.omotenashi.api;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.zenvanex.omotenashi.id.AppViewerIdManager;

class StandInServer {

	static File folder() {
		return new File(System.getProperty("omotenashi.server"));
	}

	static void send(Context context, String name, String... pairs) {
		List<String> all = new ArrayList<String>(Arrays.asList(pairs));
		Collections.addAll(all, "install_id", InstallIdApi.getInstallId(context));
		String appViewerId = AppViewerIdManager.getInstance(context).getAppViewerId();
		if (appViewerId != null) {
			Collections.addAll(all, "app_viewer_id", appViewerId);
		}
		StringBuilder line = new StringBuilder(name);
		for (int i = 0; i < all.size(); i += 2) {
			line.append(i == 0 ? "?" : "&").append(all.get(i)).append("=")
					.append(URLEncoder.encode(String.valueOf(all.get(i + 1)), StandardCharsets.UTF_8));
		}
		try (FileWriter writer = new FileWriter(new File(folder(), "requests.txt"), true)) {
			writer.write(line + "\n");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
