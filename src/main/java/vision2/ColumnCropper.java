/*
 * Applied to a column number, crops that column of fixed width over the full height of src and
 * returns the largest contour there, or null.
 */
package vision2;

import java.util.function.Function;

import imagescan.ContourRegion;

import org.opencv.core.Mat;
import org.opencv.core.Rect;

public final class ColumnCropper implements Function<Integer, ContourRegion>
{
	public final Mat src;
	public final int width;

	/**
	 * Column i starts at x = i * width; width 40 and index 2 covers x 80 to 119.
	 */
	@Override public ContourRegion apply(final Integer index)
	{
		return ContourUtils.extractLargestContour(
			new Mat(
				src,
				new Rect(index * width, 0, width, src.height())
			)
		);
	}

	public ColumnCropper(final int width, final Mat src)
	{
		this.width = width;
		this.src = src;
	}
}
