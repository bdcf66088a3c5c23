/*
 * Runs the loader's postRequest, with its stored url and params, on its own thread.
 */
package pushscreen.guomob.android;

public class PushThread extends Thread{
	final PushAdLoader connection;
	public PushThread(PushAdLoader connection){
		this.connection = connection;
	}
	public void run(){
		connection.postRequest(connection.url, connection.params);
	}
}
