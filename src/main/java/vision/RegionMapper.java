/*
 * Does one of two jobs chosen by kind, and each constructor fills only the fields that its job
 * reads, leaving the rest null. Kind 1 hands a region and the stored image to the direction
 * detector. Any other kind takes a ShapeResult, turns pixels into mm from the base's known length,
 * and cuts the bristle area into equal columns. It records each column's height in mm and the
 * largest of them, and returns an empty Evaluation when a column cannot be measured.
 */
package vision;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

import detect.DirectionDetector;
import imagescan.CalculationStatus;
import imagescan.ContourRegion;
import imagescan.Curve;
import imagescan.Evaluation;
import shape.ShapeResult;
import vision2.ColumnCropper;

import org.opencv.core.Mat;

/**
 * Kind 1 (detector, mat): a bristle region to its RotationResult. Kind 0 (base, bristles): a brush
 * type's shape to the Evaluation of the bristle length, column by column, in mm.
 */
public final class RegionMapper implements Function<Object, Object> {
    public final int kind;
    public final DirectionDetector detector;
    public final Mat mat;
    public final ContourRegion base;
    public final ContourRegion bristles;

    public RegionMapper(DirectionDetector detector, Mat mat, int kind) {
        this.kind = kind;
        this.detector = detector;
        this.mat = mat;
        this.base = null;
        this.bristles = null;
    }

    public RegionMapper(ContourRegion base, ContourRegion bristles, int kind) {
        this.kind = kind;
        this.detector = null;
        this.mat = null;
        this.base = base;
        this.bristles = bristles;
    }

    @Override
    public Object apply(Object value) {
        if (kind == 1) {
            return detector.detect((ContourRegion) value, mat);
        }
        ShapeResult shape = (ShapeResult) value;
        // Pixels to mm from the base's known length.
        float mmPerPixel = shape.baseLengthMm / base.rect.width;
        // A view of the bristle image limited to the bristle rect.
        Mat field = new Mat(bristles.image, bristles.rect);
        // Integer division: a 90 px field in 4 columns gives 22 px each, leaving the last 2 px
        // unused. A field with fewer pixels than columns gives 0, and the result is empty.
        int width = field.cols() / shape.columns;
        if (width == 0) {
            return new Evaluation(new HashMap<>());
        }
        // The TreeMap keeps the points in column order for the Curve.
        TreeMap<Integer, Float> points = new TreeMap<>();
        ColumnCropper cropper = new ColumnCropper(width, field);
        float max = 0;
        for (int i = 0; i < shape.columns; i++) {
            ContourRegion column = cropper.apply(i);
            if (column == null) {
                // A column without bristles cannot be measured.
                return new Evaluation(new HashMap<>());
            }
            // For example, a 12 mm base that is 240 px wide gives 0.05 mm per pixel, so a column
            // 160 px high measures 8 mm.
            float length = column.rect.height * mmPerPixel;
            points.put(i, length);
            max = Math.max(max, length);
        }
        Map<String, Float> scores = new HashMap<>();
        scores.put("maxLength", max);
        return new Evaluation(CalculationStatus.OK, new Curve(points), scores);
    }
}
