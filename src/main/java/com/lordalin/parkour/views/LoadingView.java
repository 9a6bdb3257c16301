package com.lordalin.parkour.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lordalin.parkour.activitieses.R;
import com.lordalin.parkour.utils.Tools;

/**
 * View that is loaded while resources are created at the GLSurfaceView
 */
public class LoadingView extends View {

	private Bitmap background;
	
	private Bitmap loading;
	
	private Paint paintFpsTest;
	
	public boolean fpsTest;
	
    /**
     * Constructor that is called when inflating a view from XML.
     * 
     * @param context
     *            The Context the view is running in, through which it can
     *            access the current theme, resources, etc.
     * @param attrs
     *            The attributes of the XML tag that is inflating the view.
     */
	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paintFpsTest = new Paint();
		paintFpsTest.setTextAlign(Paint.Align.CENTER);
		paintFpsTest.setColor(Color.WHITE);
		paintFpsTest.setAntiAlias(true);
		paintFpsTest.setTextSize(Tools.dipToPixel(17));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// loadBitmaps() must run before the first draw, and again after recycleBitmaps();
		// otherwise background or loading is missing or recycled.
		canvas.drawBitmap(background, 0, 0, null);
		int tempX = getWidth() / 2 - loading.getWidth() / 2;
		int tempY = getHeight() / 2 - loading.getHeight() / 2;
		if (fpsTest) {
			// In FPS test mode, the spinner moves up 50 dip. The three text lines sit 218, 240 and
			// 262 dip below its top, 22 dip apart.
			tempY -= Tools.dipToPixel(50);
			canvas.drawText(getResources().getString(R.string.loading_fps_test), getWidth() / 2, tempY + Tools.dipToPixel(218), paintFpsTest);
			canvas.drawText(getResources().getString(R.string.loading_fps_test_once), getWidth() / 2, tempY+Tools.dipToPixel(240), paintFpsTest);
			canvas.drawText(getResources().getString(R.string.loading_fps_test_once_two), getWidth() / 2, tempY+Tools.dipToPixel(262), paintFpsTest);
		}
		canvas.drawBitmap(loading, tempX, tempY, null);
		super.onDraw(canvas);
	}
	
	/**
	 * Decodes only missing or recycled bitmaps, so repeated calls reuse the loaded ones.
	 */
	public void loadBitmaps() {
		if (background == null || background.isRecycled())
			background  = BitmapFactory.decodeResource(getResources(),  R.drawable.wall_bckg);
		if (loading == null || loading.isRecycled())
			loading     = BitmapFactory.decodeResource(getResources(),  R.drawable.loading);
	}
	
	/**
	 * Both bitmaps must have been loaded first. After this, loadBitmaps() must run before the view
	 * draws again.
	 */
	public void recycleBitmaps() {
		background.recycle();
		loading.recycle();
	}

}
