/*
 * Builds the strokes that tests feed to the gesture code, each a flat array of alternating x and y
 * screen coordinates. of picks a shape by name and assembles it from path, which samples two
 * curves of t at 41 even steps from 0 to 1, and polyline, which cuts straight segments into points
 * about 10 px apart; join concatenates the pieces. turned rotates a finished stroke about the
 * centre (240, 160).
 */
package com.lordalin.parkour;

/**
 * The strokes a player draws for the gestures of the game's library, as screen points (x0, y0,
 * x1, y1, ...) on a 480 x 320 screen, y growing downwards.
 */
final class Strokes {

	private Strokes() {
	}

	static final String[] TRICKS = { "front_flip", "webster_flip", "back_flip", "side_flip", "monkey_vault",
			"butterfly_twist", "double_leg" };

	/**
	 * The stroke for a gesture, drawn the way its instructions tell: the long jump upwards, the
	 * front jump to the right, the roll downwards.
	 */
	static float[] of(String name) {
		switch (name) {
		case "front_jump": // a straight stroke
			return polyline(120, 160, 360, 160);
		case "long_jump": // an L: up, then a short way right
			return polyline(200, 270, 200, 70, 270, 70);
		case "roll": // a stroke with a loop halfway
			// Circle of radius 35 about (240, 185): t = 0 and 1 both give (240, 150), where the
			// pieces meet, and t = 0.25 gives (205, 185), so the loop swings left.
			return join(polyline(240, 40, 240, 150), path(t -> 240 - 35 * Math.sin(2 * Math.PI * t),
					t -> 185 - 35 * Math.cos(2 * Math.PI * t)), polyline(240, 150, 240, 280));
		case "front_flip": // a circle left open, clockwise from the top
			// Stops at 1.75 pi: t = 1 ends near (183, 103), leaving the last eighth open.
			return path(t -> 240 + 80 * Math.sin(1.75 * Math.PI * t), t -> 160 - 80 * Math.cos(1.75 * Math.PI * t));
		case "back_flip": // a circle left open, anticlockwise from the top
			return path(t -> 240 - 80 * Math.sin(1.75 * Math.PI * t), t -> 160 - 80 * Math.cos(1.75 * Math.PI * t));
		case "webster_flip": // a Z
			return polyline(160, 80, 320, 80, 160, 240, 320, 240);
		case "side_flip": // a V
			return polyline(180, 60, 240, 260, 300, 60);
		case "butterfly_twist": // an 8 lying on its side, left open
			return path(t -> 240 + 120 * Math.sin(1.8 * Math.PI * t), t -> 160 + 60 * Math.sin(3.6 * Math.PI * t));
		case "double_leg": // an M
			return polyline(140, 240, 190, 80, 240, 200, 290, 80, 340, 240);
		case "monkey_vault": // an arch: up, over and down
			return path(t -> 240 - 100 * Math.cos(Math.PI * t), t -> 240 - 160 * Math.sin(Math.PI * t));
		default:
			throw new IllegalArgumentException(name);
		}
	}

	/**
	 * The stroke turned a quarter clockwise on the screen (quarters < 0: anticlockwise) about the
	 * screen's centre.
	 */
	static float[] turned(float[] points, int quarters) {
		float[] out = points.clone();
		// Normalises to 0..3, so -1 runs 3 clockwise quarters, equal to one anticlockwise.
		for (int q = 0; q < ((quarters % 4) + 4) % 4; q++) {
			for (int i = 0; i < out.length; i += 2) {
				float dx = out[i] - 240, dy = out[i + 1] - 160;
				// Offset (dx, dy) becomes (-dy, dx): (340, 160) goes to (240, 260), right of
				// centre to below it, clockwise with y pointing down.
				out[i] = 240 - dy;
				out[i + 1] = 160 + dx;
			}
		}
		return out;
	}

	private interface Curve {
		double at(double t);
	}

	private static float[] path(Curve x, Curve y) {
		int n = 40;
		float[] points = new float[2 * (n + 1)];
		for (int i = 0; i <= n; i++) {
			points[2 * i] = (float) x.at(i / (double) n);
			points[2 * i + 1] = (float) y.at(i / (double) n);
		}
		return points;
	}

	/**
	 * Segments through the corners, 10 px a step.
	 */
	private static float[] polyline(float... corners) {
		float[] points = new float[0];
		for (int c = 0; c + 3 < corners.length; c += 2) {
			final float x0 = corners[c], y0 = corners[c + 1], x1 = corners[c + 2], y1 = corners[c + 3];
			// Point count is length / 10, truncated, plus one: the 240 px front jump gets 25, so t
			// steps by 1/24.
			float[] segment = new float[2 * ((int) Math.hypot(x1 - x0, y1 - y0) / 10 + 1)];
			for (int i = 0; i < segment.length; i += 2) {
				float t = i / (float) (segment.length - 2);
				segment[i] = x0 + t * (x1 - x0);
				segment[i + 1] = y0 + t * (y1 - y0);
			}
			// Each segment begins at the corner where the last ended, so inner corners appear
			// twice.
			points = join(points, segment);
		}
		return points;
	}

	private static float[] join(float[]... parts) {
		int length = 0;
		for (float[] part : parts) {
			length += part.length;
		}
		float[] all = new float[length];
		int at = 0;
		for (float[] part : parts) {
			System.arraycopy(part, 0, all, at, part.length);
			at += part.length;
		}
		return all;
	}
}
