/*
 * Runs a floating ad: it requests an ad list from a server, parses the reply into AdView items,
 * waits for their resources, places their views in a FloatingView and rotates through those that
 * loaded. requestAd's callback feeds applyFilter, which parses the config part first so its size
 * and flags are set before the items are built, then sortAds and postLoadAd. Each item reports
 * back through handler into onAdResourceLoaded, which adds the views and schedules the first show.
 * Timed steps are runnables posted on per-task Handlers, and adList, showIndex and the static
 * ParamBuilder fields are shared by all of them; the host hears progress through notifyListener
 * codes.
 */
package pushscreen.guomob.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PushAdView
{

	public int errorCount = 0;

	//定义重新请求广告的时间间隔
	private final long requestDelay = 120000;
	
	/**
	 * Delay in milliseconds (30 seconds) before the retry task is asked for after a click opens
	 * GMAdActivity.
	 */
	private final long clickDelay = 30000;
	
	//记录所有广告实体
	ArrayList<AdView> adList;
	
	/**
	 * Set on a click and cleared by hideAd, so further clicks are ignored while the container is
	 * up, normally for 2 seconds.
	 */
	private boolean showing = false;	
	/**
	 * Static, so the latest constructed instance sets it for all; the constructor saves a given
	 * code or restores the saved one when it is null.
	 */
	public static String appCode;
	private SuspendFileStore settings;	
	/**
	 * Defaults in pixels until parseConfig replaces them with the server size converted from dp.
	 */
	public int adWidth = 300;
	public int adHeight = 250;
	/**
	 * Becomes true once any item is seen at status 2; reset clears it.
	 */
	private boolean hasLoaded = false;
	/**
	 * Marks that the first show has been arranged for this cycle; showNextAd does nothing until it
	 * is set.
	 */
	private boolean shownOnce = false;	
	/**
	 * Starts at -1 so the first showNextAd increments it to index 0.
	 */
	int showIndex = -1;
	/**
	 * Time in milliseconds when the current ad was shown; click time is measured from it.
	 */
	public long showStartTime = 0;
	/**
	 * postNotNetShowAd schedules its task only while this is positive; reset sets it back to 0.
	 */
	public int notNetCount = 0;
	
	ImageButton closeButton;
	public ImageBannerView adContainer;
	/**
	 * The container's view ID, which the close button's layout rules use to align with the
	 * container.
	 */
	private final int containerId = 0x00060000;
	private final int closeButtonId = 6;
	private FloatingView adLayout;
	
	Context context;
	public Handler messageTarget;
	ParamBuilder config;
	PushAdLoader requester;
	PostReporter reporter;
	
	
	static AdLogger logger = new AdLogger(PushAdView.class.getSimpleName());
	
	
	/**
	 * Each runnable has its own Handler made in the constructor, so removeCallbacks on one task
	 * leaves the others queued; new Handler() binds to the constructing thread's Looper, so that
	 * thread needs one.
	 */
	private ShowCloseButtonTask showCloseButtonTask;
	private Handler showCloseButtonHandler;
	
	private HideAdTask hideTask;
	private Handler hideHandler;
	
	private ShowReportTask timeoutTask;
	private Handler timeoutHandler;
	
	private CountdownTask showTask;
	private Handler showHandler;
	
	private RequestAdRunnable requestTask;
	private Handler requestHandler;
	
	private CheckResultsRunnable loadTask;
	private Handler loadHandler;	
	
	private ResetRunnable dailyTask;
	private Handler dailyHandler;
	
	private RetryTask notNetTask;
	private Handler notNetHandler;
	
	
	/**
	 * Builds the close-button background from three asset images for the normal, pressed and
	 * focused states; a null name or a failed load falls back to the system delete icon.
	 */
	private StateListDrawable buildButtonDrawable(Context ctx,
			String normalName, String clickedName, String flushedName, boolean keepScale) {
		Drawable dwNormal = null;
		Drawable dwPressed = null;
		Drawable dwFlushed = null;
		StateListDrawable bg = new StateListDrawable();
		if (normalName == null) {
			dwNormal = null;
		} else {
			dwNormal = loadAsset(ctx, normalName, keepScale);
		}
		if (dwNormal == null) {
			dwNormal = ctx.getResources().getDrawable(
					android.R.drawable.ic_delete);
		}

		if (clickedName == null) {
			dwPressed = null;
		} else {
			dwPressed = loadAsset(ctx, clickedName, keepScale);
		}
		if (dwPressed == null) {
			dwPressed = ctx.getResources().getDrawable(
					android.R.drawable.ic_delete);
		}

		if (flushedName == null) {
			dwFlushed = null;
		} else {
			dwFlushed = loadAsset(ctx, flushedName, keepScale);
		}
		if (dwFlushed == null) {
			dwFlushed = ctx.getResources().getDrawable(
					android.R.drawable.ic_delete);
		}

		int[] enabledFocused = { android.R.attr.state_enabled,
				android.R.attr.state_focused, };
		int[] focused = { android.R.attr.state_focused };

		int[] pressedEnabled = { android.R.attr.state_pressed, android.R.attr.state_enabled, };
		int[] pressed = { android.R.attr.state_pressed };

		int[] enabled = { android.R.attr.state_enabled };
		int[] anyState = {};
		// A StateListDrawable uses the first entry whose states all match, so the two-state
		// entries come before the single states and the empty set comes last as the catch-all.
		bg.addState(enabledFocused, dwFlushed);
		bg.addState(pressedEnabled, dwPressed);
		bg.addState(focused, dwFlushed);
		bg.addState(pressed, dwPressed);
		bg.addState(enabled, dwNormal);
		bg.addState(anyState, dwNormal);
		return bg;
	}
	
	/**
	 * Splits on "_" and reports whether any numeric piece equals code, skipping non-numeric
	 * pieces; "3_x_7" with code 7 gives true, and an empty string gives false.
	 */
	private boolean containsCode(String str, int code)
	{
		String[] strArray = str.split("_");
		boolean ret = false;
		
		for(int i=0; i<strArray.length; i++)
		{
			if(isInteger(strArray[i]))
			{
				int iCode = Integer.parseInt(strArray[i]);
				if(code == iCode)
				{
					ret = true;
					break;
				}
			}
		}	
		return ret;
	}
	
	private boolean isNetworkConnected(Context context) {   
	    ConnectivityManager cm = (ConnectivityManager) context
	            .getSystemService(Context.CONNECTIVITY_SERVICE);   
	    if (cm == null) {  
	        return false;  
	    } else {  
	        NetworkInfo ni = cm.getActiveNetworkInfo();  
	        // No active network, or a null manager, counts as disconnected.
	        return ni == null ? false:ni.isConnected(); 
	    }  
	} 
	
	private void postRequest(long delay)
	{
		logger.info("***postRequest:"+delay);
		// Removing first keeps at most one pending request, so the newest delay replaces any
		// earlier one.
		requestHandler.removeCallbacks(requestTask);
		requestHandler.postDelayed(requestTask, delay);
	}
	
	/**
	 * The reply is comma-separated: a pipe-separated config comes first and each later element is
	 * one pipe-separated ad item; fewer than two elements fails.
	 */
	private boolean applyFilter(String str)
	{
		boolean bFilterUrl = true;
		boolean bFilterAdT = true;
		
		// The list is cleared on every parse, so items from an earlier reply are dropped even if
		// this one fails.
		if(adList != null)
		{
			adList.clear();
		}
		else
		{
			adList = new ArrayList<AdView>();
		}
		String[] filterArray = str.split(",");
		if(filterArray.length > 1)
		{
			for(int i=0; i< filterArray.length; i++)
			{
				logger.info(filterArray[i]);
				if(i == 0)//配置
				{
					bFilterUrl = parseConfig(filterArray[0]);
				}
				else//广告
				{
					// Each call overwrites bFilterAdT, so only the last item decides the result;
					// items that fail are simply not added.
					bFilterAdT = parseAdItem(filterArray[i]);
				}
			}
			logger.info("FilterString bFilterUrl="+bFilterUrl+"bFilterAdT="+bFilterAdT);
			return (bFilterUrl && bFilterAdT);
		}
		else
		{
			return false;
		}

	}
	
	private void postEveryDayRequest(long delay)
	{
		logger.info("***postEveryDayRequest:"+delay);
		// Replaces any pending daily task with this one.
		dailyHandler.removeCallbacks(dailyTask);
		dailyHandler.postDelayed(dailyTask, delay);
	}
	
	private boolean parseConfig(String configStr)
	{
 		// Needs at least ten fields: click report URL, show report URL, version, size as "W_H" in
 		// dp, three 0/1 flags, then index 8 as a debug flag and index 9 as the download report
 		// URL; index 7 is not read here, and later fields are optional.
 		String[] strArray = configStr.split("\\|");
		boolean retval = true;
		if(strArray.length >= 10)
		{
			ParamBuilder.clickReportUrl = strArray[0];
			ParamBuilder.showReportUrl = strArray[1];
			ParamBuilder.version = strArray[2];
			adWidth = dpToPx(context, parseWidth(strArray[3]));
			adHeight = dpToPx(context,parseHeight(strArray[3]));
			// A non-integer flag stops parsing with false, but the fields stored before it stay
			// set.
			if (isInteger(strArray[4])) {
				int num = Integer.parseInt(strArray[4]);
				ParamBuilder.wifiOnly = (num == 1);
			} else {
				return false;
			}
			if (isInteger(strArray[5])) {
				int num = Integer.parseInt(strArray[5]);	
				ParamBuilder.logEnabled = (num == 1);
			} else {
				return false;
			}
			if (isInteger(strArray[6])) {
				int num = Integer.parseInt(strArray[6]);
				ParamBuilder.testing = (num == 1);
			} else {
				return false;
			}
			if (isInteger(strArray[8])) {
				int iDebug = Integer.parseInt(strArray[8]);
				ParamBuilder.debugMode = (iDebug == 1);
				logger.debug("strAdTMem8:" + ParamBuilder.debugMode);
			}
			ParamBuilder.downloadReportUrl = strArray[9];			
			if(strArray.length >= 11)
			{
				TokenGenerator tokenGen = TokenGenerator.getInstance();
				// Takes the characters at indices 2 to 15 as the token seed, so this field needs
				// at least 16 characters.
				String str = strArray[10].substring(2, 16);
				tokenGen.setSeed(str);
				logger.debug("str:"+str);
				if(strArray.length >= 12 && isInteger(strArray[11]))
				{
					TokenGenerator tokenGen1 = TokenGenerator.getInstance();
					// The offset is local seconds minus server seconds; subtracting it from local
					// time gives the server's clock.
					long longCur = System.currentTimeMillis()/1000;
					long longServer = Integer.parseInt(strArray[11]);
					tokenGen1.setTimeOffset(longCur-longServer);
				
					Date dateServer = new Date(longServer*1000);
					Date dateCur = new Date(System.currentTimeMillis());
					// Adds a day to the server-adjusted time, and the setters below move it to
					// 00:01:00 in the device's time zone; with zero offset at 15:00, the delay
					// comes to 9 hours 1 minute.
					Date dateNext = new Date(System.currentTimeMillis()+24*3600*1000-tokenGen1.getTimeOffset()*1000L);
					// 下一次请求定在次日 00:01:00
					dateNext.setHours(0);
					dateNext.setMinutes(1);
					dateNext.setSeconds(0);
					long delay = dateNext.getTime()-(System.currentTimeMillis()-tokenGen1.getTimeOffset()*1000L);	
					postEveryDayRequest(delay);
					
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					logger.debug("postTime:"+delay+" nexttime:"+ sdf.format(dateNext) + "server:"+sdf.format(dateServer)+ "now:"+sdf.format(dateCur)  );
				}
				if(strArray.length >= 13 && isInteger(strArray[11]))
				{
					long longServer = Integer.parseInt(strArray[11]);
					long longCur = System.currentTimeMillis()/1000;
					String schedule = strArray[12];
					// Holds the same local-minus-server offset as above, passed along with the
					// schedule string.
					longCur = (int) (longCur - longServer);
					ScheduleTimer.setSchedule(schedule, (int)longCur);
				}
			}				
		}else
		{
			retval = false;
		}
		return retval;
	}

	private void postLoadAd(long delay)
	{
		logger.info("***postLoadAdT:"+delay);
		loadHandler.removeCallbacks(loadTask);
		loadHandler.postDelayed(loadTask, delay);
	}
	
	/**
	 * Needs at least 14 pipe-separated fields: click URL, click parameter, type (1 or 2), ad type,
	 * mode (1 or 2), code, URL, interval, hide time, aged, click time, user size and two "_" code
	 * lists. Type, ad type and mode must parse or the item is rejected; the later numbers fall
	 * back to 15, 15, 0, the interval and 0.
	 */
	private boolean parseAdItem(String adItemStr)
	{
 			String[] strArray = adItemStr.split("\\|");
			boolean retval = true;
			int adItemAged = 0;
			int adItemInterval = 15;
			int adItemClickTime;
			int adItemHideTime = 15;
			int adItemUserSize = 0;
			boolean bStatAnd = false;
			boolean bStatIos = false;
			
			logger.info("FilterAdT Length:"+strArray.length);
			if(strArray.length >= 14)
			{				
				String adItemClickUrl = strArray[0];
				String adItemClickParam = strArray[1];
				int adItemType = 0;
				if (isInteger(strArray[2])) {
					adItemType = Integer.parseInt(strArray[2]);
					if (adItemType == 1 || adItemType == 2) {
						int adItemAdType = 0;
						if (isInteger(strArray[3])) {
							adItemAdType = Integer.parseInt(strArray[3]);
							int adItemMode = 0;
							if (isInteger(strArray[4])) {
								adItemMode = Integer.parseInt(strArray[4]);
								if (adItemMode == 1 || adItemMode == 2) {
									String adItemCode = strArray[5];
									String adItemUrl = strArray[6];
									if(isInteger(strArray[7]))
									{
										adItemInterval = Integer.parseInt(strArray[7]);
									}
									if(isInteger(strArray[8]))
									{
										adItemHideTime = Integer.parseInt(strArray[8]);
									}
									if(isInteger(strArray[9]))
									{
										adItemAged = Integer.parseInt(strArray[9]);
									}
									if (isInteger(strArray[10])) {
										adItemClickTime = Integer.parseInt(strArray[10]);
									} else {
										adItemClickTime = adItemInterval;
									}
									if (isInteger(strArray[11])) {
										adItemUserSize = Integer.parseInt(strArray[11]);
									}
									if (strArray[12] != null) {
										// Each flag is true when its list holds the value of
										// config.getNetworkCode(1).
										bStatAnd = containsCode(strArray[12], config.getNetworkCode(1));
									}
									if (strArray[13] != null) {
										bStatIos = containsCode(strArray[13], config.getNetworkCode(1));
									}

									// The item is given handler, the AdViewHandler field, whose
									// codes 2 and 3 call onAdResourceLoaded.
									AdView adItem = new AdView();
									adItem.init(context, appCode, adItemAdType,
											adItemCode, adItemUrl,
											adItemType, adItemMode,
											handler, adWidth, adHeight,
											adItemUserSize, adItemClickTime,
											adItemHideTime, adItemAged,
											adItemClickUrl, adItemClickParam,
											bStatAnd, bStatIos, 0,false);
									adList.add(adItem);
								} else {
									retval = false;
								}
							} else {
								retval = false;
							}
						} else {
							retval = false;
						}
					} else {
						retval = false;
					}
				} else {
					retval = false;
				}
			}else
			{
				retval = false;
			}		
			
		return retval;
	}
	
	private void postTimeout(long delay)
	{
		// Posts without removing an earlier timeout; hideCurrentAd cancels it before showNextAd
		// posts the next one.
		if (timeoutHandler != null) {
			timeoutHandler.postDelayed(timeoutTask, delay);
		}

	}
	

	
	private void openUrl(String url)
	{
		if ( url == null )
	    {
	    	Uri mUri = Uri.parse("http://www.sdkvendor.example");
	        Intent mIntent = new Intent( Intent.ACTION_VIEW, mUri );
	        
	        context.startActivity(mIntent);
	        return;
	    }
	    
	    if ( url.length() > 7 )
	    {
	        if ( url.substring( 0, 7 ).equals( "http://" ) || url.startsWith( "https://" ) )
	        {
		    	Uri mUri = Uri.parse(url);
		        Intent mIntent = new Intent( Intent.ACTION_VIEW, mUri );
		        
		        context.startActivity(mIntent);
	        }
	        else
	        {
	        	String mUrl = "http://" + url;
		    	Uri mUri = Uri.parse(mUrl);
		        Intent mIntent = new Intent( Intent.ACTION_VIEW, mUri );
		        
		        context.startActivity(mIntent);
	        }
	    }
	    else
	    {
	    	Uri mUri = Uri.parse("http://www.sdkvendor.example");
	        Intent mIntent = new Intent( Intent.ACTION_VIEW, mUri );
	        
	        context.startActivity(mIntent);
	    }
		
	}

	/**
	 * Reads W from "W_H", so "320_50" gives 320; a missing part or a non-integer gives 0.
	 */
	private int parseWidth(String resolution)
	{
		int retval = 0;
		if(resolution != null)
		{
			String[] strArray = resolution.split("_");
			if ((strArray.length >= 2)&&(isInteger(strArray[0]))) {
				retval = Integer.parseInt(strArray[0]);
			}

		}
		return retval;

	}

	/**
	 * Reads H the same way, so "320_50" gives 50.
	 */
	private int parseHeight(String resolution)
	{
		int retval = 0;
		if(resolution!=null)
		{
			String[] strArray = resolution.split("_");
			if ((strArray.length >= 2)&&(isInteger(strArray[1]))) {
				retval = Integer.parseInt(strArray[1]);
			}

		}
		return retval;

	}


	final void requestAd() {
		logger.info("postRequestAdT");
		// Without a network, the host gets code 2 and a retry is queued in two minutes.
		if(!isNetworkConnected(context))
		{
			notifyListener(2, "");
            postRequest(requestDelay); 
            return;
		}		
		
		if(requester != null )
		{			
			// Sends the built parameters to the server URL; the callback is registered right
			// after.
			String strUrl = requester.getServerUrl();
			String strContent = config.buildParams(appCode);
			requester.loadAsync(strUrl, strContent);
			requester.setCallback(new ResultCallback() {

				@Override
				public void onError() {
					logger.debug("***Recv Error***");
					postRequest(requestDelay); 
					notifyListener(6, "加载广告失败！");
				}

				@Override
				public void onResult(String result) {
					logger.info("***Recv:" + result);					
					// A null filter string queues a retry. "0" means no match and ends with code
					// 6, as does a reply that applyFilter rejects, and neither queues a retry
					// here. A good reply is sorted and its loading starts at once.
					String str = requester.extractFilter(result);
					if (str != null) {
						if (str.equals("0"))//错误
						{
							notifyListener(6, "无广告匹配");
						} else {
							if (!applyFilter(str)) {
								notifyListener(6,"加载广告参数异常！");
							}
							else
							{
								sortAds();
								postLoadAd(0);
							}
						}
					}
					else
					{
						postRequest(requestDelay);
					}


				}

			});

		
		}

	}
	
	/**
	 * Selection sort by getPostTime with the largest first: [5, 9, 7] becomes [9, 5, 7] after the
	 * first pass and [9, 7, 5] after the second. An empty or one-item list is left as is.
	 */
	final void sortAds()
	{
		int maxIndex;
		int maxPostTime;
		for(int i=0; i<adList.size(); i++)
		{
			AdView adItem = adList.get(i);
			logger.info("i="+i+"Metric:"+adItem.getPostTime());
		}
		for(int i=0; i<adList.size()-1; i++)
		{
			maxIndex = i;
			AdView maxNode = adList.get(i);
			maxPostTime = maxNode.getPostTime();
			for(int j=i+1; j<adList.size(); j++)
			{
				AdView nextNode = adList.get(j);
				if(nextNode.getPostTime()>maxPostTime)
				{
					maxIndex = j;
					maxPostTime = nextNode.getPostTime();
				}
			}
			if(maxIndex != i)
			{
				maxNode = adList.get(i);
				AdView swapNode = adList.get(maxIndex);
				adList.set(maxIndex, maxNode);
				adList.set(i, swapNode);
			}
		}
	}

	final void onAdResourceLoaded()
	{
		logger.debug("onLoadAdTResource");
		// Waits until no item is at status 0 or 1; a pending item breaks the loop and nothing else
		// happens on this call.
		boolean bAdResourceOK = true;
		if (!adList.isEmpty()) {
			for (int i = 0; i < adList.size(); i++) {
				AdView adItem = adList.get(i);
				if ((adItem.getStatus() == 0) || (adItem.getStatus() == 1)) {
					bAdResourceOK = false;
					break;
				} else if (adItem.getStatus() == 2)// 各资源都加载成功
				{
					hasLoaded = true;
				}
			}
		}
		
		// Views are built once and each newly loaded item is added. The first show is arranged
		// once per cycle, after ScheduleTimer's remaining seconds, and code 4 is sent even when
		// that delay is zero and no show is posted.
		if(bAdResourceOK)
		{
			buildViews();
			addAdViews();
			if(hasLoaded && !shownOnce)
			{
				long delay = ScheduleTimer.getRemainingSeconds() * 1000;
				if(delay > 0)
				{
					postShowAd(delay);
				}
				notifyListener(4, "");
				shownOnce = true;
			}
		}
		
	}
	
	private void buildViews()
	{
		// Guarded by null, so the container and close button are made once per instance, even
		// across reset.
		if(adContainer == null)
		{
			adContainer = new ImageBannerView(context);
			adContainer.setMode(1, adWidth, adHeight);
			RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(adWidth, adHeight);
			containerParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
	        containerParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			adLayout.addView(adContainer, containerParams);
			adContainer.setId(containerId);
			adContainer.setVisibility(ImageView.GONE);

			closeButton = new ImageButton(context);
	        int btnWidth = dpToPx(context,26);
			int btnHeight = dpToPx(context,26);
			RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(btnWidth, btnHeight);
			StateListDrawable bg = buildButtonDrawable(context,
			"btn_init.png", "btn_click.png", "btn_click.png",true);			
			closeButton.setBackgroundDrawable(bg);
			// The close button sits at the container's top-left corner; both stay hidden until
			// showNextAd.
			btnParams.addRule(RelativeLayout.ALIGN_LEFT, containerId);
			btnParams.addRule(RelativeLayout.ALIGN_TOP, containerId);			
			closeButton.setId(closeButtonId);
			
			adLayout.addView(closeButton, btnParams);						
			closeButton.setOnClickListener(new CloseButtonListener(this));
			closeButton.setVisibility(ImageView.GONE);
		
		}
	}

	private void addAdViews() {
		RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(adWidth,
				adHeight);
		contentParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        contentParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

		if (!adList.isEmpty()) {
			for (int i = 0; i < adList.size(); i++) {
				AdView adItem = adList.get(i);
				// Only loaded items without a touch view are set up, so repeated calls do not add
				// the same views twice; the touch view is added after the content view, so it lies
				// above it and receives the touches.
				if (adItem.getStatus() == 2) {
					if (adItem.getTouchView() == null)
					{
						adItem.setUpViews(View.INVISIBLE, adWidth,
								adHeight);
						adLayout.addView(adItem.getCurrentView(), contentParams);
						adLayout.addView(adItem.getTouchView(), contentParams);						
						
                        View touchView = adLayout.findViewById(adItem.getTouchViewId());
                        touchView.setOnTouchListener(new AdTouchListener(this));                      									
					}
				}
			}
		}
	}
	private void cancelTimeout()
	{		
		if (timeoutHandler != null) {
			timeoutHandler.removeCallbacks(timeoutTask);
		}
	}

	PushAdView(Context context, Handler target, String app)
	{
		// The result is only logged here.
		boolean bNetError = isNetworkReady(context);
		logger.debug("checkNetError:"+bNetError);
		
		this.context = context;
		adLayout = new FloatingView(context);
		messageTarget = target;

		// A null app code loads the code saved by an earlier run; a non-null one is saved for
		// later.
		appCode = app;
		config = new ParamBuilder(this.context);
		requester = new PushAdLoader();
		reporter = new PostReporter();
		showCloseButtonTask = new ShowCloseButtonTask(this);
		showCloseButtonHandler = new Handler();
		hideTask = new HideAdTask(this);
		hideHandler = new Handler();
		timeoutTask = new ShowReportTask(this);
		timeoutHandler = new Handler();
		showTask = new CountdownTask(this);
		showHandler = new Handler();
		requestTask = new RequestAdRunnable(this);
		requestHandler = new Handler();
		loadTask = new CheckResultsRunnable(this);
		loadHandler = new Handler();
		dailyTask = new ResetRunnable(this);	
		dailyHandler = new Handler();
		notNetTask = new RetryTask(this);
		notNetHandler = new Handler();
		
		settings = new SuspendFileStore(context);		
		
		if(appCode!=null)
		{
			settings.saveSuspendData(appCode);
		}
		else
		{			
			appCode = settings.loadSuspendData();
		}
		// DownloadManager.apkDir follows the same code.
		DownloadManager.apkDir = appCode;
		ScheduleTimer.getInstance();	 
		
	}

	// 隐藏广告容器并允许再次点击
	public void hideAd() {
		if (adContainer != null) {
			adContainer.setVisibility(ImageView.GONE);
		}
		// Clearing this lets onAdClicked accept the next click.
		showing = false;
	}

	public void hideCurrentAd()
	{
		// The index check skips the views before the first show, while showIndex is -1; the
		// timeout is cancelled either way.
		if (adList != null && adList.size() > 0 && showIndex >= 0) {
			AdView curAd = adList.get(showIndex);
			if (curAd.getCurrentView() != null && curAd.getTouchView() != null) {
				curAd.getCurrentView().setVisibility(ImageView.GONE);
				curAd.getTouchView().setVisibility(ImageView.GONE);
			}				
		}
		cancelTimeout();
		adLayout.hide();
	}
	
	//检查结果
	public void checkResults() {
		// Starts loading again for items at status 0 or 3 and, if any were started, checks again
		// in two minutes; items at 1 or 2 are left alone.
		boolean bAdResourceOK = true;
		if (!adList.isEmpty()) {
			for (int i = 0; i < adList.size(); i++) {
				AdView adItem = adList.get(i);
				logger.debug("***Get Result:"+i+" m_ArrayAdType.size()"+adList.size());
				if ((adItem.getStatus() == 0) || adItem.getStatus() == 3) {
					adItem.startLoading();
					bAdResourceOK = false;
				}
			}
		}
		
		if(!bAdResourceOK)
		{
			postLoadAd(requestDelay);
		}
	}
	
	// 切换到下一个已加载完成的广告并显示
	public void showNextAd()
	{		
		// Nothing is shown before onAdResourceLoaded has arranged the first show.
		if (!shownOnce) {
			return;
		}
		hideCurrentAd();//此处注意把异步加载的图片视图隐藏掉
		adLayout.hide();
		showIndex++;
		// Wraps around: with three items, index 2 moves to 0, and the initial -1 also moves to 0.
		showIndex %= adList.size();
		showStartTime = System.currentTimeMillis();
		AdView curAdItem = adList.get(showIndex);
		// Skips items not at status 2; shownOnce is set only after such an item was seen, and the
		// loop needs one to end.
		while (curAdItem.getStatus() != 2) {
			showIndex++;
			showIndex %= adList.size();
			curAdItem = adList.get(showIndex);
		}

		logger.info("m_iShowAdNumber:" + showIndex);
		// An adType outside 0 to 9 becomes 3, so 12 is shown as 3.
		curAdItem.adType = (((curAdItem.adType >= 0) && (curAdItem.adType < 10)) ? curAdItem.adType : 3);	
		// Schedules timeoutTask after the item's showTime seconds; the next hideCurrentAd cancels
		// it.
		postTimeout(curAdItem.showTime * 1000);
		curAdItem.getCurrentView().setVisibility(ImageView.VISIBLE);
		curAdItem.getTouchView().setVisibility(ImageView.VISIBLE);

		closeButton.setVisibility(ImageView.VISIBLE);
		// Brought to the front so it stays above the item views added after it.
		closeButton.bringToFront();
		adLayout.setSize(adWidth, adHeight);
		adLayout.show();
	}

	boolean isInteger(String str) {
		try {
			// Any parse failure, including null, text or a number outside the int range, gives
			// false.
			Integer.parseInt(str);
		} catch (Exception ex) {
			return false;
		}
		return true;
	}
	
	public int dpToPx(Context context, float dp) {
		// Truncates toward zero: 26 dp at density 1.5 gives 39 px, and 300 dp at 2.0 gives 600.
		return (int) (dp
		 * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * Initialized with the object, before the constructor body, so it exists when parseAdItem
	 * passes it to items.
	 */
	public Handler handler = new AdViewHandler(this);
	
	public Drawable loadAsset(Context ctx, String assetImg, boolean keepScale) {
		Drawable drawable = null;
		InputStream istr;
		Bitmap bitmap;
		try {
			// Returns null if the asset cannot be opened; buildButtonDrawable uses that as its
			// fallback signal, and onAdClicked uses it to test whether an asset exists.
			istr = ctx.getAssets().open(assetImg);
			bitmap = BitmapFactory.decodeStream(istr);
			istr.close();
			drawable = new BitmapDrawable(bitmap);
		} catch (IOException e) {
			logger.debug("Assert" + assetImg + "Error");
		}
		return drawable;
	}
	
	public void notifyListener(int what, String content)
	{
		Message msg = new Message();						
		msg.what = what;
		// The text goes in the Bundle under the key "data".
		if((content != "") && (content != null))
		{
			Bundle data = new Bundle();
			data.putString("data", content);
			msg.setData(data);
		}
		// Without a target handler, the message is dropped.
		if (messageTarget!=null)
		{
			messageTarget.sendMessage(msg);
		}
		
	}
	
	public void postShowAd(long delay)
	{
		logger.info("postShowAd:"+delay);
		// Does not remove an earlier showTask, so two calls queue two runs.
		showHandler.postDelayed(showTask, delay);
	}
	
	public void onAdClicked(String clickPI)
	{
		// The showing flag lets one click through until hideTask runs 2 seconds later.
		if (!showing) {
			showing = true;
			String adJson = null;			
			adContainer.bringToFront();
			adContainer.setVisibility(ImageView.VISIBLE);
			hideHandler.postDelayed(hideTask, 2000);
			// Whole seconds since the ad was shown; an ad shown 12,400 ms ago gives 12.
			int clickTime = (int)(System.currentTimeMillis()-showStartTime)/1000;
			AdView adItem = adList.get(showIndex);
			
			// Type 1 opens a page; other types start a download and report the click directly
			// unless logging is off and reportMode is 2.
			if(adItem.getClickType() == 1)
			{	
				WebPageView.debugEnabled = true;
				GMAdActivity.postClicked = false;
				GMAdActivity.exitRequested = false;
				int isPost = 1;				    
				// The click is not posted when logging is off and the item's reportMode is 2.
				if((!ParamBuilder.logEnabled) && (adItem.reportMode==2))
				{
					isPost = 0;
					WebPageView.debugEnabled = false;
				}
				try {						
					// This payload goes to GMAdActivity as the "WebUrl" extra; a JSON error leaves
					// it null.
					JSONObject json = new JSONObject();
					json.put("Code", appCode);
					json.put("IsPost", isPost);
					json.put("Url", adItem.clickParam);
					json.put("AdTID", adItem.code);
					json.put("ClickTime", clickTime);
					json.put("ClickPI", clickPI);
					json.put("PostTime", adItem.hideTime);
					json.put("Type", 2);
					adJson = json.toString();
				} catch (JSONException ex) {
					logger.debug("Json Error:"+ex.toString());
				}

				// If the "btn_goback_press.png" asset is missing, the URL opens in an external
				// viewer instead of GMAdActivity, and the click is reported from here.
				if (loadAsset(context, "btn_goback_press.png", true) == null) {
					openUrl(adItem.clickParam);

					if ((ParamBuilder.logEnabled)|| (adItem.reportMode!= 2))
					{
						TokenGenerator tokenGen = TokenGenerator.getInstance();
						// The token is made from server-adjusted seconds: local time minus the
						// stored offset.
						long time = System.currentTimeMillis()/1000 - tokenGen.getTimeOffset();
	                    String token = tokenGen.generateToken(time);
	                    String clickParams = config.buildClickParams(appCode, adItem.code, clickTime+"", clickPI, time, token);
						reporter.postClick( clickParams);
					}
				}else {
					logger.debug("startActivity");
					Intent intent = new Intent(context, GMAdActivity.class);
					intent.putExtra("WebUrl", adJson);
					// Needed because context need not be an Activity when starting one.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
	        		hideCurrentAd();
	        		adLayout.hide();
	        		// After handing over to GMAdActivity, the ad is hidden and the retry task is
	        		// asked for in 30 seconds.
	        		postNotNetShowAd(clickDelay);
				}
			}else {
				adItem.startDownload();
				
				if ((ParamBuilder.logEnabled)|| (adItem.reportMode!= 2))
				{
					TokenGenerator tokenGen = TokenGenerator.getInstance();
					long time = System.currentTimeMillis()/1000 - tokenGen.getTimeOffset();
                    String token = tokenGen.generateToken(time);
					String clickParams = config.buildClickParams(appCode, adItem.code, clickTime + "", clickPI, time,token);
					reporter.postClick(clickParams );
				}
			}

		}
	}
	
	public boolean isLoaded()
	{
		return hasLoaded;
	}
	
	public boolean isNetworkReady(Context context) {
		boolean network_ok = false;
		// Any exception, such as no active network, yields false; this checks isAvailable rather
		// than isConnected.
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo active = cm.getActiveNetworkInfo();
			network_ok = active.isAvailable();
		} catch (Exception ex) {
		}
		return network_ok;
	}	
	
	public void reset()
	{
		// Clears the display cycle and requests a new list after one second; views already built
		// stay in place.
		notNetCount = 0;
		showIndex = -1;
		showStartTime = 0;
		hasLoaded = false;
		shownOnce = false;
		showing = false;
		hideCurrentAd();
		postRequest(1000);
	}
	
	public void postNotNetShowAd(long delay)
	{	
		// Queued only while notNetCount is positive, replacing any pending run.
		if(notNetCount > 0)
		{
			logger.info("postNotNetShowAd:"+delay);
			notNetHandler.removeCallbacks(notNetTask);
			notNetHandler.postDelayed(notNetTask, delay);
		}	
	}


}
