/*
 * A version string together with a list of Sport entries. In a Parcel, the version goes first,
 * followed by the list as one serialised object, which is cast back on read.
 */
package com.elvomex.handofgod.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SportData implements Parcelable {

	public String version;
	public ArrayList<Sport> data;

	/**
	 * Empty defaults; AlarmReceiver skips its version check when a version is empty.
	 */
	public SportData() {
		this.version = "";
		this.data = new ArrayList<Sport>();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(version);
		dest.writeSerializable(data);
	}

	/**
	 * The unchecked cast relies on writeToParcel having written an ArrayList of Sport.
	 */
	public SportData(Parcel source) {
		this.version = source.readString();
		this.data = (ArrayList<Sport>) source.readSerializable();
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public SportData createFromParcel(Parcel source) {
			return new SportData(source);
		}

		@Override
		public SportData[] newArray(int size) {
			return new SportData[size];
		}
	};
}
