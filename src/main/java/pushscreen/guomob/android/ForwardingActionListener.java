/*
 * Passes the web content's dismissal on to the screen view's close listener, read at that moment,
 * when one is set.
 */
package pushscreen.guomob.android;

class ForwardingActionListener implements DismissListener {
	final PushScreenView screenView;

    ForwardingActionListener(PushScreenView screenView) {
        this.screenView = screenView;
    }

    @Override
    public void onDismissed() {
        if (screenView.closeListener != null)
        	screenView.closeListener.onClose();
    }
    
    
}
