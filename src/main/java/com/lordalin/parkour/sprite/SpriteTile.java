/*
 * Draws one frame of a parsed sprite animation on a Canvas at a position its owner sets. Each draw
 * then advances the animation, so calling draw once per frame plays it through. changeAnimation
 * switches which sequence the frames come from.
 */
package com.lordalin.parkour.sprite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.lordalin.parkour.views.AnimationSequence;
import com.lordalin.parkour.views.GL2DSprite;

/**
 * A sprite drawn on a Canvas, from an animation XML resource in the format GL2DSprite parses.
 * (xpos, ypos) is the bottom-left corner of the frame, so ypos is the floor it stands on.
 */
public class SpriteTile {

	private GL2DSprite sprite;
	private float xpos;
	private float ypos;

	public SpriteTile(int xmlId, Context context, Bitmap... bitmaps) {
		// Starts in the animation named running; bitmaps are indexed by each animation's resIndex.
		sprite = new GL2DSprite(context.getResources().getXml(xmlId), "running", bitmaps);
	}

	public void changeAnimation(String animation) {
		sprite.changeAnimation(animation);
	}

	/**
	 * Draws the current frame, then moves the animation on.
	 */
	public void draw(Canvas canvas) {
		AnimationSequence anim = sprite.getAnimations().get(sprite.currentAnim);
		Rect frame = anim.frames.get(sprite.currentFrame).frameRect;
		// The destination keeps the frame's size: a 40 by 60 frame at xpos 10, ypos 300 covers x
		// 10 to 50 and y 240 to 300.
		RectF dest = new RectF(xpos, ypos - frame.height(), xpos + frame.width(), ypos);
		canvas.drawBitmap(sprite.bitmaps[anim.resIndex], frame, dest, null);
		// Advancing after the draw means each call shows the frame that was current when the call
		// began.
		sprite.updateFrame();
	}

	public float getXpos() {
		return xpos;
	}

	public void setXpos(float xpos) {
		this.xpos = xpos;
	}

	public void setYpos(float ypos) {
		this.ypos = ypos;
	}
}
