/*
 * On each alarm broadcast, downloads the team plist from the server on a new thread and parses its
 * root array of dictionaries. For every dictionary's version entry, it compares that version with
 * the version in the stored sport data. When the server's version is newer, it saves the
 * downloaded text in the app's files directory and records the result under KEY_IS_UPDATED.
 * UpdateTask runs the same steps as an AsyncTask with its own context. onReceive must store the
 * shared context field before starting the thread that reads it.
 */
package com.elvomex.handofgod.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.common.base.Strings;
import com.elvomex.handofgod.config.Constants;
import com.elvomex.handofgod.helpers.NetworkHelper;
import com.elvomex.handofgod.utils.FileUtils;
import com.elvomex.handofgod.utils.Logger;
import com.elvomex.handofgod.utils.SharePref;
import com.elvomex.handofgod.utils.Utils;
import com.longevitysoft.android.xml.plist.PListXMLHandler;
import com.longevitysoft.android.xml.plist.PListXMLParser;
import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.longevitysoft.android.xml.plist.domain.PListObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class AlarmReceiver extends BroadcastReceiver {

	/**
	 * Written by onReceive and read by refreshTask on another thread, so it holds the context of
	 * the most recent broadcast.
	 */
	private Context context;

	/**
	 * Runs the whole check, download and save off the main thread; it returns nothing and reports
	 * only through logs and SharePref.
	 */
	private Runnable refreshTask = new Runnable() {
		public void run() {

			// Offline runs only log and leave KEY_IS_UPDATED and the saved file untouched.
			if (NetworkHelper.isConnectedToInternet(context)) {
				BufferedReader reader = null;
				try {
					URL url = new URL(
							Constants.SERVER_PLIST);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();

					// read the output from server
					InputStream is = conn.getInputStream();
					reader = new BufferedReader(new InputStreamReader(is,
							"UTF-8"));

					String data;
					String plistData = "";
					// readLine drops line terminators, so lines are joined with no newline: "<a>"
					// and "<b>" become "<a><b>", and that joined text is what gets saved.
					while ((data = reader.readLine()) != null) {
						plistData += data;
					}

					PListXMLParser parser = new PListXMLParser();
					PListXMLHandler handler = new PListXMLHandler();
					parser.setHandler(handler);
					parser.parse(plistData);
					PList plist = ((PListXMLHandler) parser.getHandler())
							.getPlist();
					// The root must be an Array of Dict entries; any other type throws
					// ClassCastException, which neither catch block handles.
					Array array = (Array) plist.getRootElement();
					for (int j = 0; j < array.size(); j++) {
						Dict config = (Dict) array.get(j);
						Map<String, PListObject> configMap = config
								.getConfigMap();
						// Look for the version entry of each dictionary
						for (Map.Entry<String, PListObject> entry : configMap
								.entrySet()) {
							String key = entry.getKey();
							// The match ignores case, so "Version" and "VERSION" also count.
							if (key.equalsIgnoreCase("version")) {
								// Update if new version is available

								String plistVersion = entry.getValue()
										.toString();
								Logger.d("New Version : " + plistVersion);
								// The local version comes from the stored sport data, not from the
								// file this method writes.
								String currentVersion = SharePref
										.getSportData(context).version;
								Logger.d("Current Version : " + currentVersion);
								// If either version is null or empty, nothing is compared or
								// recorded for this dictionary.
								if (!Strings.isNullOrEmpty(currentVersion)
										&& !Strings.isNullOrEmpty(plistVersion)) {
									// Only a positive result from compareVersions, with the server
									// version first, counts as newer.
									if (Utils.compareVersions(plistVersion, currentVersion) > 0) {
										// Writes the full downloaded plist, with every dictionary,
										// not just the one whose version matched.
										boolean success = FileUtils
												.writeFile(
														context.getFilesDir()
																.getPath()
																+ File.separator
																+ Constants.SPORT_DATA_FILE_NAME,
														plistData);
										if (success) {
											SharePref.putBoolean(context,
													SharePref.KEY_IS_UPDATED,
													true);
											Logger.d("PList updated");
										} else {
											// A failed write also records false, the same as when
											// no update is needed.
											SharePref.putBoolean(context,
													SharePref.KEY_IS_UPDATED,
													false);
											Logger.d("PList already up to date");
										}

									} else {
										SharePref.putBoolean(context,
												SharePref.KEY_IS_UPDATED, false);
										Logger.d("PList already up to date");
									}
								}

								// This break only leaves the entry loop, so the next dictionary is
								// still checked. With several dictionaries, the file may be
								// written more than once and KEY_IS_UPDATED keeps the last
								// outcome.
								break;
							}
						}
					}

				} catch (MalformedURLException e) {
				} catch (IOException e) {
				} finally {
					// Closing the reader also closes the connection's input stream; a null reader
					// means the failure happened before the stream was opened.
					if (reader != null) {
						try {
							reader.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

			} else {
				Logger.d("No Internet connection");
			}
		}
	};

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.d("AlarmReceiver", "onReceive");
		// The context must be assigned before start so the new thread sees it.
		this.context = context;
		// Android does not allow network calls on the main thread, which is where onReceive runs.
		new Thread(refreshTask).start();

	}

	/**
	 * Same refresh as refreshTask, but it takes its context through the constructor instead of the
	 * shared field.
	 */
	class UpdateTask extends AsyncTask<Void, Void, Void> {
		Context mContext;

		public UpdateTask(Context context) {
			mContext = context;
		}

		@Override
		protected Void doInBackground(Void... params) {

			if (NetworkHelper.isConnectedToInternet(mContext)) {
				BufferedReader reader = null;
				try {
					URL url = new URL(
							Constants.SERVER_PLIST);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();

					// read the output from server
					InputStream is = conn.getInputStream();
					reader = new BufferedReader(new InputStreamReader(is,
							"UTF-8"));

					String data;
					String plistData = "";
					// As above, lines are joined without newlines before parsing and saving.
					while ((data = reader.readLine()) != null) {
						plistData += data;
					}

					PListXMLParser parser = new PListXMLParser();
					PListXMLHandler handler = new PListXMLHandler();
					parser.setHandler(handler);
					parser.parse(plistData);
					PList plist = ((PListXMLHandler) parser.getHandler())
							.getPlist();
					Array array = (Array) plist.getRootElement();
					for (int j = 0; j < array.size(); j++) {
						Dict config = (Dict) array.get(j);
						Map<String, PListObject> configMap = config
								.getConfigMap();
						// Look for the version entry of each dictionary
						for (Map.Entry<String, PListObject> entry : configMap
								.entrySet()) {
							String key = entry.getKey();
							if (key.equalsIgnoreCase("version")) {
								// Update if new version is available

								String plistVersion = entry.getValue()
										.toString();
								Logger.d("New Version : " + plistVersion);
								String currentVersion = SharePref
										.getSportData(mContext).version;
								Logger.d("Current Version : " + currentVersion);
								if (!Strings.isNullOrEmpty(currentVersion)
										&& !Strings.isNullOrEmpty(plistVersion)) {
									if (Utils.compareVersions(plistVersion, currentVersion) > 0) {
										boolean success = FileUtils
												.writeFile(
														mContext.getFilesDir()
																.getPath()
																+ File.separator
																+ Constants.SPORT_DATA_FILE_NAME,
														plistData);
										if (success) {
											SharePref.putBoolean(mContext,
													SharePref.KEY_IS_UPDATED,
													true);
											Logger.d("PList updated");
										} else {
											SharePref.putBoolean(mContext,
													SharePref.KEY_IS_UPDATED,
													false);
											Logger.d("PList already up to date");
										}
									} else {
										SharePref.putBoolean(mContext,
												SharePref.KEY_IS_UPDATED, false);
										Logger.d("PList already up to date");
									}
								}

								// Only the entry loop ends; the remaining dictionaries are still
								// processed.
								break;
							}
						}
					}

				} catch (MalformedURLException e) {
				} catch (IOException e) {
				} finally {
					if (reader != null) {
						try {
							reader.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

			} else {
				Logger.d("No Internet connection");
			}

			// The Void result type allows only null.
			return null;
		}

	}
}
