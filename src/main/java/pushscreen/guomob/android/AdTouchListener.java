/*
 * Treats a touch that ends inside the ad's touch view as a click and passes the release point to
 * PushAdView.onAdClicked as "x_y", for example "12.5_40.0". It returns true for other events so
 * the view keeps getting the gesture, and false once a click is handled.
 */
package pushscreen.guomob.android;

import android.view.MotionEvent;
import android.view.View;

class AdTouchListener implements View.OnTouchListener
{
	final PushAdView adView;

	AdTouchListener(PushAdView adView)
	{
		this.adView = adView;
	}
	@Override
	public boolean onTouch(View view , MotionEvent event) {
		boolean tag = true;  
		
		if ((event.getX() >= 0) && (event.getY() >= 0) && (event.getX() < view.getWidth()) && (event.getY() < view.getHeight())) {  
			tag = true;  
	    } else {  
	    	tag = false;  
	    }  
		
		if ((event.getAction() == MotionEvent.ACTION_UP) && (tag)) {  
			float x = event.getX();  
	        float y = event.getY();  
	                  
	        String strPoint =  Float.valueOf(x).toString() + "_" +Float.valueOf(y).toString();   
	        adView.onAdClicked(strPoint);  
	        tag = false;
	    } else {  
	    	tag = true;  
	   }  
		return tag;
	}
}
