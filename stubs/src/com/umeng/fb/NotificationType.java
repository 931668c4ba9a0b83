// Stand-in for Umeng feedback's NotificationType: how a new reply would be shown.
package com.umeng.fb;

public enum NotificationType {
	AlertDialog
}
