// Stand-in for Umeng feedback (UMFeedbackService): the service can't be had here; both calls are accepted and do nothing.
package com.umeng.fb;

import android.content.Context;

public class UMFeedbackService {
	public static void openUmengFeedbackSDK(Context context) {
	}

	public static void enableNewReplyNotification(Context context, NotificationType type) {
	}
}
