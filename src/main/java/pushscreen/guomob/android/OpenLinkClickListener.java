/*
 * Opens the activity's ad URL in whatever app handles a VIEW intent. A null URL, or one of 7
 * characters or fewer, is replaced by a fixed default address. The URL that was opened is stored
 * back into the activity.
 */
package pushscreen.guomob.android;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class OpenLinkClickListener implements View.OnClickListener {
	final GMAdActivity activity; 

	OpenLinkClickListener(GMAdActivity activity) {
    	this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if(activity.adUrl == null){
			activity.adUrl = "http://www.adnetwork.example";
			Uri uri = Uri.parse(activity.adUrl);
		    Intent intent = new Intent(Intent.ACTION_VIEW,uri);
		    activity.startActivity(intent);
		}
		else if (activity.adUrl.length()>7){
			// prepend a scheme only when none is present
			if( !activity.adUrl.substring(0,7).equals("http://") && !activity.adUrl.startsWith("https://"))
		        activity.adUrl ="http://"+ activity.adUrl;
				
		    Uri uri = Uri.parse(activity.adUrl);
		    Intent intent = new Intent(Intent.ACTION_VIEW,uri);
		    activity.startActivity(intent);
		}
		else {
			activity.adUrl = "http://www.adnetwork.example";
			Uri uri = Uri.parse(activity.adUrl);
		    Intent intent = new Intent(Intent.ACTION_VIEW,uri);
		    activity.startActivity(intent);
		}
		
	}

}
