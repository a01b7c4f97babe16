/*
 * Holds, under its own lock, the ad type and root view that an ad request fills in after showAd
 * has returned, and a flag that remove was asked for. remove works from any thread: it sets the
 * flag at once and posts the detach to the main looper.
 */
package jp.zenvanex.omotenashiunity.wrapper;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

/**
 * showAd が即座に返す広告の約束.
 * 広告タイプと表示用のルートViewは後から決まる。
 */
public class AdViewPromise {

	private String type;
	private View view;
	private boolean removeCalled;

	public synchronized void setType(String type) {
		this.type = type;
	}

	public synchronized String getType() {
		return type;
	}

	public synchronized void resolve(View view) {
		this.view = view;
	}

	public synchronized boolean isRemoveCalled() {
		return removeCalled;
	}

	/**
	 * 広告を画面から外す. どのスレッドからでも呼べる。
	 * まだ表示されていなければ、以後表示されない。
	 */
	public synchronized void remove() {
		removeCalled = true;
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The view is read when the posted task runs, so an ad resolved only after that
				// moment is not detached here.
				synchronized (AdViewPromise.this) {
					if (view != null && view.getParent() != null) {
						((ViewGroup) view.getParent()).removeView(view);
					}
				}
			}
		});
	}
}
