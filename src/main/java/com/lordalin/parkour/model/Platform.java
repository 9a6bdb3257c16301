/*
 * Lays several canvases side by side as one platform, placing them left to right from a shared x
 * and anchoring them to a height. draw skips canvases outside the screen width and copies the
 * platform's shake offsets onto each visible one. Texture ids map to canvases by index.
 */
package com.lordalin.parkour.model;

import com.lordalin.parkour.utils.Tools;
import com.lordalin.parkour.views.GL2DCanvas;

import javax.microedition.khronos.opengles.GL10;

/**
 * structure that defines the platform shape
 *
 */
public class Platform {
	
	private GL2DCanvas[] canvases;
	
	public int height;
	public int roof;
	public float xShake;
	public float yShake;
	
	public Platform(int height, GL2DCanvas... gl2dCanvases) {
		this.canvases = gl2dCanvases;
		setHeight(height);
	}
	
	public float getX() {
		return canvases[0].x;
	}
	
	/**
	 * Each canvas starts where the previous one ends; for example, widths 30 and 50 at x = 100
	 * give positions 100 and 130.
	 */
	public void setX(float x) {
		int act_x = 0;
		
		for( GL2DCanvas canvas: canvases ) {
			canvas.x = act_x + x;
			act_x += canvas.getWidth();	
		}
	}
	
	public void setHeight(int height) {
		this.height = height;
		
		for( GL2DCanvas canvas: canvases ) {
			// The new y depends on the canvas's previous y; for example, height 200, y 0 and
			// canvas height 40 give 160.
			canvas.y = height - (canvas.y + canvas.getHeight());
		}
	}

	public int getWidth() {
		int width = 0;
		
		for( GL2DCanvas canvas: canvases ) {
			width += canvas.getWidth();
		}
		
		return width;
	}

	public void draw( GL10 gl ) {
		for( GL2DCanvas canvas: canvases ) {
			// A canvas is drawn only if some part of it lies between 0 and Tools.sWidth.
			if( canvas.x < Tools.sWidth && canvas.x + canvas.getWidth() > 0 ) {
				canvas.xShake = this.xShake;
				canvas.yShake = this.yShake;
				
				canvas.draw(gl);
			}
		}
	}

	/**
	 * textures must have at least as many entries as there are canvases.
	 */
	public void setTextures(int... textures) {
		for( int i = 0; i < canvases.length; i++ ) {
			canvases[i].mTextureId = textures[i];
		}
	}

	public boolean hasTexture( int texture ) {
		for( int i = 0; i < canvases.length; i++ ) {
			if( texture == canvases[i].mTextureId ) {
				return true;
			}
		}
		
		return false;
	}
}
