// Stand-in for the ad SDK (not available here): where an ad image is cached.
package jp.zenvanex.omotenashi.image;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class ImageFileCacheManager {

	public static String getFileFullPath(Context context, String url) {
		return new File(context.getCacheDir(), Uri.parse(url).getLastPathSegment()).getPath();
	}
}
