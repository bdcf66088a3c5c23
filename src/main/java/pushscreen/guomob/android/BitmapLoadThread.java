/*
 * Downloads an image on a background thread and reports the outcome to the host's UI handler. The
 * handler gets a message whose what field is 2 when a bitmap was decoded and stored in the host's
 * cachedBitmap, and 3 otherwise. fetchBitmap runs a GET with the host's loadTimeout as both
 * connect and read timeout, buffers the whole body through readStream and decodes it. run wraps
 * that call so that every exception, and an out-of-memory error, also ends in status 3.
 */
package pushscreen.guomob.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapLoadThread extends Thread {
	private static AdLogger log = new AdLogger(BitmapLoadThread.class.getSimpleName());
	
	AdView host;

	BitmapLoadThread(AdView host) {
		this.host = host;
	}

	private void sendStatus(int status) {
		Message msg = new Message();
		msg.what = status;
		host.uiHandler.sendMessage(msg);
	}

	/**
	 * Copies the stream in 1 KB chunks until read returns -1, then closes both streams, so the
	 * caller's stream cannot be reused afterwards.
	 */
	public static byte[] readStream(InputStream inStream) throws IOException {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inStream.close();
		return outStream.toByteArray();
	}

	public Bitmap fetchBitmap(String path) throws IOException {
		URL aURL;
		HttpURLConnection conn;
		InputStream fStream;
		aURL = new URL(path);
		conn = (HttpURLConnection) aURL.openConnection();
		conn.setRequestMethod("GET");
		conn.setReadTimeout(host.loadTimeout);
		conn.setConnectTimeout(host.loadTimeout);
		try {
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				fStream = conn.getInputStream();
				
				byte[] byteData = readStream(fStream);
				// A body of exactly 43 bytes is reported as no image instead of being decoded.
				if (byteData.length == 43) {
					return null;
				} else {
					Bitmap bmp = BitmapFactory.decodeByteArray(byteData, 0, byteData.length);
					return bmp;
				}
			}
			return null;
		} finally {
			conn.disconnect();
		}
	}

	public void run() {
		try {
			log.info("***bitmap:" + host.url);
			Bitmap bmp = fetchBitmap(host.url);

			if (bmp != null) {
				// The bitmap is stored before status 2 is sent, so the handler finds it in place
				// when it processes the message.
				host.cachedBitmap = bmp;
				log.info("***bitmap ok***");
				sendStatus(2);
			} else {
				log.debug("***bitmap error***");
				sendStatus(3);
			}
		} catch (Exception e) {
			log.debug("***bitmap error***");
			sendStatus(3);
		}catch (OutOfMemoryError e) {
			log.debug("***bitmap OutOfMemoryError***");
			sendStatus(3);
		}
	}
}
