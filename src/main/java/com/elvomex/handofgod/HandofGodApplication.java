/*
 * Keeps one SportData for the whole process, which other code reads and replaces through getSports
 * and setSports. On startup it registers an inexact repeating RTC alarm that broadcasts to
 * AlarmReceiver, first about a day after launch and then about daily.
 */
package com.elvomex.handofgod;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;

import com.elvomex.handofgod.activities.AlarmReceiver;
import com.elvomex.handofgod.model.SportData;

public class HandofGodApplication extends Application {

	/**
	 * Starts empty, with a blank version and an empty list, until setSports replaces it.
	 */
	SportData mSportData = new SportData();

	public HandofGodApplication() {
		super();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Refreshes the team data in the background once a day.
		PendingIntent refresh = PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReceiver.class), 0);
		((AlarmManager) getSystemService(ALARM_SERVICE)).setInexactRepeating(AlarmManager.RTC,
				System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, refresh);
	}

	public SportData getSports() {
		return mSportData;
	}

	public void setSports(SportData sportData) {
		this.mSportData = sportData;
	}

}
