/*
 * Scrolls its content one pixel every 20 ms from startAutoScroll on, and jumps back by loopWidth
 * once the offset passes it, so content repeated end to end seems endless; leaving the window
 * stops the loop.
 */
package jp.zenvanex.omotenashiunity.wrapper;

import android.content.Context;
import android.widget.HorizontalScrollView;

/**
 * 繰り返し並べたアイコンを自動で横スクロールするView.
 * ループ幅を超えたらループ幅分戻すので、途切れなく流れ続ける。
 */
public class HorizontalScrollViewForIconArray extends HorizontalScrollView {

	private static final int SCROLL_STEP = 1;
	private static final long SCROLL_INTERVAL = 20;

	private int loopWidth;

	private final Runnable autoScroll = new Runnable() {
		@Override
		public void run() {
			scrollBy(SCROLL_STEP, 0);
			// With loopWidth 420, offset 420 stays, the next step gives 421 and the jump brings it
			// back to 1, so the offset never stays above 420.
			if (getScrollX() > loopWidth) {
				scrollBy(-loopWidth, 0);
			}
			postDelayed(this, SCROLL_INTERVAL);
		}
	};

	public HorizontalScrollViewForIconArray(Context context) {
		super(context);
	}

	public void setLoopWidth(int loopWidth) {
		this.loopWidth = loopWidth;
	}

	public void startAutoScroll() {
		postDelayed(autoScroll, SCROLL_INTERVAL);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(autoScroll);
		super.onDetachedFromWindow();
	}
}
