/*
 * Records draw calls through a dynamic proxy of GL10. The handler tracks the last bound texture,
 * whether 2D texturing is on and the last colour set. On each glDrawArrays it appends one
 * description of that state to draws. All other calls are ignored, and every call returns null.
 */
package com.lordalin.parkour;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * A GL that draws nothing but keeps what each draw would show: "texture N in r g b a" while
 * texturing is on, else "colour r g b a". It hands out texture names from 1.
 */
final class RecordingGl {

	/**
	 * A synchronized list, so it can be appended and read from different threads.
	 */
	final List<String> draws = Collections.synchronizedList(new ArrayList<String>());
	final GL10 gl;
	private int lastName;
	private int texture;
	/**
	 * Texturing starts on and the colour starts white, so a draw before any glEnable or glColor4f
	 * reads as a white textured draw.
	 */
	private boolean texturing = true;
	private String colour = "1.0 1.0 1.0 1.0";

	RecordingGl() {
		gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					// Fills the one slot at the given offset with the next name, counting from 1.
					case "glGenTextures":
						((int[]) args[1])[(Integer) args[2]] = ++lastName;
						break;
					case "glBindTexture":
						texture = (Integer) args[1];
						break;
					case "glEnable":
					case "glDisable":
						// Only GL_TEXTURE_2D switches texturing; other capabilities are ignored.
						if ((Integer) args[0] == GL10.GL_TEXTURE_2D) {
							texturing = method.getName().equals("glEnable");
						}
						break;
					case "glColor4f":
						colour = args[0] + " " + args[1] + " " + args[2] + " " + args[3];
						break;
					case "glDrawArrays":
						draws.add(texturing ? "texture " + texture + " in " + colour : "colour " + colour);
						break;
					}
					return null;
				});
	}
}
