/*
 * Close callback that sets the static GMAdActivity.exitRequested flag, which PutClickRunnable
 * checks before it reports clicks.
 */
package pushscreen.guomob.android;

class ExitRequestListener implements  CloseListener{
	final GMAdActivity activity; 

	ExitRequestListener(GMAdActivity activity) {
    	this.activity = activity;
	}

	@Override
	public void onClose() {
			GMAdActivity.LOG.debug("onCLose g_bCloseView = true");
			GMAdActivity.exitRequested = true;
    }
}
