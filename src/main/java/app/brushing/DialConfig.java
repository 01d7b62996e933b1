/*
 * Holds static sizing values for a ring dial: inner and outer radius ratios and stroke widths, all
 * assigned once in the static initializer.
 */
package app.brushing;

import android.util.SparseIntArray;

public final class DialConfig {
	public static float innerRatio;
	public static float outerRatio;
	public static float innerWidth;
	public static float outerWidth;

	static {
		SparseIntArray array = new SparseIntArray();
		array.append(0, 90);
		array.append(1, 0);
		array.append(2, 270);
		array.append(3, 180);
		innerRatio = 0.4F;
		outerRatio = 0.5F;
		innerWidth = 8F;
		outerWidth = 8.5F;
	}
}
