/*
 * Draws a whole number. initialize builds a strike of ten labels, one per digit. setValue only
 * stores the decimal text. draw walks that text and places each digit's label right after the one
 * before, inside one beginDrawing and endDrawing pair.
 */
package com.lordalin.parkour.views.text;

import android.graphics.Paint;

import javax.microedition.khronos.opengles.GL10;

/**
 * A whole number for a GL scene, drawn digit by digit from ten labels made once.
 */
public class NumericSprite {

	/**
	 * A full-colour 512 by 128 strike that holds all ten digits at the paint's size.
	 */
	private final LabelMaker labelMaker = new LabelMaker(true, 512, 128);
	private final int[] digitLabels = new int[10];
	private String text = "0";

	public void initialize(GL10 gl, Paint paint) {
		labelMaker.initialize(gl);
		labelMaker.beginAdding(gl);
		for (int i = 0; i < 10; i++) {
			// Digits are added 0 to 9 into a fresh strike, so digitLabels[i] draws digit i.
			digitLabels[i] = labelMaker.add(gl, String.valueOf(i), paint);
		}
		labelMaker.endAdding(gl);
	}

	public void shutdown(GL10 gl) {
		labelMaker.shutdown(gl);
	}

	public void setValue(int value) {
		// Each character of the text is used, minus '0', as an index into digitLabels.
		text = String.valueOf(value);
	}

	public float width() {
		float width = 0;
		for (int i = 0; i < text.length(); i++) {
			// The sum of the digit widths: for 105 it is width(1) + width(0) + width(5).
			width += labelMaker.getWidth(digitLabels[text.charAt(i) - '0']);
		}
		return width;
	}

	public void draw(GL10 gl, float x, float y, float viewWidth, float viewHeight) {
		labelMaker.beginDrawing(gl, viewWidth, viewHeight);
		for (int i = 0; i < text.length(); i++) {
			int label = digitLabels[text.charAt(i) - '0'];
			labelMaker.draw(gl, x, y, label);
			// Each digit starts where the previous one ended; the digits have no spacing between
			// them.
			x += labelMaker.getWidth(label);
		}
		labelMaker.endDrawing(gl);
	}
}
