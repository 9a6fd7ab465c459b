/*
 * Turns a reminder alarm into a status-bar notification. It stops early when the preference
 * showNotification (default true) is false. Otherwise it picks the title and text from the
 * intent's "type" extra and logs a matching analytics event. It then posts a notification that
 * opens SplashScreenActivity, passing the type on as "fromReminder".
 */
package com.evrinex.library.internalpush;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;

import com.evrinex.library.AppResources;
import com.evrinex.library.SplashScreenActivity;
import com.evrinex.library.util.AnalyticsLogger;
import com.evrinex.library.util.HomeStylerUtils;

public class InternalPushAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		try {
			SharedPreferences prefs = HomeStylerUtils.getPreferences(context);
			
			// if notifications are disabled, do nothing.
			if (!prefs.getBoolean("showNotification", true)) return;
			
			// Check which notification should be shown
			int type = intent.getExtras().getInt("type");
			int messageTitle;
			int message;
			
			// Only type 1 gets the short-time texts. Every other value falls to the long-absence
			// texts, including the 0 that getInt returns when the extra is absent.
			switch (type) {
			case 1: {
				// in case of a short time user didn't use the app
				messageTitle = AppResources.StringResources.internal_push_first_reminder_title;
				message = AppResources.StringResources.internal_push_first_reminder_text;
				AnalyticsLogger.logFlurryEvent("push notification internal short time showed");
				break;
			}
			default: {
				// in case of a long time user didn't use the app
				messageTitle = AppResources.StringResources.internal_push_long_time_no_see_reminder_title;
				message = AppResources.StringResources.internal_push_long_time_no_see_reminder_text;
				AnalyticsLogger.logFlurryEvent("push notification internal long time showed");	
			}
			}
			
			Intent splash = new Intent(context, SplashScreenActivity.class);
			splash.putExtra("fromReminder", type);
			// Request code 0 with FLAG_UPDATE_CURRENT means both reminder types share one
			// PendingIntent, whose "fromReminder" extra is overwritten by whichever notification
			// was posted last.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, splash, PendingIntent.FLAG_UPDATE_CURRENT); 
			
			NotificationCompat.Builder notification = new NotificationCompat.Builder(context);
			notification.setContentIntent(pendingIntent)
			.setAutoCancel(true)
			.setSmallIcon(AppResources.DrawableResources.ic_launcher)
			.setContentTitle(context.getString(messageTitle))
			.setContentText(context.getString(message));

			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// The type doubles as the notification id, so a repeat of the same type replaces the
			// earlier one, while types 1 and 2 can show side by side.
			nm.notify(type, notification.build());
			
		} catch (Exception e) {
			// A failure here, such as an intent with no extras, is only printed, so the broadcast
			// ends without a notification.
			e.printStackTrace();
		}

	}

}
