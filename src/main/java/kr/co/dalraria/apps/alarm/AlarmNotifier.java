/*
 * Posts and cancels status-bar notifications that open the everytown activity when tapped. On API
 * 26 and later it registers a notification channel and builds the notification with the platform
 * builder. On older versions it uses the support-library compat builder at high priority. Both
 * paths mark the notification as a group summary under one group key and post it under the
 * caller's id, so a later post with the same id replaces it.
 */
package kr.co.dalraria.apps.alarm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import kr.co.dalraria.apps.everytown.R;
import kr.co.dalraria.apps.everytown.everytown;

public class AlarmNotifier {
	private static final String TAG = "StatusBarNotify";
	private static int notifyCount = 0;

	public static final int NOTIFICATION_ID_ALARM = 268439553;
	public static final int NOTIFICATION_ID_STATUS = 268439554;

	private static final String GROUP_KEY = "kr.co.dalraria.apps.alarm";
	private static final String CHANNEL_ID = "et_channel";

	public static boolean enabled = true;

	private static void log(String msg) {
	}

	public static void removeNotification(Context context, int id) {
		log("removeStatusBarNotify");

		NotificationManager manager = (NotificationManager)context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(id);
		
		notifyCount = 0;
	}

	public static void createNotification(Context context, String title, String contents, int id) {
		log("createStatusBarNotify: " + contents);
		Notification notification;
		PendingIntent actionIntent;
		Notification.Builder notificationBuilder;
		NotificationCompat.Builder notificationCompatBuilder;
		TaskStackBuilder stackBuilder;

		int iconResId = R.drawable.toast_icon;

		if (Build.VERSION.SDK_INT >= 26) {
			Intent alarmIntent = new Intent(context, everytown.class);
			// NEW_TASK with CLEAR_TASK makes a tap start the activity in a fresh task and discard
			// any activities already in that task.
			alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

			stackBuilder = TaskStackBuilder.create(context);
			stackBuilder.addNextIntent(alarmIntent);

			// Request code 0 with FLAG_UPDATE_CURRENT reuses a single pending intent across calls
			// instead of creating another.
			actionIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

			notificationBuilder = new Notification.Builder(context, CHANNEL_ID);
			notificationBuilder.setSmallIcon(iconResId)
					.setContentTitle(title)
					.setContentText(contents)
					.setGroup(GROUP_KEY)
					.setContentIntent(actionIntent)
					.setGroupSummary(true);

			NotificationManager manager = context.getSystemService(NotificationManager.class);

			// The user-visible name of the channel.
			CharSequence name = "Hello";

			int importance = NotificationManager.IMPORTANCE_DEFAULT;

			// The channel must exist before notify is called, so it is created on every call;
			// re-creating an existing channel id does not add a second channel.
			NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, name, importance);

			manager.createNotificationChannel(notificationChannel);

			notification = notificationBuilder.build();
			manager.notify(id, notification);
			return;
		}

		notificationCompatBuilder = new NotificationCompat.Builder(context)
				.setSmallIcon(iconResId)
				.setContentTitle(title)
				.setContentText(contents)
				.setGroup(GROUP_KEY)
				.setGroupSummary(true);

		// Before channels existed, a notification's importance came from the notification itself,
		// so the priority is set here.
		notificationCompatBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);

		Intent resultIntent = new Intent(context, everytown.class);

		stackBuilder = TaskStackBuilder.create(context);
		// Adding the parent stack puts the activity's declared parents behind it, so Back from the
		// opened activity goes to them.
		stackBuilder.addParentStack(everytown.class);
		stackBuilder.addNextIntent(resultIntent);

		notificationCompatBuilder.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));

		notification = notificationCompatBuilder.build();

		NotificationManager manager = (NotificationManager)context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(id,  notification);
	}
}
