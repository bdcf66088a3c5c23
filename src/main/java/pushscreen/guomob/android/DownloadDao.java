/*
 * Reads and writes rows of the download_info table, and every query selects rows by apk_name.
 * getDownloadInfo maps one row to a DownloadInfo, and loadAllDownloads turns stored rows into
 * configured DownloadTask objects. The update methods each change one column on every row with a
 * matching name. The query methods catch and print exceptions instead of throwing, so a failure
 * shows up as null or as a write that did not happen.
 */
package pushscreen.guomob.android;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class DownloadDao {
	private DownloadDbHelper dbHelper;
	private static AdLogger log = new AdLogger(DownloadDao.class.getSimpleName());


	public DownloadDao(Context context) {
		this.dbHelper = new DownloadDbHelper(context);
	}

	/**
	 * Returns the first row whose apk_name equals strName, or null when no row matches or the
	 * query fails. The order of the select's columns fixes the indexes 0 to 6 read below.
	 */
	public DownloadInfo getDownloadInfo(String strName) {
		SQLiteDatabase db = null;
		Cursor cursor = null;

		DownloadInfo info = null;
		try {
			db = this.dbHelper.getReadableDatabase();
			String sql = "select pid,apk_name, apk_path, down_status,start_pos,file_size,url  from download_info where apk_name = ?";
	
			// The name is bound as a parameter rather than pasted into the SQL text.
			cursor = db.rawQuery(sql, new String[] { strName });
	
			if (cursor.moveToFirst()) {
				info = new DownloadInfo();
					  info.pid = cursor.getInt(0);
					  info.apkName = cursor.getString(1);
					  info.apkPath = cursor.getString(2);
					  info.downStatus = cursor.getInt(3);
					  info.startPos = cursor.getInt(4);
					  info.fileSize = cursor.getInt(5);
					  info.url= cursor.getString(6);
				}
			else
			  info = null;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed on every path, including after an exception.
			if (cursor != null)
				cursor.close();
		}
		return info;

	}
	/**
	 * Adds one task per stored row whose apk_name is not already some task's file name. Existing
	 * tasks are left alone.
	 */
	public void loadAllDownloads(Context context,ArrayList<DownloadTask> tasks) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		
		try {
			db = this.dbHelper.getReadableDatabase();
			String sql = "select pid,apk_name, apk_path, down_status,start_pos,file_size,url,notify_name"
						+ "  from download_info ";
			DownloadInfo info = null;
			cursor = db.rawQuery(sql, null);
			// Each row's apk_name is compared with the file name of every task, so n rows and m
			// tasks cost up to n×m comparisons.
			while (cursor.moveToNext()) {
				log.debug("cursor.moveToNext()");
				boolean alreadyExist = false;
				for(int i =0; i < tasks.size(); i++) {
					String strName = tasks.get(i).getFileName();
					log.debug("strName:" + strName + "cursor.getString(1):" + cursor.getString(1));
					if(strName.equals(cursor.getString(1))){
						alreadyExist = true;
						break;
					}
				}
				
				// Only notify_name, pid and url from the row reach configure, together with
				// notification and toast on and hidden-notification off. The other columns are
				// read into info but not passed on.
				if(!alreadyExist){
				    info = new DownloadInfo();
					info.pid = cursor.getInt(0);
					info.apkName = cursor.getString(1);
					info.apkPath = cursor.getString(2);
					info.downStatus = cursor.getInt(3);
					info.startPos = cursor.getInt(4);
					info.fileSize = cursor.getInt(5);
					info.url= cursor.getString(6);
					info.notifyName = cursor.getString(7);
					
					DownloadTask task = new DownloadTask();
					log.debug("pid:"+ info.pid + " apkName:" + info.apkName + " notifyName:" +info.notifyName+ " down_status:"+ info.downStatus);
					task.configure(context, info.notifyName,(int)info.pid,info.url,true,true,false);
					tasks.add(task);
				}
				  
			}
		} catch (Exception e) {
			e.printStackTrace();
			
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

   
	/**
	 * Sets down_status on every row with this apk_name; if no row matches, the table stays
	 * unchanged and no error is raised.
	 */
	public void updateDownloadStatus(String strVPName, long down_status) {
		SQLiteDatabase db = null;

		try {
		  db = this.dbHelper.getReadableDatabase();
      String sql = "update download_info set down_status=? where apk_name=?";
      Object args[] = {down_status, strVPName};
      db.execSQL(sql, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public void updateApkPath(String strVPName, String apk_path) {
		SQLiteDatabase db = null;

		try {
		  db = this.dbHelper.getReadableDatabase();
      String sql = "update download_info set apk_path=? where apk_name=?";
      Object args[] = {apk_path, strVPName};
      db.execSQL(sql, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A null info is ignored. Nothing prevents a second row with the same apk_name, and
	 * getDownloadInfo would then return only the first such row.
	 */
	public void insertDownloadInfo(DownloadInfo info){

		
		if(info != null){
			try {
     	    SQLiteDatabase db = this.dbHelper.getWritableDatabase();
	          String sql = 
	        	  "insert into download_info(pid,apk_name, apk_path, down_status,start_pos,file_size,url,notify_name) values (?,?,?,?,?,?,?,?)";
	          // The argument order must match the insert's column list; for example, notify_name
	          // is the eighth value.
	          Object args[] = {info.pid,info.apkName, info.apkPath, info.downStatus, info.startPos,info.fileSize,info.url,info.notifyName};
	          db.execSQL(sql, args);
			} catch (Exception e) {
				e.printStackTrace();
			
			}
			
		}
	}
	
	/**
	 * Same pattern as updateDownloadStatus, applied to the pid column.
	 */
	public void updatePid(String strVPName,long pid){
		SQLiteDatabase db = null;
		try{
		 db = this.dbHelper.getReadableDatabase();
		  String sql =  "update download_info set pid=? where apk_name=?";
		  Object args[] = {pid,strVPName};
		  db.execSQL(sql, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same pattern, storing the resume offset in start_pos.
	 */
	public void updateStartPos(String strVPName,long startPos){
		SQLiteDatabase db = null;
		try{
				db = this.dbHelper.getReadableDatabase();
				String sql =  "update download_info set start_pos=? where apk_name=?";
				Object args[] = {startPos,strVPName};
				db.execSQL(sql, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Logs the SQL through AdLogger, whose output is disabled, then sets file_size on the matching
	 * rows.
	 */
	public void updateFileSize(String strVPName,long fileSize){
		SQLiteDatabase db = null;
		try{

			db = this.dbHelper.getReadableDatabase();
			String sql =  "update download_info set file_size=? where apk_name=?";
			Object args[] = {fileSize,strVPName};
			log.info("updateFileSize:" + sql);

			db.execSQL(sql, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
