/*
 * Full-screen layout that holds a button bar and a web page view, with the page placed above the
 * bar by id. The page's dismissal goes through ForwardingActionListener to whatever CloseListener
 * is set at that time, so setCloseListener can be called after construction.
 */
package pushscreen.guomob.android;

import android.content.Context;
import android.widget.RelativeLayout;

public class PushScreenView extends RelativeLayout{
	public ButtonBarView header;
	public WebPageView content;
	/**
	 * The content's ABOVE rule refers to this id, so the header must carry it for the page to sit
	 * above the bar.
	 */
	private final int headerId =111; 
	CloseListener closeListener;
	public PushScreenView(Context context,String url){
		super(context);
		LayoutParams contentParams;
		
		this.setLayoutParams(new LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT));
		
		header = new ButtonBarView(context);
		content = new WebPageView(context,url,this);
		
		header.setId(headerId);
		
		contentParams = new LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
		contentParams.addRule(RelativeLayout.ABOVE, headerId);
		content.setLayoutParams(contentParams);
		content.setListener(new ForwardingActionListener(this));
		
		this.addView(header);
		this.addView(content);
	}
	
	public void setCloseListener(CloseListener closeListener){
		this.closeListener = closeListener;
	}
	
}
