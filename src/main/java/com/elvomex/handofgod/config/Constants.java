/*
 * Shared file names, server addresses and two numeric settings. Each server URL appends a local
 * file name to SERVER_BASE, so the same name is used on the server and on the device.
 */
package com.elvomex.handofgod.config;

public class Constants {

	public static final String SPORT_DATA_FILE_NAME = "sportTeamDataList.plist";
	public static final String WEIGHT_DATA_FILE_NAME = "sliderWeightsDataList.plist";
	public final static String SPORT_VERSION_FILE_NAME = "sportTeamDataListVersion.plist";
	// The data server's base address; the system property handofgod.server points it elsewhere.
	public final static String SERVER_BASE = System.getProperty("handofgod.server", "http://www.sportsdata.example/wp-content/uploads/data/");
	/**
	 * Built once at class initialisation, so changing the property later has no effect.
	 */
	public final static String SERVER_VERSION = SERVER_BASE + SPORT_VERSION_FILE_NAME;
	public final static String SERVER_PLIST = SERVER_BASE + SPORT_DATA_FILE_NAME;
	public final static String SERVER_WEIGHT = SERVER_BASE + WEIGHT_DATA_FILE_NAME;

	public static final int SPLASH_TIME_OUT = 3000;
	public static final int LIST_THRESHOLD = 7;

}
