/*
 * Stand-in for Baidu push's CustomPushNotificationBuilder (com.baidu.android.pushservice), which no
 * registry serves. It keeps the layout, view ids, flags, defaults and icons the app sets.
 */
package com.baidu.android.pushservice;

import android.content.Context;

public class CustomPushNotificationBuilder {

	private final Context context;
	private final int layoutId;
	private final int iconViewId;
	private final int titleViewId;
	private final int textViewId;
	private int notificationFlags;
	private int notificationDefaults;
	private int statusbarIcon;
	private int layoutDrawable;

	public CustomPushNotificationBuilder(Context context, int layoutId, int iconViewId, int titleViewId,
			int textViewId) {
		this.context = context;
		this.layoutId = layoutId;
		this.iconViewId = iconViewId;
		this.titleViewId = titleViewId;
		this.textViewId = textViewId;
	}

	public void setNotificationFlags(int flags) {
		notificationFlags = flags;
	}

	public void setNotificationDefaults(int defaults) {
		notificationDefaults = defaults;
	}

	public void setStatusbarIcon(int icon) {
		statusbarIcon = icon;
	}

	public void setLayoutDrawable(int drawable) {
		layoutDrawable = drawable;
	}

	/**
	 * This text form, which PushManager writes to its log, is all this builder produces. Baidu's
	 * builder builds the pushed notification's view from these layout and view ids.
	 */
	@Override
	public String toString() {
		return "builder(layout " + layoutId + ", views " + iconViewId + "/" + titleViewId + "/" + textViewId
				+ ", flags " + notificationFlags + ", defaults " + notificationDefaults + ", icon " + statusbarIcon
				+ ", drawable " + layoutDrawable + ", " + context.getPackageName() + ")";
	}
}
