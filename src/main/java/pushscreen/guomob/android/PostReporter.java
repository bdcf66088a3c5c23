/*
 * Sends show, click and download-type reports to URLs from ParamBuilder through one PushAdLoader,
 * attaching a callback that only logs the reply.
 */
package pushscreen.guomob.android;

public class PostReporter{
	/**
	 * This logger is tagged with PushAdLoader's name and is shared with the three reply callbacks.
	 */
	static AdLogger logger = new AdLogger(PushAdLoader.class.getSimpleName());
	PushAdLoader connection = new PushAdLoader();
	public PostReporter(){}
	public void postShow(String params)
	{
		String url = ParamBuilder.showReportUrl;
		if(this.connection!=null){
			connection.loadAsync(url, params);
			connection.setCallback(new PostShowCallback(this));
		}
	}
	public void postClick(String params)
	{
		String url = ParamBuilder.clickReportUrl;
		if(this.connection!=null){
			connection.loadAsync(url, params);
			connection.setCallback(new PostClickCallback(this));
		}
	}
	public void postDownType(String params)
	{
		String url = ParamBuilder.downloadReportUrl;
		// Download-type reports go out only when ParamBuilder.debugMode is set; otherwise the call
		// does nothing.
		if(ParamBuilder.debugMode && this.connection!=null){
			connection.loadAsync(url, params);
			connection.setCallback(new PostDownTypeCallback(this));
		}
	}

}
