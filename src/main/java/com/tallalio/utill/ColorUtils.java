/*
 * Blends two colours channel by channel into an opaque colour; the alpha of both inputs is ignored
 * and forced to 255.
 */
package com.tallalio.utill;

import android.graphics.Color;

public class ColorUtils {

	public static int getRGBGradient(int startColor, int endColor,
			float proportion) {

		int[] rgb = new int[3];

		int sR = Color.red(startColor);
		int eR = Color.red(endColor);
		rgb[0] = interpolate(sR, eR, proportion);

		int sG = Color.green(startColor);
		int eG = Color.green(endColor);
		rgb[1] = interpolate(sG, eG, proportion);

		int sB = Color.blue(startColor);
		int eB = Color.blue(endColor);
		rgb[2] = interpolate(sB, eB, proportion);

		return Color.argb(255, rgb[0], rgb[1], rgb[2]);

	}

	/**
	 * The proportion weights start, so 1 yields start and 0 yields end; start 200, end 100 and
	 * proportion 0.25 give 50 + 75 = 125.
	 */
	private static int interpolate(float start, float end, float proportion) {
		return Math.round(start * proportion + end * (1 - proportion));
	}

}
