/*
 * Full-screen container holding a JavaScript-enabled WebView and a centered progress spinner,
 * loading a url parsed from a pipe-separated descriptor. The two web clients attached here hide
 * the spinner, record failures in loadFailed and update the callback's header buttons. goBack,
 * goForward and reload act on the WebView only when a url is present, and dismiss passes control
 * to the registered DismissListener.
 */
package pushscreen.guomob.android;

import android.content.Context;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class WebPageView extends RelativeLayout{
	private boolean 			hasExtraParams;
	private int 				heightValue = 0;
	public WebView 				webView;
	private final int 			webViewId = 11;
	private final int 			progressBarId = 12;
	private String 				url;
	private String 				name;
	private String 				titleText;	
	private int 				widthValue;
	public static boolean 		debugEnabled = false;
	private DismissListener 	listener;
	private int marginValue;
	
	PushScreenView 				callback;
	private int 				marginX;
	private int 				marginY;
	ProgressBar 				progressBar;
	boolean loadFailed;
	static AdLogger log = new AdLogger(WebPageView.class.getSimpleName());
	public WebPageView(Context context,String uriValue,PushScreenView callback) {
		super(context);
		this.callback = callback;
		String[] temp;
		String delimiter = "\\|";
		// Five or more fields read as url|name|width|title|height with an optional sixth margin,
		// such as "a|b|320|c|480|10". A non-integer numeric field keeps its default 0. With fewer
		// fields, the whole string is the url.
		temp = uriValue.split(delimiter);
		if (temp.length > 4) {
			this.url = temp[0];
			this.name = temp[1];
			if(this.isInteger(temp[2]))this.widthValue = Integer.parseInt(temp[2]);
			this.titleText = temp[3];
			if(this.isInteger(temp[4])) this.heightValue = Integer.parseInt(temp[4]);
			if((temp.length > 5) && this.isInteger(temp[5]))this.marginValue = Integer.parseInt(temp[5]);
			hasExtraParams = true;
		}else{
			this.url = uriValue;
			hasExtraParams = false;
		}
		loadFailed = false;
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);		
		this.setLayoutParams(lp);		
		
		DisplayMetrics dm = getResources().getDisplayMetrics();		
		
		// These margins center a 66x150 px box; a 1080x1920 screen gives left 507 and top 885.
		this.marginX = (dm.widthPixels-66)/2;
		this.marginY = (dm.heightPixels-150)/2;
		   
		this.webView = new WebView(context);
		LayoutParams webViewLayout = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		this.webView.setId(this.webViewId);
		this.addView(this.webView, webViewLayout);
		
		this.progressBar = new ProgressBar(context);
		LayoutParams pro_bar_layout = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		pro_bar_layout.leftMargin = this.marginX;
		pro_bar_layout.topMargin = this.marginY;
		this.progressBar.setId(this.progressBarId);
		this.addView(this.progressBar, pro_bar_layout);
		

		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		
		this.webView.setWebViewClient(new WebPageViewClient(this));
		this.webView.setWebChromeClient(new WebPageChromeClient(this));	
		
		if (this.url != null) {
			if (this.url.length() != 0 && !this.url.startsWith("http://") && !this.url.startsWith("https://")) {
				this.url = "http://" + this.url;
			}
			this.webView.loadUrl(this.url);
		}	
	}
	
	public void goBack() {
		if (this.url != null) {
			this.webView.goBack();
		}
	}
	
	public void setListener(DismissListener listener) {
		this.listener = listener;	
	}	

	/**
	 * Returns true exactly when parseInt accepts the text, so null, empty text, decimals and
	 * values outside the int range all return false.
	 */
	boolean isInteger(String value){		
	    try{
	        Integer.parseInt(value);
	        return true;
	    } catch(Exception e) {
	        return false;
	    }		
	}
	
	public void goForward(){
		if(this.url!=null){
			this.webView.goForward();
		}
	}
	
	public void reload(){
		if(this.url!=null){
			this.webView.reload();
		}
	}
	
	/**
	 * When no listener has been set through setListener, this only logs.
	 */
	public void dismiss() {
		log.debug("removeCallbacks");		
		if (listener != null) {				
			listener.onDismissed();
		}
	}		
}
