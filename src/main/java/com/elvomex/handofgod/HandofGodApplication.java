package com.elvomex.handofgod;

import android.app.Application;

import com.elvomex.handofgod.model.SportData;

public class HandofGodApplication extends Application {

	SportData mSportData = new SportData();

	public HandofGodApplication() {
		super();
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	public SportData getSports() {
		return mSportData;
	}

	public void setSports(SportData sportData) {
		this.mSportData = sportData;
	}

}
