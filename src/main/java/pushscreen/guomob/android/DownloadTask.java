/*
 * Tracks and drives the download of one APK. configure takes the last URL segment as the file
 * name, picks a notification id and builds the reporter and parameter builder, so it must run
 * before the other methods. startOrResume and restoreState read the DownloadDao record to decide
 * whether to install a finished file, resume a partial one or start fresh. startDownload hands the
 * task to a DownloadThread, which reads and writes downloadedSize, fileSize, savePath, filePath,
 * status and retryCount directly. Progress appears as a percentage notification, and for a nonzero
 * ad id the start, cancel and install events are posted through PostReporter.
 */
package pushscreen.guomob.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

public class DownloadTask
{
    public long downloadedSize; //已经完成的
    public long fileSize; //下载目标
    static AdLogger logger = new AdLogger(DownloadTask.class.getSimpleName());
    private URL urlCache;
    private Notification notification;
    private PendingIntent pendingIntent;
    private NotificationManager notificationManager;
    private boolean busy;
    private boolean showNotification;
    private boolean showToast;
    private String appName;
    private int adId;
    /**
     * Shared counter for tasks without an ad id: the first such task gets 4095, the next 4096, and
     * so on, so their notifications do not collide.
     */
    private static int nextNotificationId = 4095;
    private int notificationId;
    String fileName;
    Context context;
    String url;
    String filePath = null;
    /**
     * Set to 2 when a thread is started and polled as 4 after cancel. The download thread sets 5
     * after a full read, 0 when the file was already complete and 3 on its failure paths.
     * configure also sets 3 when the URL is unusable.
     */
    int status;
    String savePath;
    int retryCount;
    Handler handler;
    ResetTask resetTask;
    /**
     * True from scheduleReset until the ResetTask runs; while it is set, tasks with
     * hideNotification post no progress notifications.
     */
    boolean delayActive;
    private PostReporter reporter;
    private ParamBuilder paramBuilder;
    private boolean hideNotification;
    
    public static String downloadDirName = "DownloadAdVendor"; //广告apk的下载目录名

	
    public DownloadTask()
    {
        downloadedSize = 0;
        fileSize = 0;
        busy = false;
        adId = 0;
        retryCount = 0;
        notificationId = 0;
        urlCache = null;
    }
    

    
    // 获得最优化待下载的路径
    String pickDownloadDir(Context context, String fileName, long downFileSize)
    {
        // A size of zero skips every space check and returns the external storage directory as it
        // is.
        String downloadPath = Environment.getExternalStorageDirectory() + "/" + downloadDirName + "/";
        if (downFileSize == 0)
        {
            File fileDir = new File(downloadPath);
            if (!fileDir.exists()) { fileDir.mkdir(); }
            
            return downloadPath;
        }
        
        File downloadDir = new File(downloadPath);
        if (!downloadDir.exists())
        {
            downloadDir.mkdir();
        }
        // The fallbacks are tried only when the default directory lacks room: first the path from
        // the loaded AdItemInfo description, then each environment variable value.
        boolean retlt = isSpaceLacking(downloadPath, fileName, downFileSize);
        
        if (retlt)
        {
            // 改用AdItemInfo给出的存储路径
            AdInfo adInfo = AdInfo.getInstance();
            adInfo.load();
            AdItemInfo showInfo = adInfo.getItemInfo();
            downloadPath = showInfo.getDescription() + "/" + downloadDirName + "/";
            File newDownloadDir = new File(downloadPath);
            if (!newDownloadDir.exists()) { newDownloadDir.mkdir(); }
            retlt = isSpaceLacking(downloadPath, fileName, downFileSize);
            if (retlt)
            {
                // From here on, retlt means that a usable directory was found, the reverse of its
                // meaning above; null is returned when none is found.
                retlt = false;
                
                Map<String, String> envMap = System.getenv();
                Iterator<String> env = envMap.keySet().iterator();
                
                while (env.hasNext())
                {
                    // 判断空间
                    downloadPath = envMap.get(env.next());
                    retlt = isSpaceLacking(downloadPath, fileName, downFileSize);
                    // A value is taken only if it has room and contains "sdcard" after its first
                    // character; the first match ends the loop.
                    if (!retlt && downloadPath.indexOf("sdcard") > 0)
                    {
                        logger.debug("" + downloadPath);
                        downloadPath = downloadPath + "/" + downloadDirName + "/";
                        File file = new File(downloadPath);
                        if (!file.exists())
                        {
                            file.mkdir();
                        }
                        retlt = true;
                        break;
                    }
                    else
                    {
                        retlt = false;
                    }
                }
                
                if (retlt == false) { return null; }
            }
        }
        return downloadPath;
    }
    
