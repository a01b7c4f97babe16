package jp.zenvanex.omotenashiunity.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class OmotenashiUnityTest {

	/**
	 * JUnit makes a new folder for each test, so the answers and requests.txt of one test never
	 * reach another.
	 */
	@Rule
	public TemporaryFolder server = new TemporaryFolder();

	private Activity activity;
	private ViewGroup content;

	@Before
	public void setUp() throws Exception {
		System.setProperty("omotenashi.server", server.getRoot().getPath());
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		content = activity.findViewById(android.R.id.content);
		OmotenashiUnity.initialize(activity);
	}

	/**
	 * Runs the tasks already due on the paused main looper, such as ad setup and remove; delayed
	 * tasks like the scroll steps need idleFor.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * requests.txt exists only after a first send, so reading it earlier throws.
	 */
	private List<String> requests() throws Exception {
		return Files.readAllLines(new File(server.getRoot(), "requests.txt").toPath());
	}

	/**
	 * An empty file would give index -1 and an exception, so callers send at least one request
	 * first.
	 */
	private String lastRequest() throws Exception {
		List<String> lines = requests();
		return lines.get(lines.size() - 1);
	}

	private String installId() {
		return "install_id=" + OmotenashiUnity.getInstallId();
	}

	/** Writes the server's answer for showId, each ad "ID:TYPE:width:height", with its image. */
	private void answer(int showId, String... ads) throws Exception {
		StringBuilder json = new StringBuilder("[");
		for (String ad : ads) {
			String[] f = ad.split(":");
			ImageIO.write(new BufferedImage(Integer.parseInt(f[2]), Integer.parseInt(f[3]), BufferedImage.TYPE_INT_RGB),
					"png", server.newFile(f[0] + ".png"));
			// The buffer is longer than "[" only after the first ad, so commas go between ads and
			// never before the first.
			json.append(json.length() > 1 ? "," : "")
					.append(String.format("{\"ID\":\"%s\",\"TYPE\":\"%s\",\"URL\":\"%s.png\"}", f[0], f[1], f[0]));
		}
		Files.write(new File(server.getRoot(), showId + ".json").toPath(), (json + "]").getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The most recently added child of the content view is the ad just shown.
	 */
	private View shown() {
		return content.getChildAt(content.getChildCount() - 1);
	}

	/**
	 * Measures the bitmap in pixels, not the view, so scaling of the image itself can be checked.
	 */
	private static int width(ImageView image) {
		return ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void installIdIsKept() {
		String id = OmotenashiUnity.getInstallId();
		assertNotNull(id);
		assertEquals(id, OmotenashiUnity.getInstallId());
	}

	@Test
	public void deletedAppViewerIdLeavesLaterRequests() throws Exception {
		// The conversion stores "viewer 1", sent encoded as viewer+1; after the delete the session
		// line carries no app_viewer_id.
		OmotenashiUnity.sendConversion("viewer 1");
		idle();
		OmotenashiUnity.deleteAppViewerId();
		OmotenashiUnity.sendSession();
		idle();
		assertEquals(List.of("conversion?" + installId() + "&app_viewer_id=viewer+1", "session?" + installId()),
				requests());
	}

	@Test
	public void ltvCarriesTheParametersAddedBeforeIt() throws Exception {
		OmotenashiUnity.addParameter("item", "a&b");
		OmotenashiUnity.sendLtv(3);
		OmotenashiUnity.sendLtv(4);
		idle();
		assertEquals(List.of("ltv?cv_point=3&item=a%26b&" + installId(), "ltv?cv_point=4&" + installId()), requests());
	}

	@Test
	public void sendEvent() throws Exception {
		OmotenashiUnity.sendEvent(7, "buy", "shop", "o1", "s1", "sword", 1.5, 2, "JPY");
		idle();
		assertEquals("event?event_id=7&action=buy&label=shop&order_id=o1&sku=s1&item_name=sword"
				+ "&price=1.5&quantity=2&currency=JPY&" + installId(), lastRequest());
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void adHeightFollowsDensity() {
		// hdpi gives a density of 1.5, and 150 pixels is 1.5 times 100.
		assertEquals(150, OmotenashiUnity.getAdHeight());
	}

	@Test
	public void fileFullPathIsInTheCache() {
		// Only the URL's last path segment is kept, placed in the activity's cache folder.
		assertEquals(new File(activity.getCacheDir(), "b.png").getPath(),
				OmotenashiUnity.getFileFullPath("http://example.com/a/b.png"));
	}

	@Test
	public void bannerStandsAtItsPosition() throws Exception {
		answer(1, "b1:BANNER:300:50");
		AdViewPromise promise = OmotenashiUnity.showAd(activity, OmotenashiUnity.ADTYPE_BANNER, "TOP", 1, 0);
		// Nothing is decided until the main looper runs, so the type is still null here.
		assertNull(promise.getType());
		idle();
		assertEquals(OmotenashiUnity.ADTYPE_BANNER, promise.getType());
		RelativeLayout layout = (RelativeLayout) shown();
		assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, layout.getGravity());
		assertEquals(300, width((ImageView) layout.getChildAt(0)));

		// A position that is not recognised falls back to bottom centre.
		OmotenashiUnity.showAd(activity, OmotenashiUnity.ADTYPE_BANNER, "SOMEWHERE", 1, 0);
		idle();
		assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((RelativeLayout) shown()).getGravity());
	}

	@Test
	public void severalBannersScrollAndLoop() throws Exception {
		answer(2, "s1:BANNER:100:50", "s2:BANNER:100:50", "s3:BANNER:100:50", "s4:BANNER:100:50");
		OmotenashiUnity.showAd(activity, OmotenashiUnity.ADTYPE_BANNER, "BOTTOM", 2, 0);
		idle();
		HorizontalScrollViewForIconArray strip = (HorizontalScrollViewForIconArray) ((ViewGroup) shown()).getChildAt(0);
		// four 105 px icons pass the 320 px display: three passes, 1260 px ≥ 320 + 2 × 420
		assertEquals(12, ((LinearLayout) strip.getChildAt(0)).getChildCount());
		// it scrolls a step at a time, and once past one pass (420 px) it moves back by one pass
		int furthest = 0;
		// 600 steps of one pixel go well past one pass of 420, so the jump back happens; the
		// offset climbs to 420, goes to 421 and returns to 1, which is why 420 is the largest
		// value seen.
		for (int step = 0; step < 600; step++) {
			// Advances the paused clock by one scroll interval, so the delayed scroll steps run in
			// turn.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			furthest = Math.max(furthest, strip.getScrollX());
		}
		assertEquals(420, furthest);
	}

	@Test
	public void iconsStandInAColumnAtTheCorner() throws Exception {
		answer(3, "i1:ICON:60:60", "i2:ICON:60:60", "i3:ICON:60:60");
		AdViewPromise promise = OmotenashiUnity.showAd(activity, OmotenashiUnity.ADTYPE_ICON, "BOTTOM_RIGHT", 3, 0);
		idle();
		assertEquals(OmotenashiUnity.ADTYPE_ICON, promise.getType());
		RelativeLayout layout = (RelativeLayout) shown();
		assertEquals(Gravity.BOTTOM | Gravity.RIGHT, layout.getGravity());
		LinearLayout column = (LinearLayout) layout.getChildAt(0);
		assertEquals(LinearLayout.VERTICAL, column.getOrientation());
		assertEquals(3, column.getChildCount());
		// Icons in the column are parted by 5 px bottom margins, and the last icon has none.
		assertEquals(5, ((ViewGroup.MarginLayoutParams) column.getChildAt(0).getLayoutParams()).bottomMargin);
		assertEquals(0, ((ViewGroup.MarginLayoutParams) column.getChildAt(2).getLayoutParams()).bottomMargin);
	}

	@Test
	public void popupSendsItsTapAndCloses() throws Exception {
		answer(4, "p1:POPUP:240:320");
		AdViewPromise promise = OmotenashiUnity.showAd(activity, OmotenashiUnity.ADTYPE_POPUP, "CENTER", 4, 0);
		idle();
		assertEquals(OmotenashiUnity.ADTYPE_POPUP, promise.getType());
		FrameLayout popup = (FrameLayout) shown();
		ImageView close = (ImageView) popup.getChildAt(0);
		assertNotNull(close.getDrawable());
		// A tap on the popup frame sends its ad ID, while the close button only hides the popup
		// with GONE and leaves it in the view tree.
		popup.performClick();
		assertEquals("measurement_ad?ad_id=p1&" + installId(), lastRequest());
		close.performClick();
		assertEquals(View.GONE, popup.getVisibility());
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void autoSizeScalesByDensity() throws Exception {
		answer(1, "b1:BANNER:100:50");
		OmotenashiUnity.showAdAutoSize(activity, OmotenashiUnity.ADTYPE_BANNER, "TOP", 1, 0);
		idle();
		// With autoSize the 100 px image is scaled by the density, 100 × 1.5 = 150.
		assertEquals(150, width((ImageView) ((ViewGroup) shown()).getChildAt(0)));
	}

	@Test
	public void tapOnAnAdSendsItsId() throws Exception {
		answer(1, "b1:BANNER:300:50");
		OmotenashiUnity.showAd(activity, OmotenashiUnity.ADTYPE_BANNER, "TOP", 1, 0);
		idle();
		((ViewGroup) shown()).getChildAt(0).performClick();
		assertEquals("measurement_ad?ad_id=b1&" + installId(), lastRequest());
	}

	@Test
	public void removeTakesTheAdAwayOrKeepsItFromShowing() throws Exception {
		answer(1, "b1:BANNER:300:50");
		answer(4, "p1:POPUP:240:320");
		// remove is called before the main looper runs, so the banner never reaches the screen.
		OmotenashiUnity.showAd(activity, OmotenashiUnity.ADTYPE_BANNER, "TOP", 1, 0).remove();
		idle();
		assertEquals(0, content.getChildCount());

		AdViewPromise banner = OmotenashiUnity.showAd(activity, OmotenashiUnity.ADTYPE_BANNER, "TOP", 1, 0);
		AdViewPromise popup = OmotenashiUnity.showAd(activity, OmotenashiUnity.ADTYPE_POPUP, "TOP", 4, 0);
		idle();
		assertEquals(2, content.getChildCount());
		// After both ads are shown, remove detaches each of them once the posted tasks run.
		banner.remove();
		popup.remove();
		idle();
		assertEquals(0, content.getChildCount());
	}

	@Test
	public void noAdsOrAnUnreadableAnswerShowNothing() throws Exception {
		Files.write(new File(server.getRoot(), "6.json").toPath(), "not json".getBytes(StandardCharsets.UTF_8));
		AdViewPromise none = OmotenashiUnity.showAd(activity, OmotenashiUnity.ADTYPE_BANNER, "TOP", 5, 0);
		AdViewPromise unreadable = OmotenashiUnity.showAd(activity, OmotenashiUnity.ADTYPE_BANNER, "TOP", 6, 0);
		idle();
		assertNull(none.getType());
		assertNull(unreadable.getType());
		assertEquals(0, content.getChildCount());
	}
}
