/*
 * Builds and reshapes single-channel masks with OpenCV. extractLargestContour finds the outer
 * contours, keeps the one with the greatest area, and returns it filled in a new mask with its
 * bounding box. convexHullMask fills a contour's convex hull into a new mask, using hullPoints to
 * turn hull indices into points. rotate turns a mask about its center.
 */
package vision2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import imagescan.ContourRegion;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfInt;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

public final class ContourUtils
{
	/*
		Finds the area of the largest contour in the provided image. Then, applies a bounding box
		around that contour and returns an object containing the contour data
	 */

	public static ContourRegion extractLargestContour(final Mat img)
	{
		final ArrayList<MatOfPoint> contours = new ArrayList<>();

		// RETR_EXTERNAL keeps only the outer contours, so holes inside a region add no contours.
		Imgproc.findContours(img, contours, new Mat(), Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_SIMPLE);

		if(0 == contours.size())
		{
			// If the given mask had no white pixels, then it has no contours, and so
			// no region can be cropped

			return null;
		}

		// The strict comparison keeps the first of equal areas, and index 0 is used when every
		// area is 0.
		double maxSpace = 0;
		int largestContourIndex = 0;

		for(int i = 0; i < contours.size(); i++)
		{
			final double i_areaSize = Imgproc.contourArea(contours.get(i));
			if(maxSpace < i_areaSize)
			{
				largestContourIndex = i;
				maxSpace = i_areaSize;
			}
		}

		final MatOfPoint toothShape = contours.get(largestContourIndex);

		// The result mask holds only the chosen contour, not the input's other regions.
		final Mat mask = createBlankMask(img);
		// Filled (-1) with 8-connected lines
		Imgproc.drawContours(mask, contours, largestContourIndex, new Scalar(255), -1, 8);

		return new ContourRegion(mask, Imgproc.boundingRect(toothShape), contours.get(largestContourIndex));
	}

	public static Mat rotate(final Mat polyMask, final double angle)
	{
		final Mat affineMat = new Mat(polyMask.rows(), polyMask.cols(), polyMask.type());

		// The center uses halves rounded down; for example, 101 columns gives x = 50.
		final Point rotCenter = new Point(affineMat.cols() >> 1, affineMat.rows() >> 1);

		// Scale 1.0 keeps the size; OpenCV treats positive angles as counterclockwise. Content
		// rotated past the original size is cut off.
		final Mat rotMat = Imgproc.getRotationMatrix2D(rotCenter, angle, 1.0);
		Imgproc.warpAffine(polyMask, affineMat, rotMat, affineMat.size());

		return affineMat;
	}

	public static Mat convexHullMask(final MatOfPoint contour, final int rows, final int cols)
	{
		final MatOfInt hull = new MatOfInt();
		// convexHull returns indices into the contour, not points.
		Imgproc.convexHull(contour, hull);
		final MatOfPoint hullPts = hullPoints(hull, contour);
		final List<MatOfPoint> hullPtsList = Collections.singletonList(hullPts);

		final Mat mask = new Mat(rows, cols, CvType.CV_8UC1, new Scalar(0));
		Imgproc.drawContours(mask, hullPtsList, -1, new Scalar(255), -1, 8);

		return mask;
	}

	public static MatOfPoint hullPoints(final MatOfInt hull, final MatOfPoint contour)
	{
		final int[] indices = hull.toArray();
		final Point[] contourPoints = contour.toArray();
		final Point[] hullPoints = new Point[indices.length];

		// Copies the points in hull order, so the polygon drawn afterwards follows the hull
		// outline.
		for(int i = 0; i < indices.length; i++)
			hullPoints[i] = contourPoints[indices[i]];

		final MatOfPoint ret = new MatOfPoint();
		ret.fromArray(hullPoints);

		return ret;
	}

	/**
	 * Always 8-bit single channel and zero-filled, whatever the type of src.
	 */
	public static Mat createBlankMask(final Mat src)
	{
		return new Mat(src.rows(), src.cols(), CvType.CV_8UC1, new Scalar(0));
	}
}
