/*
 * Builds a bottom-aligned horizontal bar of five image buttons, each one fifth of the screen width
 * and 55 px tall, with ids 1 to 5 in the order back, next, reload, open browser, close. Each
 * button background is a StateListDrawable whose images are composed from assets. The icon is
 * loaded and centered over a background tile repeated across the button width, and for every
 * button except close a separator is drawn at the right edge. setBackPressed and setNextPressed
 * switch the back and next buttons between their "enable" images and their normal/press images,
 * rebuilding the drawable only when the flag changes.
 */
package pushscreen.guomob.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;

public class ButtonBarView extends LinearLayout {
	private static AdLogger log = new AdLogger(ButtonBarView.class.getSimpleName());
	private int width;
	private int height;
	private Context context;
	private ImageButton goBackButton;
	private ImageButton goNextButton;
	private ImageButton reloadButton;
	private ImageButton openBrowserButton;
	private ImageButton closeButton;
	
	private final int goBackId = 1;
	private final int goNextId = 2;
	private final int reloadId = 3;
	private final int openBrowserId = 4;
	private final int closeId = 5;
	/**
	 * These record which image set the next and back buttons show; both start false to match the
	 * "enable" images set in the constructor.
	 */
	private boolean nextPressed = false;
	private boolean backPressed = false;

	public ButtonBarView(Context context) {
		super(context);
		this.context = context;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		this.setLayoutParams(lp);
		this.setOrientation(LinearLayout.HORIZONTAL);

		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		// Integer division leaves any remainder uncovered: a 1082 px screen gives 216 px buttons,
		// using 1080 px.
		this.width = screenWidth / 5;
		
		// The height is a fixed pixel count, not scaled by display density.
		this.height = 55;
		
		goBackButton = new ImageButton(context);
		LinearLayout.LayoutParams lpGoBackButton = new LinearLayout.LayoutParams(width, height);
		
		// Back and next start with one image for all three states; setBackPressed and
		// setNextPressed later give them distinct normal and pressed images.
		goBackButton.setBackgroundDrawable(this.createButtonStateDrawable(context, "btn_goback_enable.png", "btn_goback_enable.png", "btn_goback_enable.png",true));
		goBackButton.setId(goBackId);
		this.addView(goBackButton, lpGoBackButton);
		
		goNextButton = new ImageButton(context);
		LinearLayout.LayoutParams lpGoNextButton = new LinearLayout.LayoutParams(width, height);
		goNextButton.setBackgroundDrawable(this.createButtonStateDrawable(context, "btn_gonext_enable.png", "btn_gonext_enable.png", "btn_gonext_enable.png",true));
		goNextButton.setId(goNextId);
		this.addView(goNextButton, lpGoNextButton);
		
		reloadButton = new ImageButton(context);
		LinearLayout.LayoutParams lpReloadButton = new LinearLayout.LayoutParams(width, height);
		reloadButton.setBackgroundDrawable(this.createButtonStateDrawable(context, "btn_reset_normal.png", "btn_reset_press.png", "btn_reset_press.png",true));
		reloadButton.setId(reloadId);
		this.addView(reloadButton, lpReloadButton);
		
		openBrowserButton = new ImageButton(context);
		LinearLayout.LayoutParams lpOpenBrowserButton = new LinearLayout.LayoutParams(width, height);
		openBrowserButton.setBackgroundDrawable(this.createButtonStateDrawable(context, "btn_browset_normal.png", "btn_browset_press.png", "btn_browset_press.png",true));
		openBrowserButton.setId(openBrowserId);
		this.addView(openBrowserButton, lpOpenBrowserButton);
		
		closeButton = new ImageButton(context);
		LinearLayout.LayoutParams lpCloseButton = new LinearLayout.LayoutParams(width, height);
		
		// Close is the one button built without a separator, being last in the row.
		closeButton.setBackgroundDrawable(this.createButtonStateDrawable(context, "btn_close_normal.png", "btn_close_press.png", "btn_close_press.png",false));
		closeButton.setId(closeId);
		this.addView(closeButton, lpCloseButton);
	}
	
	/**
	 * Loads the background asset, widens it to button size through tileBackground, then draws the
	 * foreground centered in place. For example, width 216, height 55 and a 48x40 icon puts the
	 * icon at (84, 7). On IOException or OutOfMemoryError it returns whatever bitmap existed at
	 * that point, which is null if the asset could not be opened.
	 */
	private Bitmap drawCentered(Context context,String backgroundImageName,Bitmap foreground){
		Bitmap bitmap;
		
		bitmap=null;
		
		try{
			InputStream in = context.getAssets().open(backgroundImageName);
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
			bitmap = tileBackground(bitmap);			
			Canvas canvas = new Canvas(bitmap);
			
			int foregroundWidth = foreground.getWidth();
			int foregroundHeight =  foreground.getHeight();
			
		    canvas.drawBitmap(foreground,(width - foregroundWidth)/2,(height - foregroundHeight)/2, null);
		    canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();			
			}catch(IOException e){
				log.debug("Assert"+backgroundImageName+"Error");
			} catch (OutOfMemoryError e) {
			log.debug("***drawBitmap OutOfMemoryError***");
		}		
		return bitmap;
	}

