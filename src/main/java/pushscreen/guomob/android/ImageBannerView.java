/*
 * Banner overlay view whose appearance is chosen by setMode. Modes 4, 7 and 8 pre-render an
 * overlay bitmap of the given size with asset images in its corners and hide the view. Mode 1
 * gives it a black background at alpha 40, and any other mode changes nothing visible. onDraw
 * paints the overlay at the origin, and onMeasure asks only for padding plus one pixel, so the
 * layout parameters decide the real size. Assets are read through loadAssetDrawable, and
 * loadAssetBitmap falls back to a blank bitmap of the current width and height when an asset is
 * missing.
 */
package pushscreen.guomob.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class ImageBannerView extends View {
	private static AdLogger log = new AdLogger(ImageBannerView.class.getSimpleName());
	int mode;
	Context context;
	Bitmap bitmap = null;
	private Bitmap overlay = null;
	private int height = 0;
	private int width = 0;

	public ImageBannerView(Context formContext) {
		super(formContext);
		context = formContext;
	}

	/**
	 * Draws image onto base in place at (x, y) and returns base itself. On OutOfMemoryError, base
	 * is returned as it was.
	 */
	private Bitmap drawBitmapAt(Bitmap base, Bitmap image, int x, int y) {
		try {
			Canvas canvas = new Canvas(base);
			canvas.drawBitmap(image, x, y, null);
			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();
		} catch (OutOfMemoryError e) {
			log.debug("***drawBitmap OutOfMemoryError***");
		}
		return base;
	}

	/**
	 * Multiplies by display density and truncates: 40 dp at density 1.5 gives 60 px, and 33 dp
	 * gives 49 px.
	 */
	public int dpToPixels(Context context, float dp) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int pixels = (int) (metrics.density * dp);
		return pixels;
	}

	public Bitmap loadAssetBitmap(Context context, String name) {
		Bitmap bitmap;
		Drawable d;

		d = loadAssetDrawable(context, name);
		if(d!=null){
			bitmap = ((BitmapDrawable) d).getBitmap();
		}else{
			// The fallback uses the width and height fields, which setMode assigns before any
			// asset is loaded.
			bitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
		}
		return bitmap;
	}

	public void setMode(int mode, int width, int height) {
		Bitmap empty;
		Bitmap logo;
		Bitmap scaledLogo;
		int logoWidth;
		int logoHeight;
		
		this.mode = mode;
		this.width = width;
		this.height = height;
		
		switch (this.mode) {
		case 4:
			empty = Bitmap.createBitmap(this.width, this.height,
					Bitmap.Config.ARGB_8888);
			
			logo = this.loadAssetBitmap(context,"logo.png");		

			// The size is two thirds of the asset's pixel size, then treated as dp. For example, a
			// 75x30 px asset becomes 50x20 dp, which is 100x40 px at density 2.
			logoWidth = logo.getWidth() *50/ 75;
			logoHeight = logo.getHeight() *50/ 75;
			
			logoWidth = this.dpToPixels(context, logoWidth);
			logoHeight = this.dpToPixels(context, logoHeight);			
			scaledLogo = Bitmap.createScaledBitmap(logo, logoWidth, logoHeight, true);
			
			// The scaled logo's bottom-right corner meets the overlay's bottom-right corner; the
			// view is hidden here, so the overlay is only seen once the view is made visible.
			overlay = this.drawBitmapAt(empty, scaledLogo, this.width - logoWidth, this.height - logoHeight);			
			this.setVisibility(View.GONE);
			break;		
		case 1:
			this.setBackgroundColor(Color.BLACK);
			// getBackground returns the color drawable just set, so the alpha of 40 out of 255
			// applies to the black fill only.
			this.getBackground().setAlpha(40);
			break;
		case 7:

			empty = Bitmap.createBitmap(this.width, this.height,
					Bitmap.Config.ARGB_8888);
			
			logo = this.loadAssetBitmap(context,"logo_left.png");					
			logoWidth = logo.getWidth() *50/ 75;
			logoHeight = logo.getHeight() *50/ 75;
			
			logoWidth = this.dpToPixels(context, logoWidth);
			logoHeight = this.dpToPixels(context, logoHeight);
			scaledLogo = Bitmap.createScaledBitmap(logo, logoWidth, logoHeight, true);
			
			// Mode 7 puts logo_left at the bottom-left corner, then draws boutique at the
			// top-right corner of the same bitmap.
			empty = this.drawBitmapAt(empty, scaledLogo, 0, this.height - logoHeight);
			
			Bitmap boutique = this.loadAssetBitmap(context,"boutique.png");					
		

			int boutiqueWidth = boutique.getWidth() *50/ 75;
			int boutiqueHeight = boutique.getHeight() *50/ 75;
			
			boutiqueWidth = this.dpToPixels(context, boutiqueWidth);
			boutiqueHeight = this.dpToPixels(context, boutiqueHeight);
			boutique = Bitmap.createScaledBitmap(boutique, boutiqueWidth, boutiqueHeight, true);
			
			overlay = this.drawBitmapAt(empty, boutique, this.width - boutiqueWidth, 0);
			this.setVisibility(View.GONE);
			
			break;
		case 8:
			empty = Bitmap.createBitmap(this.width, this.height,
					Bitmap.Config.ARGB_8888);
			
			logo = this.loadAssetBitmap(context,"logo_left.png");					
			logoWidth = logo.getWidth() *50/ 75;
			logoHeight = logo.getHeight() *50/ 75;
			
			logoWidth = this.dpToPixels(context, logoWidth);
			logoHeight = this.dpToPixels(context, logoHeight);			
			scaledLogo = Bitmap.createScaledBitmap(logo, logoWidth, logoHeight, true);
			
			// Mode 8 matches mode 7 without the boutique image.
			overlay = this.drawBitmapAt(empty, scaledLogo, 0, this.height - logoHeight);			
			this.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	public Drawable loadAssetDrawable(Context context, String name) {
		Bitmap bitmap;
		BitmapDrawable d=null;
		
		try {
			InputStream in = context.getAssets().open(name);
			bitmap = BitmapFactory.decodeStream(in);			
			in.close();
			d = new BitmapDrawable(bitmap);			
		} catch (IOException e) {
			log.debug("Assert" +name+"Error");
		}
		return d;
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (overlay != null) {
			canvas.drawBitmap(overlay, 0, 0, null);
		}
	}
	/**
	 * The desired size is padding plus one pixel or the suggested minimum, whichever is larger.
	 * resolveSize then lets an EXACTLY spec replace it and an AT_MOST spec cap it.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int paddingLeft = getPaddingLeft();
		int paddingRight = getPaddingRight();
		int paddingTop = getPaddingTop();
		int paddingBottom = getPaddingBottom();

		final int desiredWidth = paddingLeft + paddingRight + 1;
		final int desiredHeight = paddingTop + paddingBottom + 1;

		int actualWidth = Math.max(desiredWidth, getSuggestedMinimumWidth());
		int actualHeight = Math.max(desiredHeight,
				getSuggestedMinimumHeight());

		setMeasuredDimension(resolveSize(actualWidth, widthMeasureSpec),
				resolveSize(actualHeight, heightMeasureSpec));
	}
}