	/**
	 * getPackageArchiveInfo returns null for a file that cannot be parsed as an APK, and any
	 * exception also counts as invalid.
	 */
	public static  boolean isValidApk(Context context, String path) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
			return (packageInfo != null);
		} catch (Exception e) {
			return false;
		}
	}
    
    /**
     * 
     *  消息提醒
     */
    void updateNotification(int downFileSize)
    {
    	// A value of 100 removes the notification; any other value is shown as a percentage.
    	if(!showNotification){
    		return ;
    	}
    	
    	// Tasks with hidden notifications stay silent while the reset delay is active.
    	if(hideNotification && delayActive){return ;}
    	
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (downFileSize == 100)
        {
            notificationManager.cancel(notificationId);
        }
        else
        {
            // The notification and its intent are built once per task and then reused, so the
            // ticker text reflects only the value passed on the first call.
            if (notification == null)
            {
                notification = new Notification();
                
                Intent intent = new Intent(context, GMAdActivity.class);
                Bundle bundle = new Bundle();
                
                // The id travels under a different extra key depending on hideNotification.
                if (hideNotification) {
                	bundle.putString("HideNOTID", "" + notificationId);
				}else {
					 bundle.putString("NOTID", "" + notificationId);
				}
               
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtras(bundle);
                // Using notificationId as the request code, together with FLAG_UPDATE_CURRENT,
                // gives each task its own PendingIntent while refreshing its extras.
                pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                notification.icon = android.R.drawable.stat_sys_download;
                notification.when = System.currentTimeMillis();
                if (downFileSize == 0)
                {
                    notification.tickerText = appName + "开始下载";
                }
                else
                {
                    notification.tickerText = appName + "正在下载";
                }
            }
            notification.contentIntent = pendingIntent;
            notification.extras.putString(Notification.EXTRA_TITLE, appName);
            notification.extras.putString(Notification.EXTRA_TEXT, downFileSize + "%");
            notificationManager.notify(notificationId, notification);
        }
    }
    
    /**
     * An existing partial file counts toward the room. Example: a 10 MB target with 4 MB on disk
     * and 8 MB free gives 12 MB > 11 MB, so it is not lacking. With no file, the free space alone
     * must exceed size plus 1 MB.
     */
    private boolean isSpaceLacking(String sdPath, String fileName, long fileSize)
    {
        boolean isLacking;
        File fileDire = new File(sdPath + fileName);
        if (fileDire.exists())
        {
            long downFileSize = fileDire.length();
            long freeSpace = getAvailableSize(sdPath);
            if ((downFileSize == fileSize) && (downFileSize != 0))
            {
                isLacking = false;
            }
            else if (((downFileSize + freeSpace) > (fileSize + 1024 * 1024)))
            {
                isLacking = false;
            }
            else
            {
                isLacking = true;
            }
        }
        else
        {
            
            if (getAvailableSize(sdPath) <= (fileSize + 1024 * 1024))
            {
                isLacking = true;
            }
            else
            {
                isLacking = false;
            }
        }
        
        return isLacking;
    }
    
    
    /**
     * Returns 0 when the path does not exist, and otherwise block size times available blocks. For
     * example, 4096-byte blocks times 262144 free blocks gives 1 GiB.
     */
    private long getAvailableSize(String path)
    {
        long freeSpace = 0;
        File dir = new File(path);
        if (!dir.exists())
        {
            logger.info(path + " exists");
        }
        else
        {
            StatFs stats = new StatFs(path);
            long blockSize = stats.getBlockSize();
            freeSpace = blockSize * stats.getAvailableBlocks();
            logger.info(path + " [size=" + freeSpace / 1024 / 1024 + "]");
        }
        
        return freeSpace;
    }
    
    
    /**
     * The Handler is created lazily on the calling thread, so the first call needs a thread with a
     * Looper. Each call posts another reset.
     */
    private void scheduleReset()
    {
        delayActive = true;
        if (handler == null)
        {
            handler = new Handler();
            resetTask = new ResetTask(this);
        }
        handler.postDelayed(resetTask, AdView.defaultTimeout);
    }
    
    private void onDownloadStart()
    {
        if (showToast)
            Toast.makeText(context, (appName + " 开始下载..."), Toast.LENGTH_SHORT).show();
        
        // An event is posted only for a nonzero ad id; code "1" is used here, while cancel and
        // install send "2" and "3".
        if (adId != 0)
        {
            reporter.postDownType(paramBuilder.buildDownloadParams(DownloadManager.apkDir, "" + adId, "1"));
        }
        
        updateNotification(0);
    }
    
    
    private void showDownloadingToast()
    {
        if (showToast)
        {
            Toast.makeText(context, appName + " 正在下载", Toast.LENGTH_SHORT).show();
        }
    }
    
    private void reportCancel()
    {
        if (adId != 0)
        {
            reporter.postDownType(paramBuilder.buildDownloadParams(DownloadManager.apkDir, "" + adId, "2"));
        }
    }
    
    public void startDownload() {
		// startOrResume checks status 2 so that it does not start a second thread for the same
		// task.
		status = 2;
		new DownloadThread(this).start();
	}


    
    /**
     * Returns the server's Content-Length, or 0 when any exception occurs; DownloadThread treats 0
     * as a failure it can retry.
     */
    final long fetchFileSize(String path)
    {
        long fileSize = 0;
        HttpURLConnection urlConn = null;
        try
        {
            URL url = new URL(path);
            urlConn = (HttpURLConnection) url.openConnection();
            urlConn.setConnectTimeout(5000);
            urlConn.connect();
            fileSize = urlConn.getContentLength();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if (e instanceof FileNotFoundException)
            {
                fileSize = 0;
            }
            else if (e instanceof MalformedURLException)
            {
                fileSize = 0;
            }
        }
        finally
        {
            try
            {
                urlConn.disconnect();
                
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        
        return fileSize;
    }
    
    
    public void configure(Context context, String appName,  int adId, String url, boolean showNotification, boolean showToast,boolean hideNotification )
    {
        this.showNotification = showNotification;
        this.hideNotification = hideNotification;
        this.showToast = showToast;
        this.appName = appName;
        this.adId = adId;
        this.context = context;
        // A nonzero ad id doubles as the notification id; otherwise the id comes from the shared
        // counter.
        if (this.adId == 0)
        {
            notificationId = nextNotificationId;
            ++nextNotificationId;
        }
        else
        {
            notificationId = this.adId;
        }
        retryCount = 0;
        
        reporter = new PostReporter();
        paramBuilder = new ParamBuilder(context);
        
        if (url == null)
        {
            status = 3;
        }
        else
        {
            String[] segments = url.split("/");
            if (segments.length > 0)
            {
                fileName = segments[(segments.length - 1)];
                logger.info("***Downlaod path:" + url);
                if (fileName.endsWith(".apk") == false)
                {
                    status = 3;
                }
                else
                {
                    this.url = url;
                }
            }
            else
            {
                status = 3;
            }
        }
    }
    
    /**
     * Loads the saved path, size and position, and restarts the task unless it is already running
     * or the record is in state 4 or 2.
     */
    public void restoreState(DownloadDao dao)
    {
        if (fileName != null)
        {
            DownloadInfo downloadInfo = dao.getDownloadInfo(fileName);
            if (downloadInfo != null)
            {
                logger.debug("dao status:" + downloadInfo.downStatus + " m_iStatus:" + status);
                savePath = downloadInfo.apkPath;
                fileSize = downloadInfo.fileSize;
                downloadedSize = downloadInfo.startPos;
                if (status != 2 && downloadInfo.downStatus != 4L &&
                        downloadInfo.downStatus != 2L)
                {
                    startDownload();
                }
            }
        }
    }
    
    /**
     * Creates a record in state 1 when none exists. A record in state 4 goes straight to install;
     * any other record is marked 1 and resumed.
     */
    public void startOrResume(DownloadDao dao, int notificationId)
    {
        if (fileName != null && url != null)
        {
            DownloadInfo downloadInfo = dao.getDownloadInfo(fileName);
            if (downloadInfo == null)
            {
                logger.debug("dao = null");
                downloadedSize = 0;
                fileSize = 0;
                savePath = null;
                downloadInfo = new DownloadInfo();
                downloadInfo.apkName = fileName;
                downloadInfo.downStatus = 1L;
                downloadInfo.url = url;
                downloadInfo.pid = adId;
                downloadInfo.fileSize = 0;
                downloadInfo.startPos = 0;
                downloadInfo.notifyName = appName;
                dao.insertDownloadInfo(downloadInfo);
                onDownloadStart();
                updateNotification(0);
                startDownload();
            }
            else
            {
                logger.debug("dao status:" + downloadInfo.downStatus);
                savePath = downloadInfo.apkPath;
                fileSize = downloadInfo.fileSize;
                downloadedSize = downloadInfo.startPos;
                // State 4 means the file was finished earlier; installApk downloads it again if
                // the file is gone.
                if (downloadInfo.downStatus == 4L)
                {
                    filePath = savePath + fileName;
                    installApk();
                }
                else
                {
                    dao.updateDownloadStatus(fileName, 1L);
                    // A task without an ad id adopts the caller's id: it cancels the notification
                    // under its old id, repoints the record and then shows progress under the new
                    // id.
                    if ((adId == 0) && (notificationId != 0))
                    {
                        dao.updatePid(fileName, notificationId);
                        updateNotification(100);
                        this.notificationId = notificationId;
                        onDownloadStart();
                    }
                    else if (status == 2)
                    {
                        // A running task only shows a toast; returning here keeps a second
                        // DownloadThread from starting.
                        showDownloadingToast();
                        return;
                    }
                    else
                    {
                        onDownloadStart();
                    }
                    startDownload();
                }
            }
        }
    }
    
    public boolean matchesFileName(String fileName)
    {
        boolean flag;
        if (this.fileName == null)
        {
            flag = false;
        }
        else if (this.fileName.equals(fileName))
        {
            flag = true;
        }
        else
        {
            flag = false;
        }
        
        return flag;
    }
    
    public void cancel()
    {
        // The download thread sees status 4 before its next write and stops; restoreState will not
        // restart a record in state 2.
        status = 4;
        DownloadManager.getInstance().setDownloadStatus(fileName, 2L);
        reportCancel();
    }

    
  
    
    public void startResetTimer()
    {
        scheduleReset();
    }
    
    public String getFilePath()
    {
        return filePath;
    }
    
    
    public String getFileName()
    {
        return fileName;
    }
    
    public int getNotificationId()
    {
        return notificationId;
    }
    
    public int getProgress()
    {
        int progress = 0;
        if (fileSize != 0)
        {
            logger.info("m_downSize:" + downloadedSize + "  m_downFileSize:" + fileSize);
            // Computed in long arithmetic; for example, 2,500,000 of 10,000,000 bytes gives 25.
            progress = (int) (downloadedSize * 100 / fileSize);
        }
        return progress;
    }
    
 
    public void reportInstall()
    {
        if (adId != 0)
        {
            reporter.postDownType(paramBuilder.buildDownloadParams(DownloadManager.apkDir, "" + adId, "3"));
        }
    }
    
    public void installApk()
    {
        logger.debug("installAPK");
        String apkPath = getFilePath();
        File file = new File(apkPath);
        // A missing file restarts the download instead of failing.
        if (file.exists() == false)
        {
            onDownloadStart();
            DownloadManager.getInstance().setDownloadStatus(this.fileName, 1L);
            startDownload();
        }
        else
        {
        	
            if (isValidApk(context, apkPath))
            {
                Intent intent = new Intent();
                // NEW_TASK lets startActivity run from a context that is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(android.content.Intent.ACTION_VIEW);
                Uri data = Uri.fromFile(new File(apkPath));
                String type = "application/vnd.android.package-archive";
                intent.setDataAndType(data, type);
                context.startActivity(intent);

            }
            else
            {
                try
                {
                    // An archive that fails to parse is deleted, so the next download starts again
                    // from byte 0.
                    file.delete();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                
                DownloadManager.getInstance().setDownloadStatus(this.fileName, 1L);
                startDownload();
            }
        }
    }
}
