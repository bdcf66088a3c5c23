/*
 * Posts form-encoded parameters to a URL and hands the outcome to a ResultCallback. loadAsync
 * stores the url and params, clears the old response and starts a PushThread with this loader.
 * postRequest performs the POST, saves the body in response and signals 1 for success or 0 for
 * failure through sendResult, and the LoaderHandler then calls the callback on its own thread.
 * extractFilter pulls a prefixed value out of a response string.
 */
package pushscreen.guomob.android;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class PushAdLoader

{
    private static AdLogger logger =new AdLogger(PushAdLoader.class.getSimpleName());
    public Handler handler;

    String url;
    String params;
    ResultCallback callback;
    String response;
    private String filterPrefix = "GUOMOB"; 
	private String serverUrl = "http://c1.adserver.example/data/pushchaping.php";

    
    PushAdLoader()
    {
        // The handler binds to the constructing thread, so the callbacks arrive there.
        handler = new LoaderHandler(this);
    }

    final void postRequest(String url,String params)
    {
        HttpURLConnection connection = null;
        try
        { 
        	logger.info("***Path:"+ url);
        	logger.info("***Pare:"+ params);
            // A missing url or params reports failure without opening a connection.
            if (params == null || url == null) {
                sendResult(0);
                return;
			}
            
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            // Redirects are not followed, so any 3xx reply takes the failure path below.
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.connect();
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            out.writeBytes(params);
            out.flush();
            out.close();
            int code = connection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == code)
            {
                StringBuffer tempStr = new StringBuffer();
                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                String line;
                while ((line = in.readLine()) != null)
                {
                    // Lines are joined with no separator, so line breaks in the body are lost.
                    tempStr.append(line);
                }
                in.close();
                // The response is stored before the message is sent, so onResult sees it.
                response = tempStr.toString();
                connection.disconnect();
                sendResult(1);
            }
            else
            {
                
                connection.disconnect();
                sendResult(0);
            }
            
        }
        catch (IOException e)
        {
          // Only IOException is handled here; the null, non-200 and IOException paths each send
          // result 0.
          logger.debug("Post Error");
            if (connection != null)
                connection.disconnect();
            sendResult(0);
            e.printStackTrace();
            
        }
        
    }
    
	public String getServerUrl() {
		return serverUrl ;
	}
    
    /**
     * Uses the first "{" and the first "}". For example, "x{GUOMOBabc}y" gives "abc", while text
     * between the braces without the six-character prefix gives null.
     */
    public String extractFilter(String response)
	{
		String filter = null;
		if (response != null)
		{
		    int startTag = response.indexOf("{");
		    int endTag = response.indexOf("}");
		    if (startTag >= 0 && endTag >= 0 && startTag < endTag)
		    {
		        String filterStr = response.substring(startTag + 1, endTag);
		        if (filterStr.length() >= 6 && filterPrefix.equals(filterStr.substring(0, 6)))
		        {
		            filter = filterStr.substring(6, filterStr.length());
		        }
		        logger.info("***Filter:"+ filter);
		    }
		}
		return filter;
	}
    
    
    public void sendResult(int result)
    {
        Message msg = new Message();
        msg.what = result;
        handler.sendMessage(msg);
    }
    
    
    public void loadAsync(String url,String params)
    {
        this.url = url;
        this.params = params;
        // Clearing the response means a failed request never leaves an earlier body in place.
        response = null;
        new PushThread(this).start();
    }
    
    public void setCallback(ResultCallback callback)
    {
        this.callback = callback;
    }
    
}
