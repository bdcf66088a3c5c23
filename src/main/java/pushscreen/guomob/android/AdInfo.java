package pushscreen.guomob.android;

import android.os.Build;
import android.os.Environment;

/**
 * What the device offers for ads: its model as title and its public download folder as the
 * storage root that DownloadTask falls back to.
 */
public class AdInfo {
	private static AdInfo instance;
	private final AdItemInfo itemInfo = new AdItemInfo(this);

	private AdInfo() {
	}

	public static synchronized AdInfo getInstance() {
		if (instance == null) {
			instance = new AdInfo();
		}
		return instance;
	}

	public void load() {
		itemInfo.setTitle(Build.MODEL);
		itemInfo.setDescription(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
	}

	public AdItemInfo getItemInfo() {
		return itemInfo;
	}
}
