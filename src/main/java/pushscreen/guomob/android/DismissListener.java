/*
 * Callback interface whose onDismissed is called by WebPageView.dismiss when a listener is set.
 */
package pushscreen.guomob.android;

interface DismissListener {
    public void onDismissed();
}
