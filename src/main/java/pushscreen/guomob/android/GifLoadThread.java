/*
 * Loads an animated GIF on a background thread. Only a url whose text after the last dot is
 * exactly "gif" is fetched, using the host's loadTimeout for connect and read, and its stream is
 * handed to the host's gifView for decoding. Status 3 goes to the host's UI handler at once on a
 * wrong extension, a missing gifView or an IOException. Success or failure of the decode itself is
 * reported through GifLoadListener.
 */
package pushscreen.guomob.android;

import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class GifLoadThread extends Thread {
	static AdLogger log = new AdLogger(GifLoadThread.class.getSimpleName());

	AdView host;

	GifLoadThread(AdView host) {
		this.host = host;
	}

	final void sendStatus(int status) {
		Message msg = new Message();
		msg.what = status;
		host.uiHandler.sendMessage(msg);
	}

	public void run() {
		URL url;
		URLConnection conn;

		try {
			InputStream bis = null;
			log.info("***gif:" + host.url);
			String[] temp;
			String delimiter = "\\.";
			// Split uses an escaped dot, so "x/a.gif" ends in "gif", while "x/a.gif?v=1" ends in
			// "gif?v=1" and is rejected.
			temp = host.url.split(delimiter);
			if (temp.length > 0) {
				String postfix = temp[temp.length - 1];
				if (postfix.equals("gif")) {
					url = new URL(host.url);
					conn = url.openConnection();
					conn.setReadTimeout(host.loadTimeout);
					conn.setConnectTimeout(host.loadTimeout);			
	
					conn.connect();
					bis = conn.getInputStream();
					if (host.gifView != null) {
						host.gifView.decodeStream(bis);
						host.gifView.setDecodeCallback(new GifLoadListener(this));
					} else {
						sendStatus(3);
						log.debug("***gif error***");
					}
					bis.close();
				} else {
					sendStatus(3);
					log.debug("***gif error***"+":"+postfix);
				}
			} else {
				sendStatus(3);
				log.debug("***gif error***");
			}
		} catch (IOException e) {
			sendStatus(3);
			log.debug("***gif error***");
			e.printStackTrace();
		}
	}
}
