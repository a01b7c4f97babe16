package jp.zenvanex.omotenashiunity.wrapper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the part of the engine that loads the plug-in (not rebuilt here): its own Activity, then
 * the calls that the engine makes. Not a test: the README's example command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineExample {

	private View firstAd;

	@Test
	public void run() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		OmotenashiUnity.initialize(activity);
		OmotenashiUnity.sendSession();
		String type = System.getProperty("type");
		String position = System.getProperty("position");
		int showId = Integer.getInteger("showId");
		AdViewPromise promise = Boolean.getBoolean("autoSize")
				? OmotenashiUnity.showAdAutoSize(activity, type, position, showId, 0)
				: OmotenashiUnity.showAd(activity, type, position, showId, 0);
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("promise type: " + promise.getType());
		print(activity.findViewById(android.R.id.content), "");
		if (firstAd != null) {
			firstAd.performClick();
		}
		System.out.println("requests.txt:");
		File requests = new File(System.getProperty("omotenashi.server"), "requests.txt");
		for (String line : Files.readAllLines(requests.toPath())) {
			System.out.println("  " + line);
		}
	}

	/** Prints the view tree, and keeps the first view that takes a tap: the first ad. */
	private void print(View view, String indent) {
		String line = indent + view.getClass().getSimpleName();
		if (view instanceof RelativeLayout) {
			line += " gravity=0x" + Integer.toHexString(((RelativeLayout) view).getGravity());
		}
		Drawable image = view instanceof ImageView ? ((ImageView) view).getDrawable() : view.getBackground();
		if (image != null) {
			line += " image " + image.getIntrinsicWidth() + "x" + image.getIntrinsicHeight();
		}
		System.out.println(line);
		if (firstAd == null && view.hasOnClickListeners()) {
			firstAd = view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
