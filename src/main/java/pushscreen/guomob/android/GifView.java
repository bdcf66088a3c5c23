package pushscreen.guomob.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Plays an animated GIF with android.graphics.Movie, scaled to the size set by setSize; where
 * Movie cannot decode it, BitmapFactory's first frame shows still.
 */
public class GifView extends View {
	private Movie movie;
	private Bitmap still;
	private boolean decoded = false;
	private GifDecodeCallback callback;
	private int width;
	private int height;
	private long startTime = 0;

	public GifView(Context context) {
		super(context);
	}

	/**
	 * Runs on the loading thread; the callback hears the outcome, whether it is set before or after.
	 */
	public void decodeStream(InputStream in) {
		try {
			byte[] data = BitmapLoadThread.readStream(in);
			movie = Movie.decodeByteArray(data, 0, data.length);
			if (movie == null || movie.width() == 0 || movie.height() == 0) {
				movie = null;
				still = BitmapFactory.decodeByteArray(data, 0, data.length);
			}
		} catch (IOException e) {
			movie = null;
		}
		decoded = true;
		report();
	}

	public void setDecodeCallback(GifDecodeCallback callback) {
		this.callback = callback;
		report();
	}

	private synchronized void report() {
		if (decoded && callback != null) {
			GifDecodeCallback target = callback;
			callback = null;
			if (movie != null || still != null) {
				target.onDecodeSuccess();
			} else {
				target.onDecodeFailed();
			}
		}
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (still != null) {
			canvas.drawBitmap(still, null, new Rect(0, 0, width, height), null);
		}
		if (movie == null) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (startTime == 0) {
			startTime = now;
		}
		int duration = movie.duration() > 0 ? movie.duration() : 1000;
		movie.setTime((int) ((now - startTime) % duration));
		canvas.save();
		canvas.scale((float) width / movie.width(), (float) height / movie.height());
		movie.draw(canvas, 0, 0);
		canvas.restore();
		invalidate();
	}
}
