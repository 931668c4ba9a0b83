// Stand-in for Umeng analytics (MobclickAgent): the service can't be had here, so events are accepted and dropped.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void onEvent(Context context, String event) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
