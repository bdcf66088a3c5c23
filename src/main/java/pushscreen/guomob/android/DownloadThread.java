/*
 * Runs one download attempt for a DownloadTask off the main thread. It fills in a missing size and
 * save directory and persists both through DownloadManager, then resumes from the length of any
 * file already on disk. A file that is already complete is installed at once; otherwise a byte
 * range is requested and written at the same offset, with the position persisted after each chunk.
 * The finally block releases the stream, file and connection, installs on success, and on a
 * failure it can retry waits 3 s and starts a fresh thread through startDownload.
 */
package pushscreen.guomob.android;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DownloadThread extends Thread 
{
	
    final DownloadTask task; 

    
    public DownloadThread(DownloadTask task) {
        super();
        this.task = task;
    }
    
    @Override
    public void run(){
    	DownloadManager manager = DownloadManager.getInstance();
    		boolean needRetryDownload = false;
            BufferedRandomAccessFile fos = null;
            InputStream ins = null;
            HttpURLConnection conn = null;
            
            
            // The loop body runs only once, since every path ends in break or return; retries
            // happen on a new thread.
            while (true) {			
    		 
    			try {
    	            DownloadTask.logger.debug("Run:");
    	            // A size of 0 means unknown, and failing to learn it counts as a failure that
    	            // can be retried.
    	            if ( this.task.fileSize == 0)
    	            {
    	                this.task.fileSize = this.task.fetchFileSize(this.task.url);
    	                if (this.task.fileSize == 0)
    	                {
    	                	needRetryDownload = true;
    	                    DownloadTask.logger.debug("m_downFileSize:" + this.task.fileSize);
    	                    break;
    	                }
    	                else
    	                    manager.setFileSize(this.task.fileName, this.task.fileSize);
    	            }
    	            if (this.task.savePath == null)
    	            {
    	            	// A null directory means no candidate had room, which ends the task with
    	            	// status 3 and no retry.
    	            	this.task.savePath = this.task.pickDownloadDir(this.task.context, this.task.fileName, this.task.fileSize);
    	                DownloadTask.logger.info("m_strSDPath:" + this.task.savePath);
    	                if (this.task.savePath == null)
    	                {
    	                    this.task.status = 3;
    	                    DownloadTask.logger.debug("m_strSDPath = null:本地内存空间不足");
    	                    break;
    	                }
    	                else
    	                    manager.setApkPath(this.task.fileName, this.task.savePath);
    	            }
    	            File downFileDire = new File(this.task.savePath);
    	            // A newly created directory holds no partial file, so the offset restarts at
    	            // 0.
    	            if (!downFileDire.exists())
    	            {
    	                downFileDire.mkdir();
    	                this.task.downloadedSize = 0;
    	            }
    	            DownloadTask.logger.debug("m_downFileSize:" + this.task.fileSize);
    	            this.task.filePath = this.task.savePath + this.task.fileName;
    	            File file = new File(this.task.filePath);
    	            // The resume offset comes from the file on disk, not from the stored position.
    	            if (file.exists())
    	                this.task.downloadedSize = file.length();
    	            else
    	                this.task.downloadedSize = 0;
    	            DownloadTask.logger.debug("m_downSize1:" + this.task.downloadedSize);
    	            // Equal sizes mean an earlier run finished, so the file is installed without
    	            // touching the network.
    	            if (this.task.fileSize == this.task.downloadedSize){
    	                 
    	                this.task.status = 0;
    	                this.task.updateNotification(100);
    	                manager.setDownloadStatus(this.task.fileName, 4L);
    	                this.task.installApk();
    	                break;
    	            }
    	            URL url = new URL(this.task.url);
    	             conn = (HttpURLConnection) url.openConnection(); 
    	            
    	            conn.setConnectTimeout(5 * 1000);
    	            conn.setRequestMethod("GET");
    	            // For example, 4096 bytes on disk gives "bytes=4096-", which asks only for the
    	            // rest of the file.
    	            conn.setRequestProperty("RANGE", "bytes=" + this.task.downloadedSize + "-");
    	           
    	            fos = new BufferedRandomAccessFile(this.task.filePath, "rwd");
    	            fos.seek(this.task.downloadedSize);
    	            
    	            ins = conn.getInputStream();
    	            if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
    	                // the server ignored the range and sends the whole file: write it from the start
    	                this.task.downloadedSize = 0;
    	                fos.seek(0);
    	            }
    	            byte[] buffer = new byte[1024 * 4];
    	            int count = 0;
    	            String ftime = "time";
    	            DownloadTask.logger.debug("Run:55");
    	            while ((count = ins.read(buffer)) != -1)
    	            {
    	                // Cancel is checked before each write, so at most one more 4 KB chunk is
    	                // read after cancel; the finally block still runs after this return.
    	                if (this.task.status == 4){
    	                	fos.flush();
    	                    fos.close();
    	                    return ;
    	                }
    	                
    	                fos.write(buffer, 0, count);
    	                this.task.downloadedSize += count;
    	                // The position is persisted after every chunk so a later run can resume
    	                // from it.
    	                manager.setStartPos(this.task.fileName, this.task.downloadedSize);
    	                // The text only changes once per second, so the notification is refreshed
    	                // at most once a second; the initial "time" never matches, so the first
    	                // chunk always refreshes it.
    	                String time = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss").format(new Date(System.currentTimeMillis()));
    	                if (!time.equals(ftime))
    	                {
    	                    ftime = time;
    	                    this.task.updateNotification(this.task.getProgress());
    	                }
      	            }
    	            
    	            fos.flush();
    	            // Status 5 and the return hand completion to the finally block, which records
    	            // state 4 and installs.
    	            this.task.status = 5;
                    DownloadTask.logger.debug("xxxxx:" + this.task.fileSize); 
    	            return ;

    			}catch (Exception e) {
    				e.printStackTrace();
    			    DownloadTask.logger.debug("Down Error");
    				// These two exceptions mean the URL or file itself is bad, so the task ends
    				// without a retry.
    				if (e instanceof FileNotFoundException || e 
    						instanceof MalformedURLException) {
						this.task.status = 3;
	    			    DownloadTask.logger.debug("Down Error DOWNLOAD_ERROR");
						return ;
    					 
					}
 
					// 其他错误在finally中重试
					needRetryDownload = true;
				}finally{
					try {
						if (ins != null) {
							ins.close();
		                }
						
						if (fos != null) {
							fos.close();
		                }

						 if (conn != null) {
		                    conn.disconnect();
		                }
						 // The finally block runs after every return above, but only status 5
						 // leads to an install.
						 if (this.task.status == 5) {
		                    manager.setDownloadStatus(this.task.fileName, 4L);
		                    this.task.reportInstall();
		                    this.task.installApk();
		                    this.task.updateNotification(100);
		                }
						 // Retries are counted on the task, so across threads retryCount values 1
						 // to 9 start a new attempt and the 10th failure sets status 3 instead.
						 if (needRetryDownload) {
		     	            		this.task.retryCount++;
		     	            		 if (this.task.retryCount < 10){
		     	            			 try {
											Thread.sleep(3000);
										} catch (InterruptedException e1) {
											e1.printStackTrace();
										}
			            		     this.task.startDownload();
		     	            		}else {
										this.task.status = 3;

									}
						 }
						 
						 DownloadTask.logger.debug("任务退出:" + this.task.retryCount);
					} catch (Exception ex) {
						ex.printStackTrace();
						this.task.status = 3;
					}
    			} 
				break; 
			}
			
    }
}
