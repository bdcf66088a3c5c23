package com.dorvivia.snaillib.apkRun.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where a plug-in lives: its APK, the APK it came from, and its data, native-library and
 * optimized-code folders.
 */
public class AppRunInfo implements Parcelable {
	public String apkPath;
	public String sourcePath;
	public String dataDir;
	public String libDir;
	public String optimizedDir;

	public AppRunInfo() {
	}

	private AppRunInfo(Parcel in) {
		apkPath = in.readString();
		sourcePath = in.readString();
		dataDir = in.readString();
		libDir = in.readString();
		optimizedDir = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(apkPath);
		out.writeString(sourcePath);
		out.writeString(dataDir);
		out.writeString(libDir);
		out.writeString(optimizedDir);
	}

	public static final Creator<AppRunInfo> CREATOR = new Creator<AppRunInfo>() {
		public AppRunInfo createFromParcel(Parcel in) {
			return new AppRunInfo(in);
		}

		public AppRunInfo[] newArray(int size) {
			return new AppRunInfo[size];
		}
	};
}
