/*
 * Static entry points that forward tracking calls (conversion, session, LTV, custom events) to the
 * API request classes, and fetch ads to draw as native views over an Activity. Every call reads
 * the static sharedContext, so initialize or setSharedContext must run first. Tracking calls and
 * the ad request are posted to the main looper, so callers on any thread return at once. For ads,
 * showAd or showAdAutoSize calls showAdSub, which returns a promise and starts the request. Its
 * listener picks a renderer by the first result's TYPE. The renderer resolves the promise with its
 * root layout and posts an addContentView that is skipped once remove has been called.
 */
package jp.zenvanex.omotenashiunity.wrapper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import jp.zenvanex.omotenashi.api.AdInfo;
import jp.zenvanex.omotenashi.api.AdLinkApiRequest;
import jp.zenvanex.omotenashi.api.ConversionApiRequest;
import jp.zenvanex.omotenashi.api.EventApiRequest;
import jp.zenvanex.omotenashi.api.InstallIdApi;
import jp.zenvanex.omotenashi.api.LtvApiRequest;
import jp.zenvanex.omotenashi.api.MeasurementAdApiRequest;
import jp.zenvanex.omotenashi.api.SessionApiRequest;
import jp.zenvanex.omotenashi.id.AppViewerIdManager;
import jp.zenvanex.omotenashi.image.ImageFileCacheManager;
import jp.zenvanex.omotenashi.util.DisplayUtil;
import jp.zenvanex.omotenashi.util.OmoteLog;

public class OmotenashiUnity {
	
	/**
	 * Application context used by every static method; it is null until initialize or
	 * setSharedContext runs.
	 */
	private static Context sharedContext;
	
	/**
	 * Ad type names; showAdSub compares the TYPE of the first received AdInfo with these same
	 * literal strings.
	 */
	public static final String ADTYPE_ICON = "ICON";
	public static final String ADTYPE_BANNER = "BANNER";
	public static final String ADTYPE_POPUP = "POPUP";

	/**
	 * Position strings matched with equals in the show methods; a value that matches none of them
	 * falls through to bottom-center for banners.
	 */
	public static final String AD_BANNER_TOP = "TOP";
	public static final String AD_BANNER_BOTTOM = "BOTTOM";
	public static final String AD_BANNER_CENTER = "CENTER";
	public static final String AD_BANNER_LEFT = "LEFT";
	public static final String AD_BANNER_RIGHT = "RIGHT";

	public static final String AD_BANNER_TOP_LEFT = "TOP_LEFT";
	public static final String AD_BANNER_TOP_RIGHT = "TOP_RIGHT";
	public static final String AD_BANNER_BOTTOM_LEFT = "BOTTOM_LEFT";
	public static final String AD_BANNER_BOTTOM_RIGHT = "BOTTOM_RIGHT";
	
	/**
	 * Icon positions share their values with the banner corner constants, so either set can be
	 * passed; showIcon recognizes only these four.
	 */
	public static final String AD_ICON_TOP_LEFT = "TOP_LEFT";
	public static final String AD_ICON_TOP_RIGHT = "TOP_RIGHT";
	public static final String AD_ICON_BOTTOM_LEFT = "BOTTOM_LEFT";
	public static final String AD_ICON_BOTTOM_RIGHT = "BOTTOM_RIGHT";
	
	/**
	 * アプリ起動時に実行.
	 * 1度実行すればどこでも使用可.
	 */
	public static void initialize(Activity activity){
		// Keeping the application context rather than the Activity leaves the shared reference
		// usable after this Activity finishes.
		setSharedContext( activity.getApplicationContext() );
	}
	
	public static void setSharedContext(Context context){
		sharedContext = context;
		// Logging is set up with the same context, so OmoteLog calls made before this runs have no
		// context.
		OmoteLog.init(context);
	}
	
