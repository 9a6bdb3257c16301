package stubs;

import android.opengl.GLSurfaceView;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for the device's OpenGL host, which Robolectric does not have: its GLSurfaceView never
 * gets a surface, so no renderer callback would run. This one does what the device does for the
 * game: once the view is laid out, the first requested frame creates the surface
 * (onSurfaceCreated, then onSurfaceChanged with the view's size), and each requestRender draws a
 * frame on the caller's thread (the game's timer, as the GL thread on a device), until onPause and
 * again after onResume. Its GL10 draws nothing; it only hands out texture names.
 */
@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends ShadowSurfaceView {

	/** Bumped after each test, so the views of a test that has ended draw no more frames. */
	private static int generation;

	@RealObject
	private GLSurfaceView view;
	private final int born = generation;
	private GLSurfaceView.Renderer renderer;
	private GL10 gl;
	private boolean paused;

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer renderer) {
		this.renderer = renderer;
	}

	/**
	 * The mode is ignored, so frames come only from requestRender; a real GLSurfaceView in
	 * RENDERMODE_CONTINUOUSLY keeps drawing by itself.
	 */
	@Implementation
	protected void setRenderMode(int renderMode) {
	}

	@Implementation
	protected synchronized void requestRender() {
		if (renderer == null || paused || born != generation) {
			return;
		}
		if (gl == null) {
			if (view.getWidth() == 0) {
				return;
			}
			gl = textureNamingGl();
			// Passes null for the EGLConfig, where a device passes the config its GL thread chose.
			renderer.onSurfaceCreated(gl, null);
			renderer.onSurfaceChanged(gl, view.getWidth(), view.getHeight());
		}
		renderer.onDrawFrame(gl);
	}

	@Implementation
	protected synchronized void onPause() {
		paused = true;
	}

	@Implementation
	protected synchronized void onResume() {
		paused = false;
	}

	@Resetter
	public static void reset() {
		generation++;
	}

	private static GL10 textureNamingGl() {
		final int[] lastName = { 0 };
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> {
					if (method.getName().equals("glGenTextures")) {
						int[] names = (int[]) args[1];
						for (int i = 0; i < (Integer) args[0]; i++) {
							names[(Integer) args[2] + i] = ++lastName[0];
						}
					}
					return null;
				});
	}
}