	/**
	 * Creates a width x height RGB_565 bitmap and draws the background from x = 0 in steps of its
	 * own width until the row is covered. A 40 px tile across 216 px is drawn at 0, 40, 80, 120,
	 * 160 and 200, and the last copy is clipped. The tile is drawn only at y = 0 and is never
	 * scaled. If allocation runs out of memory, the original background is returned unchanged.
	 */
	private Bitmap tileBackground(Bitmap background) {
		Bitmap combined;
		Bitmap bitmap;
		
		bitmap = background; 
		try {
			combined = Bitmap.createBitmap(width,height,Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(combined);

			int iTotal = combined.getWidth();
			int jTotal = background.getWidth();
			
			int i = 0;
			while (i < iTotal) {
				canvas.drawBitmap(background, i, 0, null);
				canvas.save(Canvas.ALL_SAVE_FLAG);
				i = i + jTotal;
			}
			// restore to default state
			canvas.restore();
			bitmap = combined;
		} catch (OutOfMemoryError e) {
			log.debug("***drawBitmap OutOfMemoryError***");
		}
		return bitmap;
	}

	/**
	 * StateListDrawable uses the first entry whose state set matches the view's current states, so
	 * order decides the result. Focused states map to the disable image, pressed states to the
	 * pressed image, and enabled or any other state to the normal image. A focused button
	 * therefore shows the disable image even while pressed, because that entry comes first. A null
	 * image name leaves that entry without a drawable.
	 */
	private StateListDrawable createButtonStateDrawable(Context context,
			String enableImage, String pressedImage,
			String disableImage,boolean hasSeparator) {
		// state_pressed state_focused state_enabled
		StateListDrawable background = new StateListDrawable();

		Drawable buttonPressed;
		Drawable buttonNormal;
		Drawable buttonDisable;

		buttonNormal = enableImage == null ? null : loadButtonDrawable(context, enableImage,hasSeparator);
		buttonPressed = pressedImage == null ? null : loadButtonDrawable(
				context, pressedImage,hasSeparator);
		buttonDisable = disableImage == null ? null : loadButtonDrawable(
				context, disableImage,hasSeparator);

		background.addState(new int[] { android.R.attr.state_enabled,
				android.R.attr.state_focused }, buttonDisable);
		background.addState(new int[] { android.R.attr.state_pressed,
				android.R.attr.state_enabled }, buttonPressed);
		background.addState(new int[] { android.R.attr.state_focused },
				buttonDisable);
		background.addState(new int[] { android.R.attr.state_pressed },
				buttonPressed);
		background.addState(new int[] { android.R.attr.state_enabled },
				buttonNormal);
		background.addState(new int[] {}, buttonNormal);
		return background;
	}
	
	/**
	 * Draws the separator asset onto the given bitmap in place, right-aligned at x = width minus
	 * the separator width and y = 0. On failure, the bitmap comes back without a separator.
	 */
	private Bitmap drawSeparator(Context context,String separatorImageName,Bitmap background){
		Bitmap separatorBitmap;
		
		try{
			InputStream in = context.getAssets().open(separatorImageName);
			separatorBitmap = BitmapFactory.decodeStream(in);
			in.close();
			Canvas canvas = new Canvas(background);
		    canvas.drawBitmap(separatorBitmap,width - separatorBitmap.getWidth(),0, null);
		    canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();			
			}catch(IOException e){
				log.debug("Assert"+separatorImageName+"Error");
			} catch (OutOfMemoryError e) {
			log.debug("***drawBitmap OutOfMemoryError***");
		}
		return background;
	}
	/**
	 * Loads the icon asset, composes it over the tiled background and the optional separator, and
	 * wraps the result. If the icon asset cannot be opened it returns null, leaving that state
	 * without an image.
	 */
	public Drawable loadButtonDrawable(Context context, String stateImage,boolean hasSeparator) {
		Bitmap bitmap;
		BitmapDrawable d=null;
		
		try {
			InputStream in = context.getAssets().open(stateImage);
			bitmap = BitmapFactory.decodeStream(in);			
			in.close();
			bitmap = drawCentered(context,"btn_background.png",bitmap);
			
			if(hasSeparator){
				bitmap = drawSeparator(context,"btn_separated.png",bitmap);
			}
			d = new BitmapDrawable(bitmap);			
		} catch (IOException e) {
			log.debug("Assert"+stateImage+"Error");
		}
		return d;
	}
	
	/**
	 * Only a real change of the flag rebuilds the drawable, so repeated calls with the same value,
	 * as made on every progress update above 20, do nothing.
	 */
	public void setBackPressed(boolean pressed){
		if(pressed){
			if(!backPressed){			
				backPressed = pressed;			
				goBackButton.setBackgroundDrawable(this.createButtonStateDrawable(this.context, "btn_goback_normal.png", "btn_goback_press.png", "btn_goback_press.png",true));
			}
		}else{
			if(backPressed){
				backPressed = pressed;
				goBackButton.setBackgroundDrawable(this.createButtonStateDrawable(this.context, "btn_goback_enable.png", "btn_goback_enable.png", "btn_goback_enable.png",true));
			}			
		}
	}
	
	public void setNextPressed(boolean pressed){
		if(pressed){
			if(!nextPressed){			
				nextPressed = pressed;
				goNextButton.setBackgroundDrawable(this.createButtonStateDrawable(this.context, "btn_gonext_normal.png", "btn_gonext_press.png", "btn_gonext_press.png",true));
			}
		}else{
			if(nextPressed){
				nextPressed = pressed;
				goNextButton.setBackgroundDrawable(this.createButtonStateDrawable(this.context, "btn_gonext_enable.png", "btn_gonext_enable.png", "btn_gonext_enable.png",true));
			}
		}
	}
}
