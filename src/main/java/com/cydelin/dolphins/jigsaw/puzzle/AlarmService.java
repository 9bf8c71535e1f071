/*
 * A broadcast receiver that opens one more puzzle for each day the alarm fires. startAlarm sets a
 * repeating alarm whose first firing is one day after the call. Each firing raises UIApplication's
 * shared counter, saves it to preferences and to the counter file, and posts a notification that
 * opens PuzzlesByCategory. Once the counter reaches the total minus FIRST_INDEX_OF_LOCKED_PUZZLE,
 * a firing cancels the alarm instead. Only the one-argument constructor sets the context field,
 * and only startAlarm reads it.
 */
package com.cydelin.dolphins.jigsaw.puzzle;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/*
 * Daily alarm: each time it fires while a puzzle is still locked, one more puzzle opens
 */
public class AlarmService extends BroadcastReceiver {
	/**
	 * Null when the no-argument constructor made this receiver, so startAlarm needs the other
	 * constructor.
	 */
	Context context;

	public AlarmService() {
	}

	public AlarmService(Context context) {
		this.context = context;
	}

	public void startAlarm() {
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, alarmIntent(context));
	}

	/**
	 * Request code 0 and an intent for this class give a matching PendingIntent on every call, so
	 * the cancel in onReceive finds the alarm that startAlarm set.
	 */
	static PendingIntent alarmIntent(Context context) {
		return PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmService.class), PendingIntent.FLAG_IMMUTABLE);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// With 40 puzzles the bound is 40 - 5 = 35, so a counter of 35 stops the alarm with no
		// notification and no increment.
		if (UIApplication.brojacNotifikacija >= UIApplication.totalNumOfPuzzles - UIApplication.FIRST_INDEX_OF_LOCKED_PUZZLE) {
			((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarmIntent(context));
			return;
		}
		UIApplication.brojacNotifikacija++;
		UIApplication.prefs.edit().putInt("Brojac", UIApplication.brojacNotifikacija).commit();
		// path() is null without external storage, so writeToFile can throw; catching here lets
		// the notification still post.
		try {
			((UIApplication) context.getApplicationContext()).writeToFile(UIApplication.brojacNotifikacija + "+" + UIApplication.totalNumOfPuzzles);
		} catch (Exception e) {
			Log.v("PUZZLE_LOGic", "\nVerovatno nema mesta da upise");
		}

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Android keeps an existing channel with the same ID, so creating it on every firing does
		// no harm, and notify needs the channel.
		notificationManager.createNotificationChannel(new NotificationChannel("puzzles", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
		// The fixed ID 1 makes each day's notification replace the previous one rather than stack.
		notificationManager.notify(1, new Notification.Builder(context, "puzzles")
				.setSmallIcon(android.R.drawable.ic_dialog_info)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(context.getString(R.string.new_puzzle))
				.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, PuzzlesByCategory.class), PendingIntent.FLAG_IMMUTABLE))
				.setAutoCancel(true)
				.build());
	}
}
