package pushscreen.guomob.android;

public class PostReporter{
	static AdLogger logger = new AdLogger(PushAdLoader.class.getSimpleName());
	PushAdLoader connection = new PushAdLoader();
	public PostReporter(){}
	/**
	 * Each report reuses the one loader, and the callback is replaced on every call.
	 */
	public void postShow(String showId)
	{
		// Read from ParamBuilder when the call is made, not cached.
		String token = ParamBuilder.token;
		if(this.connection!=null){
			connection.loadAsync(token, showId);
			connection.setCallback(new PostShowCallback(this));
		}
	}
	public void postClick(String clickId)
	{
		String userId = ParamBuilder.userId;
		if(this.connection!=null){
			connection.loadAsync(userId, clickId);
			connection.setCallback(new PostClickCallback(this));
		}
	}
	public void postDownType(String downType)
	{
		String appId = ParamBuilder.appId;
		// Download-type reports are only sent in debug mode.
		if(ParamBuilder.debugMode && this.connection!=null){
			connection.loadAsync(appId, downType);
			connection.setCallback(new PostDownTypeCallback(this));
		}
	}

}
