/*
 * Callback contract whose single method passes an enabled flag and an integer value.
 */
package pushscreen.guomob.android;

public interface StateListener {

	void onStateChanged(boolean enabled, int value);

}
