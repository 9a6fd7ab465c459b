package com.evrinex.library.internalpush;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.evrinex.library.util.HomeStylerUtils;

public class HomestylerBootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		try {
			SharedPreferences prefs = HomeStylerUtils.getPreferences(context.getApplicationContext());

			// get statistics
			long numOpens = prefs.getLong("num_o", 0);

			// get interval settings
			long lastOpen = prefs.getLong("last_o", System.currentTimeMillis());
			long reminder_first_open_delay = prefs.getLong("reminder_first_open_delay", 60*60*24*2); // 2 days
			long reminder_long_time_delay = prefs.getLong("reminder_long_time_delay", 60*60*24*30); // 30 days

			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

			// set alarm
			// first set the short-time alarm that the user never used the app.
			if(numOpens <= 1) {
				Intent i = new Intent(context.getApplicationContext(), InternalPushAlarmReceiver.class);
				i.putExtra("type", 1);

				PendingIntent pi = PendingIntent.getBroadcast(context.getApplicationContext(), 1, i, PendingIntent.FLAG_CANCEL_CURRENT);

				am.set(AlarmManager.RTC_WAKEUP, lastOpen + reminder_first_open_delay*1000, pi);				
			}

			// second set the long-time alarm if the user gave up using the app. (30 days)
			Intent i = new Intent(context.getApplicationContext(), InternalPushAlarmReceiver.class);
			i.putExtra("type", 2);

			PendingIntent pi = PendingIntent.getBroadcast(context.getApplicationContext(), 2, i, PendingIntent.FLAG_UPDATE_CURRENT);

			am.set(AlarmManager.RTC_WAKEUP, lastOpen + reminder_long_time_delay*1000, pi);

		} catch (Exception e) {
			e.printStackTrace();
		}


	}
}
