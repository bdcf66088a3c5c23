package pushscreen.guomob.android;

// notified when the push screen is closed
interface CloseListener {
    /**
     * Invoked only when a listener has been set on the screen view.
     */
    public void onClose();
}