	public static void sendConversion(final String appViewerId) {
		// The request runs later on the main thread, so this returns before the conversion is
		// sent.
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				ConversionApiRequest.sendConversion(sharedContext, appViewerId);
			}
		});
	}

	public static String getInstallId() {
		return InstallIdApi.getInstallId(sharedContext);
	}

	public static void deleteAppViewerId() {
		// Runs directly on the caller's thread, unlike the send methods, which are posted.
		AppViewerIdManager.getInstance(sharedContext).deleteAppViewrId();
	}

	public static void sendSession() {
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				SessionApiRequest.sendSession(sharedContext);
			}
		});
	}
	
	public static void sendLtv(final int cvPoint) {
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				LtvApiRequest.sendLtv(sharedContext, cvPoint);
			}
		});
	}

	public static void addParameter(final String key, final String value) {
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				// addParameter and sendLtv post to the same main-looper queue, so calls made in
				// that order from one thread also run in that order. Parameters added before
				// sendLtv are therefore in place when it runs.
				LtvApiRequest.addParam(key, value);
			}
		});
	}

	public static void sendEvent(
			final int eventId, final String action, final String label, final String order_id,
			final String sku, final String item_name, final double price, final int quantity, final String currency) {
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				// All arguments pass through unchanged; price and quantity are not checked here.
				EventApiRequest.sendEvent(sharedContext,eventId, action, label, order_id, sku, item_name, price, quantity, currency);
			}
		});
	}
	
	public static int getAdHeight(){
		
		int ret = DisplayUtil.getAdHeight( sharedContext, 100 );
		OmoteLog.i("omote_sdk","bannerHeight:"+ ret);
		return ret;
	}

	/**
	 * 画像フルパスを取得.
	 * @param lastPath 画像のURL
	 * @return フルパス
	 */
	public static String getFileFullPath(String lastPath) {
		
		// Maps an image URL to its cached file path. Every renderer decodes bitmaps from this
		// path, so an image not yet in the cache gives a null decode.
		String r = ImageFileCacheManager.getFileFullPath(sharedContext, lastPath);
		OmoteLog.i("omote_sdk", "java path = " + r);
		
		return r;
	}
	
	/**
	 * 広告表示
	 * @param activity 対象Activity
	 * @param type 広告タイプ（ICON, BANNER, POPUP）
	 * @param position 広告位置
	 */
	public static AdViewPromise showAd(Activity activity, String type, String position, int showId, int adSizeType) {
		// A ratio of exactly 1.0 makes every renderer skip scaling, so images appear at their
		// decoded pixel size.
		return showAdSub(activity, type, position, showId, adSizeType, 1.0f);
	}

	/**
	 * 広告表示
	 * @param activity 対象Activity
	 * @param type 広告タイプ（ICON, BANNER, POPUP）
	 * @param position 広告位置
	 */
	public static AdViewPromise showAdAutoSize(Activity activity, String type, String position, int showId, int adSizeType) {
		// The display density becomes the scale ratio; for example, density 2.0 turns a 320x50
		// image into 640x100.
		float ratio = DisplayUtil.getDensity(sharedContext);
		return showAdSub(activity, type, position, showId, adSizeType, ratio);
	}

	public static AdViewPromise showAdSub(final Activity activity, final String type, final String position, final int showId, int adSizeType, final float density) {



		// Returned before any ad data arrives. A renderer resolves it later with the root layout.
		// It stays unresolved when info is null or empty, when TYPE is unknown, or when remove was
		// called before a banner or icon renderer runs.
		final AdViewPromise promise = new AdViewPromise();

		AdLinkApiRequest.AdApiListener listener = new AdLinkApiRequest.AdApiListener() {

			@Override
			public void onRequestSuccess(AdInfo[] info) {
				// リクエスト成功時呼び出し
				// 広告情報を受け取れます
				if (info == null){
					OmoteLog.w("omote_sdk", "広告情報がnullです。処理を中止します。");
					return;
				}
				if (info.length == 0) {
					OmoteLog.w("omote_sdk", "広告情報が空です。処理を中止します。");
					return;
				}
				// Only the first element's TYPE picks the renderer, so every element is drawn as
				// that type.
				String type = info[0].TYPE;
				OmoteLog.i("omote_sdk", "広告情報受取り完了：TYPE = " + type);

				if (type.equals("POPUP")) {
					 promise.setType(ADTYPE_POPUP);
					 showPopup(activity, info, density, promise);
				} else if (type.equals("ICON")) {
					promise.setType(ADTYPE_ICON);
					showIcon(activity, info, position, density, promise);
				} else if (type.equals("BANNER")) {
					 promise.setType(ADTYPE_BANNER);
					// 複数の場合はADmenuIcon扱い、１つの場合はバナー広告扱い
					if (info.length > 1) {
						// Several banner entries become a looping, horizontally scrolling row; a
						// single entry becomes a static banner.
						showBannerIconArray(activity, info, position, density, promise);
					} else {
						showBanner(activity, info, position, density, promise);
					}

				} else {
					OmoteLog.w("omote_sdk", "不明な広告タイプです：TYPE = " + type);
				}
			}
		};

		// 広告取得開始
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The listener captured above receives the AdInfo array when the request succeeds.
				AdLinkApiRequest.showAd(activity, type, position, showId, listener);
			}
		});

		return promise;
	}

	/**
	 * ネイティブ：バナー画像表示
	 * 
	 * @param activity
	 * @param info
	 * @param position
	 * @param density
	 */
	private static void showBanner(final Activity activity, AdInfo[] info, String position, float density, final AdViewPromise promise) {

		// 最初のアイテムを使用
		final AdInfo banner = info[0];

		// ルート
		final RelativeLayout layout = new RelativeLayout(activity);

		// This check comes before resolve, so a promise that was removed before the data arrived
		// is never resolved.
		if (promise.isRemoveCalled()) {
			OmoteLog.w("omote_sdk", "すでに remove() が呼ばれているので表示を中止します。");
			return;
		}
		promise.resolve(layout);

		// ADview
		final ImageView adBanner = new ImageView(activity);

		// Only info[0] is shown; any further entries are ignored here.
		Bitmap b = BitmapFactory.decodeFile(getFileFullPath(banner.URL));
		if (b == null) {
			OmoteLog.w("omote_sdk", "画像ファイルデコード失敗：" + banner.URL);
			return;
		}

		int bitmapWidth = b.getWidth();
		int bitmapHeight = b.getHeight();

		Bitmap fixedBitmap = b;
		// Scaling truncates toward zero: a 75-pixel width at density 1.5 gives (int) 112.5 = 112.
		if (density != 1.0f) {

			int fixSizeX = (int) (bitmapWidth * density);
			int fixSizeY = (int) (bitmapHeight * density);
			fixedBitmap = Bitmap.createScaledBitmap(b, fixSizeX, fixSizeY, false);
		}

		adBanner.setImageBitmap(fixedBitmap);
		adBanner.setOnClickListener(new ImageView.OnClickListener() {
		    @Override
		    public void onClick(View v1) {

		    	MeasurementAdApiRequest.sendMeasurementAd(activity, banner.ID);
		    }
		});

		// The gravity of the full-screen RelativeLayout places the banner; for example, TOP yields
		// horizontal center at the top edge.
		if (position.equals("TOP_LEFT")) {
			layout.setGravity(Gravity.LEFT | Gravity.TOP);
		} else if (position.equals("TOP")) {
			layout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		} else if (position.equals("TOP_RIGHT")) {
			layout.setGravity(Gravity.RIGHT | Gravity.TOP);
		} else if (position.equals("LEFT")) {
			layout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		} else if (position.equals("CENTER")) {
			layout.setGravity(Gravity.CENTER);
		} else if (position.equals("RIGHT")) {
			layout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		} else if (position.equals("BOTTOM_LEFT")) {
			layout.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		} else if (position.equals("BOTTOM_RIGHT")) {
			layout.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		} else {
			layout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		}
		layout.addView(adBanner);

		// remove() 済みでなければメインスレッドで Activity に追加する
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Holding the promise's monitor keeps the remove check and the add together as one
				// step against other code that locks the same promise.
				synchronized (promise) {
					if (!promise.isRemoveCalled()) {
						// The root fills the content area, so its gravity decides where the
						// smaller banner sits.
						activity.addContentView(layout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
					}
				}
			}
		});
	}

	/**
	 * ネイティブ：バナー画像表示
	 * 
	 * @param activity
	 * @param info
	 * @param position
	 * @param density
	 */
	private static void showBannerIconArray(final Activity activity, AdInfo[] info, String position, float density, final AdViewPromise promise) {
		// 対象Activityに、バナー画像を表示する
		// ICON的に複数の画像を並べる

		// ルート
		final RelativeLayout layout = new RelativeLayout(activity);
		if (promise.isRemoveCalled()) {
			OmoteLog.w("omote_sdk", "すでに remove() が呼ばれているので表示を中止します。");
			return;
		}
		promise.resolve(layout);

		int gravity;
		if (position.equals("TOP_LEFT")) {
			gravity = Gravity.LEFT | Gravity.TOP;
		} else if (position.equals("TOP")) {
			gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		} else if (position.equals("TOP_RIGHT")) {
			gravity = Gravity.RIGHT | Gravity.TOP;
		} else if (position.equals("LEFT")) {
			gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		} else if (position.equals("CENTER")) {
			gravity = Gravity.CENTER;
		} else if (position.equals("RIGHT")) {
			gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		} else if (position.equals("BOTTOM_LEFT")) {
			gravity = Gravity.BOTTOM | Gravity.LEFT;
		} else if (position.equals("BOTTOM_RIGHT")) {
			gravity = Gravity.BOTTOM | Gravity.RIGHT;
		} else {
			gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		}
		layout.setGravity(gravity);

		// 複数の画像を並べる
		// 横に追加（縦は自動的に取得サイズの縦）
		LinearLayout ll = new LinearLayout(activity);
		ll.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		ll.setOrientation(LinearLayout.HORIZONTAL);

		// 画面幅取得
		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		// Width of the default display in pixels; it decides whether the row needs looping copies.
		int DEVICE_WIDTH = disp.getWidth();

		// iAllWidth adds each image's width plus a 5-pixel gap across every pass. iLoopWidth keeps
		// the width of one pass.
		int iAllWidth = 0;	// get all icons width
		int iBannerHeight = 0;
		int iLoopWidth = 0;

		boolean bFirstLoop = true;
		final ArrayList<ImageView> imageViews = new ArrayList<ImageView>();

		// Each pass appends one more copy of every image. Example: screen 720, five 200-pixel
		// images. Pass 1 gives 1025, which is over 720. Pass 2 gives 2050, still under 720+2050.
		// Pass 3 gives 3075, so three copies are built.
		do {

			for (final AdInfo i : info) {
				Bitmap b = BitmapFactory.decodeFile(getFileFullPath(i.URL));
				if (b == null) {
					OmoteLog.w("omote_sdk", "画像ファイルデコード失敗：" + i.URL);
					// This break leaves only the current pass; the outer loop still decides
					// whether another pass starts.
					break;
				}

				int bitmapWidth = b.getWidth();
				int bitmapHeight = b.getHeight();

				Bitmap fixedBitmap = b;
				if (density != 1.0f) {

					int fixSizeX = (int) (bitmapWidth * density);
					int fixSizeY = (int) (bitmapHeight * density);
					fixedBitmap = Bitmap.createScaledBitmap(b, fixSizeX, fixSizeY, false);
				}

				ImageView iv = new ImageView(activity);
				iv.setImageBitmap(fixedBitmap);
				iv.setOnClickListener(new ImageView.OnClickListener() {
				    @Override
				    public void onClick(View v1) {

				    	MeasurementAdApiRequest.sendMeasurementAd(activity, i.ID);
				    	
				    }
				});
				imageViews.add(iv);
				ll.addView(iv);

				// The 5 added here matches the right margin given to each image after the layout
				// is attached.
				iAllWidth += fixedBitmap.getWidth() + 5;

				// Height is measured only on the first pass because later passes repeat the same
				// images; the value is only logged.
				if (bFirstLoop && iBannerHeight < fixedBitmap.getHeight()) {
					iBannerHeight = fixedBitmap.getHeight();
					OmoteLog.i("omote_sdk", "BitmapHeight : " + b.getHeight());
				}
			}

			if (bFirstLoop) {
				bFirstLoop = false;
				iLoopWidth = iAllWidth;
				// If one set fits on screen, a single copy is kept and no looping width is built.
				if (iLoopWidth <= DEVICE_WIDTH) {
					// 全アイコンが画面幅に収まるのでループ横スクロールは不要
					break;
				}
			}
		} while (iAllWidth < DEVICE_WIDTH + iLoopWidth * 2);	// 画面幅＋ループ幅２つ分の長さを確保

		final HorizontalScrollViewForIconArray scrollView = new HorizontalScrollViewForIconArray(
				activity);
		scrollView.addView(ll);
		scrollView.setHorizontalScrollBarEnabled(false);
		layout.addView(scrollView);
		// The scroll view receives the width of one set of images, not the total width of all
		// copies.
		scrollView.setLoopWidth(iLoopWidth);
		
		// スクロールバーを点滅しないようにする
		scrollView.setScrollbarFadingEnabled(false);

		OmoteLog.i("omote_sdk", "LinearLayout.width : " + iAllWidth);
		OmoteLog.i("omote_sdk", "bannerHeight : " + iBannerHeight);

		// remove() 済みでなければメインスレッドで Activity に追加する
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (promise) {
					if (!promise.isRemoveCalled()) {
						activity.addContentView(layout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
						
						// 最後以外の ImageView に右マージンを付ける
						for (ImageView iv : imageViews) {
							ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)iv.getLayoutParams();
							// Each image is compared by reference with the last list element, so
							// every copy except the final one gets the gap. The params are the
							// ones LinearLayout assigned in addView, which is why the cast holds.
							if (lp != null && iv != imageViews.get(imageViews.size() - 1)) {
								lp.rightMargin = 5;
							}
						}
						// Auto-scrolling starts only after the row is attached, and never if
						// remove came first.
						scrollView.startAutoScroll();
					}
				}
			}
		});
	}

	/**
	 * ネイティブ：アイコン画像表示
	 * @param activity
	 * @param info
	 * @param position
	 * @param density
	 */
	private static void showIcon(final Activity activity, AdInfo[] info, String position, float density, final AdViewPromise promise) {
		// 対象Activityに、アイコン画像を表示する

		// ルート
		final RelativeLayout layout = new RelativeLayout(activity);
		if (promise.isRemoveCalled()) {
			OmoteLog.w("omote_sdk", "すでに remove() が呼ばれているので表示を中止します。");
			return;
		}
		promise.resolve(layout);

		// 表示位置
		if (position.equals("BOTTOM_LEFT")) {
			layout.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		} else if (position.equals("BOTTOM_RIGHT")) {
			layout.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		} else if (position.equals("TOP_LEFT")) {
			layout.setGravity(Gravity.LEFT | Gravity.TOP);
		} else if (position.equals("TOP_RIGHT")) {
			layout.setGravity(Gravity.RIGHT | Gravity.TOP);
		}

		// 複数の画像を並べる
		// 縦に追加（横は自動的に取得サイズの横）
		LinearLayout ll = new LinearLayout(activity);
		ll.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		ll.setOrientation(LinearLayout.VERTICAL);
		// The column is attached to the root before its images are decoded; nothing reaches the
		// screen until the posted add runs.
		layout.addView(ll);

		final ArrayList<ImageView> imageViews = new ArrayList<ImageView>();

		// Icons stack vertically in array order. A decode failure stops adding the rest, but icons
		// added earlier are still shown.
		for (final AdInfo i : info) {
			Bitmap b = BitmapFactory.decodeFile(getFileFullPath(i.URL));
			if (b == null) {
				OmoteLog.w("omote_sdk", "画像ファイルデコード失敗：" + i.URL);
				break;
			}

			int bitmapWidth = b.getWidth();
			int bitmapHeight = b.getHeight();

			Bitmap fixedBitmap = b;
			if (density != 1.0f) {

				int fixSizeX = (int) (bitmapWidth * density);
				int fixSizeY = (int) (bitmapHeight * density);
				fixedBitmap = Bitmap.createScaledBitmap(b, fixSizeX, fixSizeY, false);
			}

			ImageView iv = new ImageView(activity);
			iv.setImageBitmap(fixedBitmap);
			iv.setOnClickListener(new ImageView.OnClickListener() {
				@Override
				public void onClick(View v1) {
					MeasurementAdApiRequest.sendMeasurementAd(activity, i.ID);
				}
			});
			imageViews.add(iv);
			ll.addView(iv);
		}

		// remove() 済みでなければメインスレッドで Activity に追加する
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (promise) {
					if (!promise.isRemoveCalled()) {
						activity.addContentView(layout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
						
						// 最後以外の ImageView に下マージンを付ける
						for (ImageView iv : imageViews) {
							ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)iv.getLayoutParams();
							if (lp != null && iv != imageViews.get(imageViews.size() - 1)) {
								// The last icon gets no bottom margin, so gaps appear only between
								// icons.
								lp.bottomMargin = 5;
							}
						}
					}
				}
			}
		});
	}

	/**
	 * ネイティブ：ポップアップ画像表示（ボタン付き）
	 * @param activity
	 * @param info
	 * @param density
	 */
	private static void showPopup(final Activity activity, AdInfo[] info, float density, final AdViewPromise promise) {

		// 最初のアイテムを使用
		final AdInfo popup = info[0];

		// Decoding comes before the promise is touched, so a failed decode leaves the popup
		// promise unresolved.
		Bitmap b = BitmapFactory.decodeFile(getFileFullPath(popup.URL));
		if (b==null){
			OmoteLog.w("omote_sdk", "画像ファイルデコード失敗：" + popup.URL);
			return;
		}

		int bitmapWidth = b.getWidth();
		int bitmapHeight = b.getHeight();

		Bitmap fixedBitmap = b;
		if (density != 1.0f) {

			int fixSizeX = (int) (bitmapWidth * density);
			int fixSizeY = (int) (bitmapHeight * density);
			fixedBitmap = Bitmap.createScaledBitmap(b, fixSizeX, fixSizeY, false);
		}

		// ルート
		final FrameLayout layout = new FrameLayout(activity);

		// ADview
		BitmapDrawable bd = new BitmapDrawable(activity.getResources(),
				fixedBitmap);
		// Using the image as the frame's background lets the close button sit on top of it as a
		// child.
		layout.setBackgroundDrawable(bd);
		layout.setLayoutParams(new LayoutParams(b.getWidth(), b.getHeight()));

		// 閉じるボタン
		ImageView closeButton = new ImageView(activity);

		// The close drawable is looked up by name in the host app's package; getIdentifier returns
		// 0 when no such resource exists.
		int rid = activity.getResources().getIdentifier(
				"app_omotenashi_close_button", "drawable",
				activity.getPackageName());
		// 渡されているのはresource IDなのでimageResourceをセットします
		closeButton.setImageResource(rid);

		// ボタンの位置
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(100, 100);
		// The button is a fixed 100x100 pixels in the top-right corner and is not scaled by
		// density.
		layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
		// レイアウトパラムをボタンへセットします
		closeButton.setLayoutParams(layoutParams);

		// ViewLayoutへ追加
		layout.addView(closeButton);

		// remove() 済みでなければメインスレッドで Activity に追加する
		final Handler handler = new Handler(Looper.getMainLooper());
		// The popup is resolved here but not checked against remove(). Only the posted Showable
		// checks the remove state.
		promise.resolve(layout);
		// Showable carries the views and ad data to the main thread, where the remove check
		// happens.
		handler.post(new Showable(promise, activity, layout, closeButton, popup));
	}

	/**
	 * Runnable that attaches a prepared popup; its click listeners are wired only once the popup
	 * is actually added.
	 */
	private static class Showable implements Runnable {
		private AdViewPromise promise;
		private Activity activity;
		private FrameLayout layout;
		private ImageView closeButton;
		private AdInfo popup;
		public Showable(AdViewPromise promise, final Activity activity, final FrameLayout layout, final ImageView closeButton, final AdInfo popup) {
			this.promise = promise;
			this.activity = activity;
			this.layout = layout;
			this.closeButton = closeButton;
			this.popup = popup;
		}

		@Override
		public void run() {
			synchronized (promise) {
				if (!promise.isRemoveCalled()) {
					
					// Unlike the banner and icon roots, this FrameLayout is placed at the top-left
					// of the content area, and the image fills it from its background.
					activity.addContentView(layout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
					
					// ポップアップの閉じるボタン
					closeButton.setOnClickListener(new ImageView.OnClickListener() {
						@Override
						public void onClick(View v1) {
							// Closing hides the frame with GONE but leaves it in the view
							// hierarchy.
							layout.setVisibility(View.GONE);
						}
					});
					
					// ポップアップの画像押下
					layout.setOnClickListener(new FrameLayout.OnClickListener() {
						@Override
						public void onClick(View v1) {

							// 広告計測へ通知 
							MeasurementAdApiRequest.sendMeasurementAd(activity, popup.ID);
						}
					});

				}
			}
		}
	}

}
