/*
 * Builds medication reminders from a Taking and schedules or cancels them as AlarmManager
 * broadcasts to NotificationReceiver. extractNotifications expands each interval of the taking.
 * With an end date it yields one notification per future taking time on each day up to the end.
 * Without one it yields a single notification per taking time that carries the day rhythm.
 * setNotification and deleteNotification build the same PendingIntent, with the receiver class and
 * the notification id as request code, so a cancel matches the alarm that was scheduled. Two
 * notifications with the same id therefore share one alarm slot.
 */
package de.garletix.KiOApp.Util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import de.garletix.KiOApp.BroadcastReceiver.NotificationReceiver;
import de.garletix.KiOApp.DataAccess.NotificationDAO;
import de.garletix.KiOApp.Models.Interval;
import de.garletix.KiOApp.Models.Notification;
import de.garletix.KiOApp.Models.Taking;
import de.garletix.KiOApp.Models.TakingTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NotificationHelper
{
	/**
	 * Shared reminder to check the medication stock; its time is fixed when the class is loaded.
	 */
	public static Notification mediStockNotification;

	/**
	 * Id 0 and rhythm 31 mean that setNotification would repeat this reminder every 31 days under
	 * request code 0.
	 */
	static
	{
		mediStockNotification = new Notification();
		mediStockNotification.setId(0);
		mediStockNotification.setTime(Calendar.getInstance().getTimeInMillis());
		mediStockNotification.setRhythm(31L);
		mediStockNotification.setActive(false);
		mediStockNotification.setText("Prüfe deinen Medikamentenvorrat");
	}

	/**
	 * Returns new, inactive Notification objects and does not schedule or store them; a taking
	 * with no intervals or no taking times yields an empty list.
	 */
	public static List<Notification> extractNotifications(Taking t)
	{
		List<Notification> returnValue = new ArrayList<Notification>();

		// Each interval adds its own notifications, so a taking with both MONTAGS and FREITAGS
		// gets two independent series.
		for (Interval i : t.getInterval())
		{
			int rhythm = 0;
			/* Erster Pfad bei wöchentlichen intervallen erzeuge einen wöchentlichen Rythmus und prüfe wann der nächtste Tag ist */
			Calendar c = Calendar.getInstance();

			// The anchor is midnight of the taking's start date; seconds and milliseconds stay
			// zero for every time derived from it.
			c.set(Calendar.DAY_OF_MONTH, t.getStart().get(Calendar.DAY_OF_MONTH));

			c.set(Calendar.MONTH, t.getStart().get(Calendar.MONTH));

			c.set(Calendar.YEAR, t.getStart().get(Calendar.YEAR));

			c.set(Calendar.HOUR_OF_DAY, 0);

			c.set(Calendar.MINUTE, 0);

			c.set(Calendar.SECOND, 0);

			c.set(Calendar.MILLISECOND, 0);

			// Day intervals keep the start date, while weekday intervals walk forward to the first
			// matching weekday on or after it, e.g. start on a Wednesday with MONTAGS adds 5 days,
			// and start on a Monday adds none.
			if (i == Interval.JEDEN_TAG)
			{
				rhythm = 1;
			} else if (i == Interval.JEDEN_2_TAG)
			{
				rhythm = 2;
			} else if (i == Interval.JEDEN_3_TAG)
			{
				rhythm = 3;
			} else if (i == Interval.MONTAGS)
			{
				rhythm = 7;
				while (c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)
				{
					c.add(Calendar.DAY_OF_YEAR, 1);
				}
			} else if (i == Interval.DIENSTAGS)
			{
				rhythm = 7;
				while (c.get(Calendar.DAY_OF_WEEK) != Calendar.TUESDAY)
				{
					c.add(Calendar.DAY_OF_YEAR, 1);
				}
			} else if (i == Interval.MITTWOCHS)
			{
				rhythm = 7;
				while (c.get(Calendar.DAY_OF_WEEK) != Calendar.WEDNESDAY)
				{
					c.add(Calendar.DAY_OF_YEAR, 1);
				}
			} else if (i == Interval.DONNERSTAGS)
			{
				rhythm = 7;
				while (c.get(Calendar.DAY_OF_WEEK) != Calendar.THURSDAY)
				{
					c.add(Calendar.DAY_OF_YEAR, 1);
				}
			} else if (i == Interval.FREITAGS)
			{
				rhythm = 7;
				while (c.get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY)
				{
					c.add(Calendar.DAY_OF_YEAR, 1);
				}
			} else if (i == Interval.SAMSTAGS)
			{
				rhythm = 7;
				while (c.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY)
				{
					c.add(Calendar.DAY_OF_YEAR, 1);
				}
			} else if (i == Interval.SONNTAGS)
			{
				rhythm = 7;
				while (c.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY)
				{
					c.add(Calendar.DAY_OF_YEAR, 1);
				}
			}
			if (t.getEnd() != null)
			{
				// c is at midnight on every check, so a day counts while its midnight is not after
				// the end, even when that day's taking times are.
				while (c.getTimeInMillis() <= t.getEnd().getTimeInMillis())
				{
					for (TakingTime tt : t.getTakingTimeList())
					{
						int minutes = tt.getTime().get(Calendar.MINUTE);

						int hours = tt.getTime().get(Calendar.HOUR_OF_DAY);

						c.set(Calendar.MINUTE, minutes);

						c.set(Calendar.HOUR_OF_DAY, hours);

						Calendar now = Calendar.getInstance();

						// Only times still in the future become notifications; no rhythm is set on
						// them here.
						if (c.getTimeInMillis() > now.getTimeInMillis())
						{
							Notification notification = new Notification();

							notification.setTakingId(t.getId());

							notification.setTakingTimeId(tt.getId());

							notification.setTime(c.getTimeInMillis());

							notification.setActive(false);

							notification.setText("Nimm deine Medikamente!");

							returnValue.add(notification);
						}
					}
					// Step by the interval, then reset to midnight so the next taking times and
					// the end check start from the day's beginning.
					c.add(Calendar.DAY_OF_YEAR, rhythm);
					c.set(Calendar.HOUR_OF_DAY, 0);
					c.set(Calendar.MINUTE, 0);
				}
			} else
			{
				/* dauerhafte einnahme */
				Calendar first = (Calendar) c.clone();
				// Each taking time starts from its own copy of the anchor, so hours set for one
				// time do not shift the next.
				for (TakingTime tt : t.getTakingTimeList())
				{
					c = (Calendar) first.clone();
					int minutes = tt.getTime().get(Calendar.MINUTE);

					int hours = tt.getTime().get(Calendar.HOUR_OF_DAY);

					c.set(Calendar.MINUTE, minutes);

					c.set(Calendar.HOUR_OF_DAY, hours);

					Calendar now = Calendar.getInstance();

					// Moves forward a single rhythm step only, e.g. daily, start today 08:00, now
					// 10:00 gives tomorrow 08:00; a start more than one step back can still leave
					// a past time.
					if (c.getTimeInMillis() < now.getTimeInMillis())
					{
						c.add(Calendar.DAY_OF_YEAR, rhythm);
					}

					Notification notification = new Notification();

					notification.setTime(c.getTimeInMillis());

					// Rhythm is kept in days; setNotification turns it into milliseconds.
					notification.setRhythm(rhythm);

					notification.setTakingId(t.getId());

					notification.setTakingTimeId(tt.getId());

					notification.setActive(false);

					notification.setText("Nimm deine Medikamente!");

					returnValue.add(notification);
				}
			}
		}
		return returnValue;
	}

	/**
	 * Schedules a wake-up alarm at notification.getTime() that broadcasts the notification id to
	 * NotificationReceiver.
	 */
	public static void setNotification(Notification notification, Context context)
	{
		Intent intent = new Intent(context, NotificationReceiver.class);

		intent.putExtra("NOTIFICATION_ID", notification.getId());

		PendingIntent pending = PendingIntent.getBroadcast(context, notification.getId(), intent, 0);

		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// A rhythm of 0 gives a one-shot alarm; any other value repeats.
		if (notification.getRhythm() == 0)
		{
			alarm.set(AlarmManager.RTC_WAKEUP, notification.getTime(), pending);
		} else
		{
			// E.g. rhythm 7 gives 7 × 86,400,000 = 604,800,000 ms between alarms.
			long rhythm = notification.getRhythm() * AlarmManager.INTERVAL_DAY;

			alarm.setRepeating(AlarmManager.RTC_WAKEUP, notification.getTime(), rhythm, pending);
		}
	}

	/**
	 * Cancels the alarms of every stored notification of the taking; the stored rows themselves
	 * are not touched here.
	 */
	public static void deleteNotification(int takingId, Context context)
	{
		List<Notification> notifications = NotificationDAO.getInstance(context).getByTakingId(takingId);

		for (Notification notification : notifications)
		{
			deleteNotification(notification, context);
		}
	}

	/**
	 * AlarmManager.cancel matches on the intent's target and the request code, not on extras, so
	 * rebuilding it with the same id is enough.
	 */
	public static void deleteNotification(Notification notification, Context context)
	{
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(context, NotificationReceiver.class);

		intent.putExtra("NOTIFICATION_ID", notification.getId());

		PendingIntent pending = PendingIntent.getBroadcast(context, notification.getId(), intent, 0);

		alarm.cancel(pending);
	}
}
