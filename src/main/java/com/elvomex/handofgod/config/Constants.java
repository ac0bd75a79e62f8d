package com.elvomex.handofgod.config;

public class Constants {

	public static final String SPORT_DATA_FILE_NAME = "sportTeamDataList.plist";
	public static final String WEIGHT_DATA_FILE_NAME = "sliderWeightsDataList.plist";
	public final static String SPORT_VERSION_FILE_NAME = "sportTeamDataListVersion.plist";
	public final static String SERVER_VERSION = "http://www.sportsdata.example/wp-content/uploads/data/sportTeamDataListVersion.plist";
	public final static String SERVER_PLIST = "http://www.sportsdata.example/wp-content/uploads/data/sportTeamDataList.plist";
	public final static String SERVER_WEIGHT = "http://www.sportsdata.example/wp-content/uploads/data/sliderWeightsDataList.plist";

	public static final int SPLASH_TIME_OUT = 3000;
	public static final int LIST_THRESHOLD = 7;

}
