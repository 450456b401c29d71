// Stand-in for the Umeng push SDK: a message handler base class whose defaults show nothing.
package com.umeng.message;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

	/** Called for a custom (pass-through) message. The default does nothing. */
	public void dealWithCustomMessage(Context context, UMessage msg) {
	}

	/** Called when a notification message arrives. The default shows nothing. */
	public void dealWithNotificationMessage(Context context, UMessage msg) {
	}

	public int getNotificationDefaults(Context context, UMessage msg) {
		return Notification.DEFAULT_ALL;
	}

	/** The notification to show for msg; null means none of its own. */
	public Notification getNotification(Context context, UMessage msg) {
		return null;
	}

	public Bitmap getLargeIcon(Context context, UMessage msg) {
		return null;
	}

	/** The application's icon. */
	public int getSmallIconId(Context context, UMessage msg) {
		return context.getApplicationInfo().icon;
	}
}
