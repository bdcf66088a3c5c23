package pushscreen.guomob.android;

/**
 * One row of download_info: the record of an APK download, kept so it can resume after a restart.
 */
public class DownloadInfo {
	public long pid;
	public String apkName;
	public String apkPath;
	public long downStatus;
	public long startPos;
	public long fileSize;
	public String url;
	public String notifyName;
}
