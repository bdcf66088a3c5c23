/*
 * Keeps one string in a file named GuomobAdSuspend in the app's private files directory.
 * saveSuspendData replaces the file's contents with the string's bytes, and loadSuspendData reads
 * the whole file back as UTF-8. A missing file is created empty before reading, so the first load
 * returns no data rather than null. Read errors return null, while write errors are only logged.
 */
package pushscreen.guomob.android;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.http.util.EncodingUtils;

public class SuspendFileStore {
	private static AdLogger log = new AdLogger(SuspendFileStore.class.getSimpleName());
	private Context context;
	private static String suspendFileName = "GuomobAdSuspend";

	SuspendFileStore(Context context){
		this.context = context;
	}

	private String readFile(String fileName) {
		FileInputStream inStream = null;
		String res = null;
		try {
			ensureFile(fileName);
			inStream = new FileInputStream(fileName);
			byte[] buffer = new byte[inStream.available()];
			inStream.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
			log.info("read:" + res);
			inStream.close();
		} catch (Exception e) {
			res = null;
			log.debug("read Error");
			e.printStackTrace();
		} finally {
			try {
				// Closing again in finally covers the exception path; after a successful close,
				// the second close has no effect.
				if (inStream != null) inStream.close();
			} catch (Exception e) {
			}
		}
		return res;
	}

	/**
	 * Creates an empty file when the path does not exist. A failed creation is ignored, the
	 * following open then throws, and readFile returns null.
	 */
	private void ensureFile(String fileFullName) {
		File file = new File(fileFullName);
		if (!file.exists()) {
			try {
				file.createNewFile();
				log.info("创建文件夹");
			} catch (Exception e) {

			}
		} else {
			log.info("已存在:" + fileFullName);
		}
	}

	public String loadSuspendData() {
		String packPath;
		packPath = context.getApplicationContext().getFilesDir()
				.getAbsolutePath();
		String fileFullName = packPath + "/" + suspendFileName;
		return readFile(fileFullName);
	}

	public void saveSuspendData(String data) {
		FileOutputStream fileOut = null;
		try {
			String packPath;
			packPath = context.getApplicationContext().getFilesDir()
					.getAbsolutePath();
			String fileFullName = packPath + "/" + suspendFileName;
			fileOut = new FileOutputStream(fileFullName);
			byte[] bytesData = data.getBytes();
			log.info("Write:" + data);
			fileOut.write(bytesData);
			fileOut.close();
		} catch (Exception e) {
			log.info("Write Error");
			e.printStackTrace();
		} finally {
			try {
				if (fileOut != null) fileOut.close();
			} catch (Exception e) {
			}
		}
	}

}
