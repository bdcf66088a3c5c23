package pushscreen.guomob.android;

/**
 * Told once whether a GifView could decode the stream it was given.
 */
interface GifDecodeCallback {
	void onDecodeSuccess();

	void onDecodeFailed();
}
