/*
 * Background job that, unless GMAdActivity.exitRequested is set, sets postClicked and computes a
 * token from the current second minus the generator's time offset. Type 1 only generates that
 * token. Type 2 also builds click parameters from the stored codes, click time and point, and
 * posts them through PostReporter. Any other type only logs.
 */
package pushscreen.guomob.android;

public class PutClickRunnable implements Runnable {
	private int type;
	private String appCode ;
	private String adCode;
	private String clickPoint;
    private String clickTime;
    final GMAdActivity activity;
	
	PutClickRunnable(GMAdActivity activity,int iType,String appCode,String adCode,String clickPoint,String clickTime) {
		   this.activity = activity;
		   type = iType;
		   this.appCode = appCode;
		   this.adCode= adCode;
		   this.clickPoint = clickPoint;
		   this.clickTime=clickTime;
		}
	
	
		@Override
		public void run() {
			GMAdActivity.LOG.debug("***RunnablePutClick*** iType:"+type+"g_bCloseView:"+GMAdActivity.exitRequested);
	        ParamBuilder paramBuilder = new ParamBuilder(activity.self);
			
			if(type == 1 && !GMAdActivity.exitRequested){
				GMAdActivity.postClicked = true;
				TokenGenerator tokenGenerator = TokenGenerator.getInstance();
				tokenGenerator.generateToken(System.currentTimeMillis() / 1000 - tokenGenerator.getTimeOffset());
			}
			// Example: at 1000000000 ms with an offset of 5 s, utcTs is 999995, and the token is
			// computed from that value.
			if(type == 2 && !GMAdActivity.exitRequested){
					GMAdActivity.postClicked = true;
					PostReporter postReport = new PostReporter();
					TokenGenerator tokenGenerator = TokenGenerator.getInstance();
					 //utc时间戳
					long utcTs = System.currentTimeMillis() / 1000 - tokenGenerator.getTimeOffset();
					
					 //token的校验值
					String paraMD5 = tokenGenerator.generateToken(utcTs);
					// The timestamp and the token made from it are passed together, so the report
					// carries a matching pair.
					postReport.postClick(paramBuilder.buildClickParams(appCode,adCode,clickTime,clickPoint,utcTs, paraMD5));
			}
			
		}
}
