package CRM.Android.KASS.util;

import CRM.Android.KASS.R;

import android.graphics.drawable.Drawable;

/**
 * Fixed choices and values that several screens share.
 */
public class CommonValue {
	/** How a customer was contacted; the name is stored as a care record's sent_status. */
	public enum SendStatus {
		SMS, PHONE, WEIBO, WEIXIN
	}

	public static final String[] TASK_TYPE = { "电话", "拜访", "短信", "邮件", "其他" };
	public static final String[] TASK_PROGRESS = { "未开始", "进行中", "完成" };
	public static final String[] CUSTOMER_ATTITUDE = { "接受", "考虑", "拒绝" };
	/** Reminder lead times of a task, parallel to ALERT_DELTA_VALUE in milliseconds. */
	public static final String[] ALERT_DELTA_NAME = { "不提醒", "提前5分钟", "提前15分钟", "提前30分钟", "提前1小时", "提前1天" };
	public static final int[] ALERT_DELTA_VALUE = { 0, 5 * 60 * 1000, 15 * 60 * 1000, 30 * 60 * 1000, 60 * 60 * 1000, 24 * 60 * 60 * 1000 };
	/** Birthday reminder choices; a customer's birthday_remind holds the index. */
	public static final String[] ALERT_Birtherday = { "当天提醒", "提前1天", "提前2天", "提前7天" };
	/** Industries; the last, "其他", asks for the user's own text. */
	public static final String[] trade = { "IT/互联网", "金融", "制造", "零售", "教育", "医疗", "房地产", "其他" };
	/** Task list sections by a task's status 1 to 4. */
	public static final String[] task_status = { "以后", "明天", "今天", "已过期" };
	/** A row's background while swiped: none, then the colour of each order status 0 to 6. */
	public static final int[] swipecolor = { R.color.swipe_none, R.color.swipe_status0, R.color.swipe_status1,
			R.color.swipe_status2, R.color.swipe_status3, R.color.swipe_status4, R.color.swipe_status5,
			R.color.swipe_status6 };
	/** The icon of the status an order is swiped to, by status 0 to 6. */
	public static final int[] swipedrawable = { R.drawable.order_status0, R.drawable.order_status1,
			R.drawable.order_status2, R.drawable.order_status3, R.drawable.order_status4,
			R.drawable.order_status5, R.drawable.order_status6 };
	/** The mark of each order status 0 to 6. */
	public static final int[] swipedrawablecolor = { R.drawable.order_status0, R.drawable.order_status1,
			R.drawable.order_status2, R.drawable.order_status3, R.drawable.order_status4,
			R.drawable.order_status5, R.drawable.order_status6 };
	private static final String[] TABS = { "customer", "order", "task", "report" };
	/** The image shown where a product has none; MyApp loads it at start. */
	public static Drawable no_image;

	public static String getTabValue(int tab) {
		return tab >= 0 && tab < TABS.length ? TABS[tab] : TABS[0];
	}
}
