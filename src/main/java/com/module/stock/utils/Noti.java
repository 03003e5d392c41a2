/*
 * Declares the notification channel id constants and registers the low-importance "message"
 * channel that Common.createNotification posts to on API 26 and up. createChannel has to run
 * before notifications are posted on those versions.
 */
package com.module.stock.utils;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kr.co.galbenix.stock_cn_hk.R;

public class Noti {

	/**
	 * The ids are plain String constants; source retention means the annotation carries no runtime
	 * meaning.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface Channel {
		String NOTICE = "notice";
		String COMMENT = "comment";
		String MESSAGE = "message";
	}

	@TargetApi(Build.VERSION_CODES.O)
	public static void createChannel(Context context) {
		NotificationChannel channel = new NotificationChannel(Noti.Channel.MESSAGE, context.getString(R.string.notification_channel_message_title), NotificationManager.IMPORTANCE_LOW);
		channel.setDescription(context.getString(R.string.notification_channel_message_description));
		channel.enableLights(false);
		channel.setLightColor(Color.YELLOW);
		channel.enableVibration(false);
		channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
		getManager(context).createNotificationChannel(channel);
	}

	public static NotificationManager getManager(Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
