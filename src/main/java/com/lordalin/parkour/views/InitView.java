package com.lordalin.parkour.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.lordalin.parkour.activitieses.R;

/**
 * Splash view that shows the logo centred on a white background.
 */
public class InitView extends View {

	private Bitmap background;
	
    /**
     * Constructor that is called when inflating a view from XML.
     * 
     * @param context
     *            The Context the view is running in, through which it can
     *            access the current theme, resources, etc.
     * @param attrs
     *            The attributes of the XML tag that is inflating the view.
     */
	public InitView(Context context, AttributeSet attrs) {
		super(context, attrs);
		background = BitmapFactory.decodeResource(getResources(),  R.drawable.logo_lordalin);
		setBackgroundColor(Color.WHITE); 
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Integer halves, so an odd size difference leaves the logo one pixel off exact centre.
		int tempX = getWidth() / 2 - background.getWidth() / 2;
		int tempY = getHeight() / 2 - background.getHeight() / 2;
		canvas.drawBitmap(background, tempX, tempY, null);
		super.onDraw(canvas);
	}

}
