/*
 * Process-wide registry of download tasks. It creates its task list and DownloadDao on first use
 * and forwards status updates for a named file to the DAO. addTask reuses a task whose file name
 * matches the last URL segment, or else configures and starts a new one. resumeAll merges stored
 * rows into the list and restores each task's state. The set methods do nothing until addTask or
 * resumeAll has created the DAO.
 */
package pushscreen.guomob.android;

import android.content.Context;

import java.util.ArrayList;

public class DownloadManager {

	/**
	 * Null until addTask or resumeAll creates it, so pauseTask and cancelTask do nothing before
	 * then.
	 */
	ArrayList<DownloadTask> tasks = null;
	private DownloadDao dao;
	private static AdLogger log = new AdLogger(DownloadManager.class.getSimpleName());
	private static DownloadManager instance;
	private static int checkIntervalMs = 5000;
	private boolean started = false;
	public static String apkDir;
	
    private DownloadManager(){
		
	}

	public static DownloadManager getInstance() {
		if(instance == null)
		  instance = new DownloadManager();
		return instance;
	}
	
	public void addTask(Context context, int appId, String apkUrl, boolean showNotification,
			boolean showToast,boolean hideNotification,String appName) {
		
		if (tasks == null)
			tasks = new ArrayList<DownloadTask>();
		if (dao == null)
			dao = new DownloadDao(context);
		boolean acceptNewTask = true;
		for (int i = 0; i < tasks.size(); i++) {
			DownloadTask task = tasks.get(i);
			String[] strTemp = apkUrl.split("/");
			String fileName = null;
			if (strTemp.length > 0)
				fileName = strTemp[strTemp.length - 1];
			if (task.matchesFileName(fileName)) {
				acceptNewTask = false;
				// A matching task is restarted or resumed instead of a duplicate being added, and
				// the loop stops at the first match.
				task.startOrResume(dao, appId);
				break;
			}
		}
		
		if (acceptNewTask) {
			DownloadTask task = new DownloadTask();
			task.configure(context, appName, appId, apkUrl, showNotification, showToast,hideNotification);
			tasks.add(task);
			task.startOrResume(dao, appId);
		}
		
	}


	public void setApkPath(String strVPName,String apk_path) {
		if (this.dao != null)
			this.dao.updateApkPath(strVPName,apk_path);
	}

	public void resumeAll( Context context) {
		
		if (this.dao == null)
			this.dao = new DownloadDao(context);
		if(this.tasks == null)
			 this.tasks =  new ArrayList<DownloadTask>();
		log.debug("chickDownload");
	   
		 // Tasks already in the list are kept; only rows with unseen names are added, and then
		 // every task restores its state from the DAO.
		 this.dao.loadAllDownloads(context,tasks);
		
		 for(int i =0; i < tasks.size(); i++) {
			DownloadTask task = tasks.get(i);
			task.restoreState(dao);
			log.debug("Number:" + i + "Name:" + task.getFileName());
		  }
		
	}

	public void setDownloadStatus(String strVPName,long down_status) {
		if (this.dao != null)
			this.dao.updateDownloadStatus(strVPName,down_status);
	}
	public void setStartPos(String strVPName,long nStartPos) {
		if (this.dao != null)
			this.dao.updateStartPos(strVPName,nStartPos);
	}

	public void setFileSize(String strVPName,long nFileSize) {
		if (this.dao != null)
			this.dao.updateFileSize(strVPName,nFileSize);
	}

	/**
	 * Cancels every task with this notification id, not just the first.
	 */
	public void pauseTask(int notificationId){
		if(tasks != null){
			for(int i = 0; i< tasks.size(); i++) {
				DownloadTask task = tasks.get(i);
				if (task != null && task.getNotificationId() == notificationId ) {
				 task.cancel();
				}
			}
		}
	}
	/**
	 * Starts the reset timer on each task whose notification id matches.
	 */
	public void cancelTask(int notificationId){
		if(tasks != null){
			for(int i = 0; i< tasks.size(); i++) {
				DownloadTask task = tasks.get(i);
				if (task.getNotificationId() == notificationId ) {
					task.startResetTimer();
				}
			}
		}
	}
}
