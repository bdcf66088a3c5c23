/*
 * Reports a show of the ad at the owner's showIndex through the owner's reporter. It uses the
 * current Unix time in seconds minus the token generator's time offset.
 */
package pushscreen.guomob.android;


public class ShowReportTask implements Runnable {
	final PushAdView owner;
	ShowReportTask(PushAdView owner){
		this.owner = owner;
	}
	public void run() {
		AdView ad = owner.adList.get(owner.showIndex);
		// With reportMode 1 and testing off, no show report is sent; it is only logged.
		if (ad.reportMode == 1 && !ParamBuilder.testing){
			PushAdView.logger.info("RunnablePutShowDevelop:");
		}else{
			TokenGenerator gen = TokenGenerator.getInstance();
			// This one seconds value feeds both the token and the parameters, so the two always
			// agree.
			long current = (System.currentTimeMillis() / 1000L) - gen.getTimeOffset();
			String token = gen.generateToken(current);
			String requestShowParams = owner.config.buildTimedParams(owner.appCode, ad.getCode(), current, token);
			owner.reporter.postShow(requestShowParams);
		}		
	}
}
