/*
 * Parcels only the three flags, as int 1 or 0 in the order debugMode, shareHostClasses,
 * cancelNotificationsOnRelease; the parcel constructor reads that same order, so both must change
 * together. A config read from a parcel has sharedObjects null.
 */
package com.dorvivia.snaillib.apkRun.runtime;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

/**
 * How a plug-in runs. sharedObjects are handed to the plug-in in this process only and are not
 * parcelled.
 */
public class RuntimeConfig implements Parcelable {
	public boolean debugMode;
	/**
	 * A new config shares host classes and cancels notifications on release, with debugMode false.
	 */
	public boolean shareHostClasses = true;
	public boolean cancelNotificationsOnRelease = true;
	public Map<String, Object> sharedObjects;

	public RuntimeConfig() {
	}

	private RuntimeConfig(Parcel in) {
		debugMode = in.readInt() != 0;
		shareHostClasses = in.readInt() != 0;
		cancelNotificationsOnRelease = in.readInt() != 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(debugMode ? 1 : 0);
		out.writeInt(shareHostClasses ? 1 : 0);
		out.writeInt(cancelNotificationsOnRelease ? 1 : 0);
	}

	public static final Creator<RuntimeConfig> CREATOR = new Creator<RuntimeConfig>() {
		public RuntimeConfig createFromParcel(Parcel in) {
			return new RuntimeConfig(in);
		}

		public RuntimeConfig[] newArray(int size) {
			return new RuntimeConfig[size];
		}
	};
}
