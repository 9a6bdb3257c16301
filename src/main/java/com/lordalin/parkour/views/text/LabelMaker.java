/*
 * Use follows a fixed order. initialize creates the texture. beginAdding opens a bitmap and
 * canvas, each add draws one text into it and returns its id, and endAdding uploads the bitmap to
 * the texture and frees it. Drawing then happens between beginDrawing and endDrawing, which push
 * and pop both matrices, with draw sending one quad per label. shutdown deletes the texture. add
 * works only between beginAdding and endAdding, because the canvas exists only then.
 */
package com.lordalin.parkour.views.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * Text for a GL scene: labels are drawn once with Canvas and Paint into one texture (the strike),
 * row by row, then each is drawn as a textured quad in screen pixels, origin at the bottom-left.
 */
public class LabelMaker {

	/**
	 * true gives an ARGB_8888 bitmap that keeps the paint's colour; false gives ALPHA_8, which
	 * keeps only coverage.
	 */
	private final boolean fullColor;
	private final int strikeWidth;
	private final int strikeHeight;
	/**
	 * 0 before initialize and after shutdown, which is how shutdown knows whether there is a
	 * texture to delete.
	 */
	private int textureId;

	private Bitmap bitmap;
	private Canvas canvas;
	/**
	 * Packing cursor: addX and addY are where the next label starts, and rowHeight is the tallest
	 * label in the current row, added to addY when a row wraps.
	 */
	private int addX;
	private int addY;
	private int rowHeight;
	/**
	 * Each label's pixel rectangle in the strike; the list index is the label's id.
	 */
	private final ArrayList<Rect> labels = new ArrayList<Rect>();

	/**
	 * Reused by every draw call and overwritten each time, so draw is not meant to run on two
	 * threads at once.
	 */
	private final FloatBuffer vertices = newBuffer();
	private final FloatBuffer texCoords = newBuffer();

	public LabelMaker(boolean fullColor, int strikeWidth, int strikeHeight) {
		this.fullColor = fullColor;
		this.strikeWidth = strikeWidth;
		this.strikeHeight = strikeHeight;
	}

	private static FloatBuffer newBuffer() {
		// Room for 8 floats of 4 bytes, four 2D points. Direct and in native order, as GL client
		// arrays need.
		return ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	public void initialize(GL10 gl) {
		int[] textures = new int[1];
		gl.glGenTextures(1, textures, 0);
		textureId = textures[0];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		// Nearest filtering when shrinking, linear when enlarging. Clamping keeps samples at an
		// edge from wrapping to the opposite side.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
	}

	public void shutdown(GL10 gl) {
		if (textureId != 0) {
			gl.glDeleteTextures(1, new int[] { textureId }, 0);
			textureId = 0;
		}
	}

	public void beginAdding(GL10 gl) {
		// A fresh bitmap for each batch, so labels added before are gone from the new strike.
		bitmap = Bitmap.createBitmap(strikeWidth, strikeHeight,
				fullColor ? Bitmap.Config.ARGB_8888 : Bitmap.Config.ALPHA_8);
		canvas = new Canvas(bitmap);
		labels.clear();
		// Ids restart at 0 for each batch.
		addX = addY = rowHeight = 0;
	}

	/**
	 * Draws the text into the strike and returns its label id.
	 */
	public int add(GL10 gl, String text, Paint paint) {
		Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
		int width = (int) Math.ceil(paint.measureText(text));
		int height = metrics.bottom - metrics.top;
		// A label that would pass the right edge moves to the start of the next row.
		if (addX + width > strikeWidth) {
			addX = 0;
			// With rows whose tallest labels are 30 and 40 high, the second row starts at addY 30
			// and the third at 70.
			addY += rowHeight;
			rowHeight = 0;
		}
		// Only the height is checked. A label below the bottom throws, and the labels added before
		// it are kept.
		if (addY + height > strikeHeight) {
			throw new IllegalArgumentException("No room left for the label " + text);
		}
		// drawText takes the baseline, and metrics.top is negative, so addY - top puts the text's
		// top at addY: with top -20, a label in row 0 gets baseline 20.
		canvas.drawText(text, addX, addY - metrics.top, paint);
		labels.add(new Rect(addX, addY, addX + width, addY + height));
		addX += width;
		rowHeight = Math.max(rowHeight, height);
		return labels.size() - 1;
	}

	public void endAdding(GL10 gl) {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		// The bitmap is recycled once uploaded, so more labels need a new beginAdding.
		bitmap.recycle();
		bitmap = null;
		canvas = null;
	}

	public float getWidth(int label) {
		return labels.get(label).width();
	}

	/**
	 * Sets a pixel projection of the view's size; endDrawing restores the one before.
	 */
	public void beginDrawing(GL10 gl, float viewWidth, float viewHeight) {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		gl.glColor4f(1f, 1f, 1f, 1f);
		gl.glEnable(GL10.GL_BLEND);
		// A source factor of GL_ONE treats the texture's colours as already multiplied by alpha.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		// Pushing both matrices lets endDrawing restore the scene's own transforms.
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glOrthof(0f, viewWidth, 0f, viewHeight, -1f, 1f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPushMatrix();
		gl.glLoadIdentity();
	}

	/**
	 * Draws the label with its bottom-left corner at (x, y).
	 */
	public void draw(GL10 gl, float x, float y, int label) {
		Rect r = labels.get(label);
		float right = x + r.width();
		float top = y + r.height();
		// Triangle strip order: bottom-left, top-left, bottom-right, top-right.
		vertices.put(new float[] { x, y, x, top, right, y, right, top }).position(0);
		// u is the label's column range over the strike width: columns 64 to 96 of 512 give u
		// 0.125 to 0.1875.
		float u0 = r.left / (float) strikeWidth, u1 = r.right / (float) strikeWidth;
		float v0 = r.top / (float) strikeHeight, v1 = r.bottom / (float) strikeHeight;
		// Bitmap rows count from the top, so the quad's bottom uses v1 and its top uses v0. A
		// label in rows 0 to 32 of a 128-high strike spans v 0 to 0.25, with its bottom at 0.25.
		texCoords.put(new float[] { u0, v1, u0, v0, u1, v1, u1, v0 }).position(0);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
		// draw does not enable the vertex and texture-coordinate client arrays, so they must
		// already be on.
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}

	public void endDrawing(GL10 gl) {
		// Blending is switched off whatever its state was before beginDrawing.
		gl.glDisable(GL10.GL_BLEND);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glPopMatrix();
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPopMatrix();
	}
}
