/*
 * Turns incoming Firebase messages that carry a notification payload into a system notification
 * that opens EntryPointActivity when tapped. Messages without that payload are ignored.
 */
package com.velderia.donotcall.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.velderia.donotcall.R;
import com.velderia.donotcall.activity.EntryPointActivity;

public class DoNotCallFirebaseMessagingService extends FirebaseMessagingService {

	private static final String TAG = "FbMessagingService";

	@Override
	public void onMessageReceived(RemoteMessage message) {
		// Check if message contains a notification payload.
		if (message.getNotification() != null) {
			showNotification(message.getNotification());
		}
	}

	private void showNotification(RemoteMessage.Notification notification ) {
		Intent intent = new Intent(this, EntryPointActivity.class);
		// If EntryPointActivity is already in the task, CLEAR_TOP closes the activities above it
		// instead of stacking another copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FLAG_ONE_SHOT lets this pending intent fire only once, and every notification shares
		// request code 0.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
				PendingIntent.FLAG_ONE_SHOT);

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_notify)
				.setContentTitle(notification.getTitle())
				.setContentText(notification.getBody())
				.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
				.setContentIntent(pendingIntent);

		NotificationManager notificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// With a fixed ID of 0, each new notification replaces the one still showing instead of
		// adding another.
		notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
	}
}
