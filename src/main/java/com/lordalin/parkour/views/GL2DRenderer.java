/*
 * Prepares fixed-function OpenGL ES for flat 2D drawing and leaves the actual drawing to
 * subclasses. Surface creation turns off dithering, lighting and depth testing and turns on
 * texturing; a size change sets a pixel-unit orthographic projection; each frame clears the
 * screen, resets the modelview matrix and enables vertex and texture arrays only around the
 * subclass draw call.
 */
package com.lordalin.parkour.views;

import android.graphics.Color;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class GL2DRenderer implements GLSurfaceView.Renderer {
    // Background color.
    protected int backgroundColor = Color.WHITE;

    // Surface width and height
    protected int surfaceWidth;
    protected int surfaceHeight;

    public int[] getConfigSpec() {
        int[] configSpec = {EGL10.EGL_DEPTH_SIZE, 0, EGL10.EGL_NONE};
        return configSpec;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Disable dithering for better performance.
        gl.glDisable(GL10.GL_DITHER);
        gl.glDisable(GL10.GL_LIGHTING);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);

        // White is treated as the default and replaced by mid-grey, so backgroundColor must be set
        // before the surface is created to take effect.
        if (backgroundColor != Color.WHITE)
            gl.glClearColor(Color.red(backgroundColor) / 255f,
                    Color.green(backgroundColor) / 255f,
                    Color.blue(backgroundColor) / 255f, 1);
        else
            gl.glClearColor(0.5f, 0.5f, 0.5f, 1);

        gl.glShadeModel(GL10.GL_FLAT);
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glEnable(GL10.GL_TEXTURE_2D);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Save the surface size.
        surfaceWidth = width;
        surfaceHeight = height;

        // Main point where the coordinate system is changed.
        gl.glViewport(0, 0, width, height);

        float ratio = (float) width / height;
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // ratio * height equals width, so one unit is one pixel with the origin at bottom-left; an
        // 800x480 surface spans x 0..800 and y 0..480.
        gl.glOrthof(0.0f, ratio * height, 0, height, -1.0f, 1.0f);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Clear the background and the buffers.
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

        gl.glMatrixMode(GL10.GL_MODELVIEW);
        // Resetting each frame keeps the canvas translations, which push and pop the matrix, from
        // building up across frames.
        gl.glLoadIdentity();

        // Enable the client states of OpenGL.
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        // Draw the values.
        draw(gl);

        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }

    /**
     * Subclasses draw here; the vertex and texture coordinate arrays are enabled only during this
     * call.
     */
    protected abstract void draw(GL10 gl);
}
