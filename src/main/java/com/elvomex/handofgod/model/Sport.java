/*
 * One team entry with five fields that can be passed in a Parcel or Java-serialised. Serializable
 * lets SportData write a whole list of them in one writeSerializable call. writeToParcel and the
 * Parcel constructor must use the same field order: sportName, leagueName, teamName, roValue,
 * imageName.
 */
package com.elvomex.handofgod.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.MoreObjects;

import java.io.Serializable;

public class Sport implements Parcelable, Serializable {

    String sportName;
    String leagueName;
    String teamName;
    int roValue;
    String imageName;

    public void setSportName(String sportName) {
        this.sportName = sportName;
    }

    public String getSportName() {
        return sportName;
    }

    public void setLeagueName(String leagueName) {
        this.leagueName = leagueName;
    }

    public String getLeagueName() {
        return leagueName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getImageName() {
        return imageName;
    }

    public void setRoValue(int roValue) {
        this.roValue = roValue;
    }

    public int getRoValue() {
        return roValue;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("SportName", sportName)
                .add("LeagueName", leagueName)
                .add("TeamName", teamName)
                .add("RoValue", roValue)
                .add("ImageName", imageName)
                .toString();
    }

    /**
     * Strings start empty rather than null, and roValue starts at zero.
     */
    public Sport() {
        this.sportName = "";
        this.leagueName = "";
        this.teamName = "";
        this.roValue = 0;
        this.imageName = "";
    }

    /**
     * Reads in exactly the order writeToParcel writes. Changing one side without the other shifts
     * every later field, for example teamName would be read into leagueName.
     */
    public Sport(Parcel source) {
        this.sportName = source.readString();
        this.leagueName = source.readString();
        this.teamName = source.readString();
        this.roValue = source.readInt();
        this.imageName = source.readString();
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is ignored; all fields are always written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sportName);
        dest.writeString(leagueName);
        dest.writeString(teamName);
        dest.writeInt(roValue);
        dest.writeString(imageName);
    }

    /**
     * Declared with a raw Creator type, but its methods return Sport, so callers get Sport objects
     * without casting.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Sport createFromParcel(Parcel source) {
            return new Sport(source);
        }

        @Override
        public Sport[] newArray(int size) {
            return new Sport[size];
        }
    };
}
