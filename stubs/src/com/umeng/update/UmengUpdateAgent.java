// Stand-in for Umeng update (UmengUpdateAgent): the update service can't be had here, so no update is
// ever offered; a set listener hears status 1 (no update) on the main thread.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static UmengUpdateListener listener;

	public static void update(Context context) {
		final UmengUpdateListener l = listener;
		if (l != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					l.onUpdateReturned(1, null);
				}
			});
		}
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener l) {
		listener = l;
	}

	public static void setOnDownloadListener(UmengDownloadListener l) {
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}
}
