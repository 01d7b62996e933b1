/*
 * Runs a camera image through a segmentation network and OpenCV checks to locate a two-part
 * object, classify its type and grade it. prepareMats resizes the bitmap to 512x512 and returns it
 * with a per-pixel label mask. extractRegions and classifyBitmap each call it, split the mask into
 * label-1 (master) and label-2 (slave) regions, and compare them with the TemplateContours
 * references before going further. extractRegions levels the image and returns the region boxes,
 * while classifyBitmap runs a second classifier and a direction check. gradeSample turns a
 * RecognitionResult plus a RegionResult into an R001–R003 grade, and most rejections come back as
 * results carrying an E-prefixed code.
 */
package vision;

import android.content.Context;
import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import androidx.core.util.Pair;
import detect.DirectionDetector;
import detect.ShapeClassifier;
import imagescan.CallbackQueue;
import imagescan.ContourRegion;
import imagescan.ErrorCode;
import imagescan.ErrorResult;
import imagescan.NewsClickListener;
import imagescan.RecognitionResult;
import imagescan.RegionResult;
import imagescan.ResultMeta;
import imagescan.RotateDirection;
import imagescan.RotationResult;
import vision2.ContourUtils;
import inference.LargeNet;
import inference.SmallNet;
import model.LargeModel;
import model.ScoreComparator;
import model.SmallModel;
import shape.ShapeResult;
import app.ssim.SsimCalculator;

import org.tensorflow.lite.DataType;
import org.tensorflow.lite.support.image.ImageOperator;
import org.tensorflow.lite.support.image.TensorImage;
import org.tensorflow.lite.support.image.ops.ResizeOp;
import org.tensorflow.lite.support.tensorbuffer.TensorBuffer;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Rect;
import org.opencv.core.RotatedRect;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;
import org.opencv.imgproc.Moments;

public final class ImageAnalyzer {

    // 各型号的间隙换算系数
    public static final EnumMap<ErrorCode, Float> CONFIDENCE_BY_TYPE = new EnumMap<ErrorCode, Float>(ErrorCode.class) {
        {
            // Types without an entry fall back to 12.6 in gradeSample through Optional.orElse, the
            // same value EW_0800 and EW_0820 use here.
            Float defaultConfidence = 12.6F;
            put(ErrorCode.EW_0800, defaultConfidence);
            put(ErrorCode.EW_0801, Float.valueOf(11.4F));
            put(ErrorCode.EW_0810, Float.valueOf(12.5F));
            put(ErrorCode.EW_0820, defaultConfidence);
        }
    };

    /**
     * 根据内外框间隙和置信度给出分级
     *
     * @param image       识别结果
     * @param imageRegion 内外框区域
     * @param grades      分级阈值
     * @return 分级结果
     */
    public final ResultMeta gradeSample(
            RecognitionResult image,
            RegionResult imageRegion,
            NewsClickListener grades
    ) {
        System.currentTimeMillis();

        // 按型号取换算系数，未配置时为 12.6
        float confidence = Optional.ofNullable(CONFIDENCE_BY_TYPE.get(image.errorCode))
                .orElse(12.6F);
        // innerRect and outerRect must be in the same pixel frame, because the gaps below are raw
        // x differences between them.
        Rect rect = imageRegion.innerRect;
        Rect r = imageRegion.outerRect;

        // 内框左右两侧到外框的间隙，按内框宽度换算
        float innerLengthRatio = (rect.x - r.x) * confidence / rect.width;
        // The right gap is the outer right edge minus the inner right edge, scaled the same way.
        // For example, with coefficient 12.6, inner x=110 width=200 and outer x=100 width=230, the
        // left gap is 10*12.6/200 = 0.63 and the right gap is (330-310)*12.6/200 = 1.26. A zero
        // inner width makes a gap Infinity, or NaN when the difference is also zero, and NaN fails
        // every > test.
        float outerLengthRatio = (r.x + r.width - (rect.x + rect.width)) * confidence / rect.width;

        ResultMeta result = new ResultMeta();
        result.value = image.errorCode.code;
        result.values = image.scores;
        switch (image.errorCode) {
            // 该型号只判断间隙
            case EW_0820:
                // Fail is tested before warn, so a gap past both thresholds gives R003. With the
                // gaps 0.63 and 1.26 and a specialFailGap of 1.0, an EW_0820 sample is R003.
                result.code = innerLengthRatio > grades.specialFailGap || outerLengthRatio > grades.specialFailGap
                        ? "R003" : (innerLengthRatio > grades.specialWarnGap || outerLengthRatio > grades.specialWarnGap ? "R002" : "R001");
                break;
            // 其他型号同时判断间隙和置信度
            default:
                result.code = innerLengthRatio > grades.failGap || outerLengthRatio > grades.failGap || image.confidence < grades.failConfidence ? "R003"
                        : (innerLengthRatio > grades.warnGap || outerLengthRatio > grades.warnGap || image.confidence < grades.warnConfidence ? "R002" : "R001");
                break;
        }

        // Grading always reports type E000; problems appear only in code as R002 or R003.
        result.type = "E000";
        System.currentTimeMillis();
        return result;
    }

    /**
     * 运行分割模型，返回缩放后的原图和分割掩码
     *
     * @param bitmap 原图
     * @return 原图和掩码
     */
    public final Pair prepareMats(Bitmap bitmap) {
        // The large model is created once from the application context and then shared; the lock
        // on LargeModel.class stops two concurrent callers from both constructing it.
        LargeModel model;
        synchronized (LargeModel.class) {
            if (LargeModel.instance == null) {
                Context applicationContext = context.getApplicationContext();
                LargeModel.instance = new LargeModel(applicationContext);
            }
            model = LargeModel.instance;
        }

        // 预处理：缩放到 512x512
        ArrayList operators = new ArrayList<>();
        HashMap operatorIndex = new HashMap<>();
        // The bilinear resize fixes the frame size, so the returned image Mat and every crop
        // coordinate later on are in this 512x512 frame, not the original bitmap's.
        operators.add(new ResizeOp(512, 512, ResizeOp.ResizeMethod.BILINEAR));
        String operatorName = ResizeOp.class.getName();
        if (!operatorIndex.containsKey(operatorName)) {
            operatorIndex.put(operatorName, new ArrayList<>());
        }
        ((List) operatorIndex.get(operatorName)).add(Integer.valueOf(operators.size() - 1));
        Collections.unmodifiableMap(operatorIndex);
        // The image is loaded as FLOAT32 so its tensor buffer feeds the network directly; the loop
        // applies each ImageOperator in list order, here only the resize.
        TensorImage image = new TensorImage(DataType.FLOAT32);
        Object processed = image;
        image.load(bitmap);
        for (ImageOperator operator : (ArrayList<ImageOperator>) operators) {
            processed = operator.apply((TensorImage) processed);
        }
        TensorImage resized = (TensorImage) processed;

        // 执行推理
        LargeNet net = model.net;
        TensorBuffer input = resized.getTensorBuffer();
        // The buffer is sized from the interpreter's first output tensor and typed UINT8, so each
        // element is a label value; callers pick out the values 1 and 2.
        TensorBuffer outputMask = TensorBuffer.createFixedSize(net.interpreter.getOutputTensorShape(0), DataType.UINT8);
        var interpreter = net.interpreter;
        Object[] inputs = {input.getBuffer()};
        HashMap<Integer, Object> outputs = new HashMap<>();
        outputs.put(0, outputMask.getBuffer());
        // run writes the mask into outputMask's buffer through the outputs map, which is keyed by
        // output index 0.
        interpreter.run(inputs, outputs);

        Bitmap loaded = resized.getBitmap();
        // A resized image with no bitmap throws here instead of returning an error code.
        if (loaded == null) {
            throw new IllegalStateException("No image has been loaded yet.");
        }
        Bitmap resizedBitmap = loaded;

        // OpenCV 计算
        Mat originalMat = new Mat();
        Utils.bitmapToMat(resizedBitmap, originalMat);
        // Shape index 1 is used as columns and index 2 as rows, and the Mat reads maskBuffer in
        // that layout as a single-channel 8-bit image.
        int cols = outputMask.getShape()[1];
        int rows = outputMask.getShape()[2];
        ByteBuffer maskBuffer = outputMask.getBuffer();
        Mat binaryMat = new Mat(rows, cols, CvType.CV_8UC1, maskBuffer);

        // first is the resized RGBA image from Utils.bitmapToMat and second is the label mask;
        // both callers rely on this order.
        return new Pair(originalMat, binaryMat);
    }

    /**
     * 分割、模板比较、分类并生成识别结果
     */
    public final RecognitionResult classifyBitmap(Bitmap bitmap) {
        // startedAt feeds the timestamp, which is set only on the E000 path.
        long startedAt = System.currentTimeMillis();
        Pair bundle = prepareMats(bitmap);
        // ShapeMatcher holds the image as first and the mask as second; both are replaced by crops
        // below, so later reads of first and second see the cropped versions.
        ShapeMatcher matcher = new ShapeMatcher(context, bundle);

        // 按掩码值 1 和 2 拆出两个区域
        Mat mask1 = ContourUtils.createBlankMask((Mat) matcher.second);
        Mat mask2 = ContourUtils.createBlankMask((Mat) matcher.second);

        // inRange with equal lower and upper bounds sets 255 exactly where the label is 1 (mask1)
        // or 2 (mask2), and 0 elsewhere.
        Core.inRange((Mat) matcher.second, new Scalar(1.0), new Scalar(1.0), mask1);
        Core.inRange((Mat) matcher.second, new Scalar(2.0), new Scalar(2.0), mask2);

        // Only the largest label-1 contour is used; an image with no label-1 pixels gives E002_1.
        ContourRegion contourRegion = ContourUtils.extractLargestContour(mask1);
        if (contourRegion == null) {
            return new RecognitionResult("E002_1");
        }

        // splitMasks uses that contour to build master and slave masks. When draining is false the
        // split failed and the result is E001_1, and only after this check are lock and pending
        // read as masks.
        CallbackQueue maskBundle = matcher.splitMasks(contourRegion.contour, mask1, mask2);

        if (!maskBundle.draining) {
            return new RecognitionResult("E001_1");
        }

        Mat masterMask = (Mat) maskBundle.lock;
        Mat slaveMask = (Mat) maskBundle.pending;
        ContourRegion mv = ContourUtils.extractLargestContour(masterMask);
        ContourRegion mu = ContourUtils.extractLargestContour(slaveMask);

        if (mu == null || mv == null) {
            return new RecognitionResult("E002_1");
        }
        // The crop box takes x and width from the slave box, the top of the higher box, and the
        // sum of both heights. For example, slave (50,200,80,60) and master (40,100,90,70) give
        // (50,100,80,130).
        Rect uvr = new Rect(mu.rect.x, Math.min(mu.rect.y, mv.rect.y),
                mu.rect.width, mu.rect.height + mv.rect.height);
        // A box that runs past the image edge makes the submat constructor throw, which is
        // reported as E002_1 instead of propagating.
        try {
            matcher.first = new Mat((Mat) matcher.first, uvr);
            matcher.second = new Mat((Mat) matcher.second, uvr);
        } catch (Exception e) {
            return new RecognitionResult("E002_1");
        }
        Mat masterCrop = new Mat(masterMask, uvr);
        Mat slaveCrop = new Mat(slaveMask, uvr);

        ContourRegion cu = ContourUtils.extractLargestContour(masterCrop);
        if (cu == null) {
            return new RecognitionResult("E002_1");
        }
        ContourRegion cv = ContourUtils.extractLargestContour(slaveCrop);
        if (cv == null) {
            return new RecognitionResult("E002_1");
        }

        // isPairValid rejects the master/slave pair with E001_1, the same code as a failed split.
        if (!matcher.isPairValid(cu, cv)) {
            return new RecognitionResult("E001_1");
        }

        // TODO 重复处理
        ContourRegion gu = ContourUtils.extractLargestContour(masterCrop);
        if (gu == null) {
            return new RecognitionResult("E002_1");
        }

        // Splitting again on the cropped masks gives gm and gs, whose rects index into the cropped
        // image held in matcher.first.
        maskBundle = matcher.splitMasks(gu.contour, masterCrop, slaveCrop);
        Mat gm = (Mat) maskBundle.lock;
        Mat gs = (Mat) maskBundle.pending;

        ContourRegion gmr = ContourUtils.extractLargestContour(gm);
        ContourRegion gsr = ContourUtils.extractLargestContour(gs);
        // sr is only checked for null, so a cropped label mask with no contour also gives E002_1.
        ContourRegion sr = ContourUtils.extractLargestContour((Mat) matcher.second);
        if (gmr == null || gsr == null || sr == null) {
            return new RecognitionResult("E002_1");
        }

        // The classifier input is the cropped image inside the slave region's box, not a mask;
        // ARGB_8888 matches the four-channel Mat that matToBitmap copies.
        Mat scopeVGrayMat = new Mat((Mat) matcher.first, gsr.rect);
        Bitmap scopeBitmap = Bitmap.createBitmap(scopeVGrayMat.cols(), scopeVGrayMat.rows(),
                Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(scopeVGrayMat, scopeBitmap);

        /** 拆分m/g区域进行SSIM比较 */
        Mat mmr = new Mat(gm, gmr.rect);
        Mat msr = new Mat(gs, gsr.rect);
        System.currentTimeMillis();

        MatOfPoint masterContour = gmr.contour;
        MatOfPoint slaveContour = gsr.contour;
        // Each template set X pairs refMatX1 and refContourX1 with the master region, and refMatX2
        // and refContourX2 with the slave. matchShapes method 1 is the Hu-moment I1 distance,
        // where 0 means identical shapes.
        double mssimE = ((SsimCalculator) matcher.ssim).computeSsim(mmr, TemplateContours.getInstance().refMatE1);
        double mssimG = ((SsimCalculator) matcher.ssim).computeSsim(mmr, TemplateContours.getInstance().refMatG1);
        double mssimI = ((SsimCalculator) matcher.ssim).computeSsim(mmr, TemplateContours.getInstance().refMatI1);
        double mssimK = ((SsimCalculator) matcher.ssim).computeSsim(mmr, TemplateContours.getInstance().refMatK1);
        double smssimE = ((SsimCalculator) matcher.ssim).computeSsim(msr, TemplateContours.getInstance().refMatE2);
        double smssimG = ((SsimCalculator) matcher.ssim).computeSsim(msr, TemplateContours.getInstance().refMatG2);
        double smssimI = ((SsimCalculator) matcher.ssim).computeSsim(msr, TemplateContours.getInstance().refMatI2);
        double smssimK = ((SsimCalculator) matcher.ssim).computeSsim(msr, TemplateContours.getInstance().refMatK2);
        double mShapeDiffE = Imgproc.matchShapes(masterContour, TemplateContours.getInstance().refContourE1, 1, 0.0);
        double mShapeDiffG = Imgproc.matchShapes(masterContour, TemplateContours.getInstance().refContourG1, 1, 0.0);
        double mShapeDiffI = Imgproc.matchShapes(masterContour, TemplateContours.getInstance().refContourI1, 1, 0.0);
        double mShapeDiffK = Imgproc.matchShapes(masterContour, TemplateContours.getInstance().refContourK1, 1, 0.0);
        double sShapeDiffE = Imgproc.matchShapes(slaveContour, TemplateContours.getInstance().refContourE2, 1, 0.0);
        double sShapeDiffG = Imgproc.matchShapes(slaveContour, TemplateContours.getInstance().refContourG2, 1, 0.0);
        double sShapeDiffI = Imgproc.matchShapes(slaveContour, TemplateContours.getInstance().refContourI2, 1, 0.0);
        double sShapeDiffK = Imgproc.matchShapes(slaveContour, TemplateContours.getInstance().refContourK2, 1, 0.0);

        // 与四组模板之一匹配即可
        boolean outRegionMatched =
                matcher.matchesTemplate(mssimE, smssimE, mShapeDiffE, sShapeDiffE, 0.65f, 0.35f, 2.87f, 0.4f)
                        || matcher.matchesTemplate(mssimG, smssimG, mShapeDiffG, sShapeDiffG, 0.52f, 0.68f, 6.0f, 0.9f)
                        || matcher.matchesTemplate(mssimI, smssimI, mShapeDiffI, sShapeDiffI, 0.2f, 0.3f, 3.5f, 0.32f)
                        || matcher.matchesTemplate(mssimK, smssimK, mShapeDiffK, sShapeDiffK, 0.7f, 0.73f, 3.5f, 0.36f);
        System.currentTimeMillis();

        // If no template set accepts the pair, the result is E002_2 and the classifier never runs.
        if (!outRegionMatched) {
            return new RecognitionResult("E002_2");
        }

        Context matcherContext = matcher.context;
        // The small model is built on first use from the matcher's context and reused afterwards.
        if (SmallModel.instance == null) {
            SmallModel.instance = new SmallModel(matcherContext);
        }
        SmallModel model = SmallModel.instance;

        // 预处理：缩放到 112x112
        ArrayList operators = new ArrayList<>();
        HashMap operatorIndex = new HashMap<>();
        // This is the same resize pipeline as prepareMats, but to 112x112, applied to the
        // slave-region bitmap for the classifier.
        operators.add(new ResizeOp(112, 112, ResizeOp.ResizeMethod.BILINEAR));
        String operatorName = ResizeOp.class.getName();
        if (!operatorIndex.containsKey(operatorName)) {
            operatorIndex.put(operatorName, new ArrayList<>());
        }
        ((List) operatorIndex.get(operatorName)).add(Integer.valueOf(operators.size() - 1));
        Collections.unmodifiableMap(operatorIndex);
        TensorImage image = new TensorImage(DataType.FLOAT32);
        Object processed = image;
        image.load(scopeBitmap);
        for (ImageOperator operator : (ArrayList<ImageOperator>) operators) {
            processed = operator.apply((TensorImage) processed);
        }
        TensorImage resized = (TensorImage) processed;

        // 分类推理
        SmallNet net = model.net;
        TensorBuffer input = resized.getTensorBuffer();
        // Scores come back as a FLOAT32 array, indexed in step with SmallModel.labels.
        TensorBuffer output = TensorBuffer.createFixedSize(net.interpreter.getOutputTensorShape(0), DataType.FLOAT32);
        var interpreter = net.interpreter;
        Object[] inputs = {input.getBuffer()};
        HashMap<Integer, Object> outputs = new HashMap<>();
        outputs.put(0, output.getBuffer());
        interpreter.run(inputs, outputs);
        // Collections.max runs over the indices 0..n-1, ordered by the key ScoreComparator derives
        // from scoresArray. An empty output throws NoSuchElementException, and on a tie the first
        // index found wins.
        float[] scoresArray = output.getFloatArray();

        // 取得分最高的类别
        int bestIndex = (Integer) Collections.max(IntStream.range(0, scoresArray.length)
                        .boxed().collect(Collectors.toList()),
                Comparator.comparing(new ScoreComparator(scoresArray, 0)));
        // The chosen index selects a label entry whose errorCode names the recognized type. That
        // type keys ShapeClassifier.shapes here and the coefficient table in gradeSample.
        ErrorCode errorCode = ((ErrorResult) SmallModel.labels.get(bestIndex)).errorCode;

        DirectionDetector directionDetector = matcher.directionDetector;
        // Direction is read from gmr.image cut to the slave region's box; if that crop has no
        // contour, the result is UNKNOWN with an empty map instead of a failure.
        Mat directionMat = new Mat(gmr.image, gsr.rect);
        Optional optional = Optional.ofNullable(ContourUtils.extractLargestContour(directionMat))
                .map(new RegionMapper(directionDetector, directionMat, 1));
        RotationResult rotationResult = (RotationResult) optional.orElse(
                new RotationResult(RotateDirection.UNKNOWN, Collections.emptyMap()));
        RotateDirection direction = rotationResult.direction;

        // The chain looks up the expected shape for the type, applies the direction and then the
        // two regions, and lets ResultBuilder build the result. A missing shape, or any step that
        // yields null or empty, ends in E002_3.
        RecognitionResult outResult = (RecognitionResult) Optional.ofNullable((ShapeResult) ShapeClassifier.shapes.get(errorCode))
                .map(new DirectionMapper(direction, 1))
                .map(new RegionMapper(gmr, gsr, 0))
                .flatMap(new ResultBuilder(matcher, rotationResult, gmr, gsr, errorCode, scopeBitmap, 0))
                .orElse(new RecognitionResult("E002_3"));

        // Non-E000 results return before the timestamp is set, so only successes carry the elapsed
        // milliseconds.
        if (!((String) outResult.first).equals("E000")) {
            return outResult;
        }
        outResult.errorCode = outResult.errorCode;
        outResult.timestamp = System.currentTimeMillis() - startedAt;
        return outResult;
    }

    /**
     * 校正角度并截取内外框区域
     */
    public final RegionResult extractRegions(
            Bitmap bitmap
    ) {
        long startAt = System.currentTimeMillis();
        Pair bundle = prepareMats(bitmap);
        // MatPairProcessor keeps the image as first and the mask as second; both are rotated and
        // may be cropped, replacing the originals.
        MatPairProcessor matcher = new MatPairProcessor(bundle);
        Mat mask1 = ContourUtils.createBlankMask((Mat) matcher.second);
        Mat mask2 = ContourUtils.createBlankMask((Mat) matcher.second);
        // mask3 stays blank until the tilt check passes, and then receives labels 1 and 2
        // together.
        Mat mask3 = ContourUtils.createBlankMask((Mat) matcher.second);

        Core.inRange((Mat) matcher.second, new Scalar(1.0), new Scalar(1.0), mask1);
        Core.inRange((Mat) matcher.second, new Scalar(2.0), new Scalar(2.0), mask2);

        ContourRegion contourRegion = ContourUtils.extractLargestContour(mask1);
        RegionResult result;
        if (contourRegion == null) {
            result = new RegionResult("E004_1", null, null, null);
        } else {
            MatOfPoint contour = contourRegion.contour;
            // minAreaRect on the largest label-1 contour gives the tilt of the master region.
            RotatedRect rotatedRect = Imgproc.minAreaRect(new MatOfPoint2f(contour.toArray()));

            // 矩形旋转角度
            double angle = rotatedRect.angle;
            // Angles above 45 are mapped to the other direction, so 80 becomes -10 while 30 stays
            // 30.
            if (angle > 45) {
                angle = -(90 - angle);
            }
            // 旋转原图为水平方向
            matcher.first = matcher.rotate((Mat) matcher.first, angle);
            matcher.second = matcher.rotate((Mat) matcher.second, angle);
            Mat transformMask1 = matcher.rotate(mask1, angle);
            Mat tmpMask2 = matcher.rotate(mask2, angle);

            // 图像倾斜超过30度 返回错误
            boolean isHorizontal = !(Math.abs(angle) > 30);
            // The 30-degree limit applies after the remapping, so a raw 50 (now -40) fails while a
            // raw 80 (now -10) passes.
            if (!isHorizontal) {
                result = new RegionResult("E003", null, null, null);
            } else {
                // 掩码值 1 和 2 合并为整体区域
                Core.inRange((Mat) matcher.second, new Scalar(1.0), new Scalar(2.0), mask3);
                // mask3 comes from the already rotated mask, so globalRegion lines up with the
                // rotated master and slave regions.
                ContourRegion masterRegion = ContourUtils.extractLargestContour(transformMask1);
                ContourRegion slaveRegion = ContourUtils.extractLargestContour(tmpMask2);
                ContourRegion globalRegion = ContourUtils.extractLargestContour(mask3);

                if (masterRegion == null || slaveRegion == null || globalRegion == null) {
                    result = new RegionResult("E004_1", null, null, null);
                } else {
                    // 两个区域的质心
                    Moments moments1 = Imgproc.moments(masterRegion.contour);
                    Moments moments2 = Imgproc.moments(slaveRegion.contour);
                    double minSide = Math.min(masterRegion.rect.width, masterRegion.rect.height);
                    // 质心纵坐标之差须大于主区域短边的1.2倍
                    double diff = moments1.get_m01() / moments1.get_m00() - moments2.get_m01() / moments2.get_m00();
                    // diff is the master centroid y minus the slave centroid y (m01/m00), so the
                    // master must lie lower in the image; a 40x100 master box needs diff > 48. A
                    // sample that fails this is reported as E003, the same code as excessive tilt.
                    boolean noAdhesion = diff > minSide * 1.2;
                    if (noAdhesion) {
                        // 与四组模板比较 SSIM 和轮廓形状
                        List<MatOfPoint> listMasterContour = new ArrayList<MatOfPoint>();
                        listMasterContour.add(masterRegion.contour);
                        List<MatOfPoint> listSlaveContour = new ArrayList<MatOfPoint>();
                        listSlaveContour.add(slaveRegion.contour);
                        MatOfPoint outerContour = globalRegion.contour;
                        // Unlike classifyBitmap, SSIM here compares crops of the rotated label
                        // masks, each cut to its region's own box, with the D, F, H and J
                        // reference sets.
                        Mat masterGray = new Mat(transformMask1, masterRegion.rect);
                        Mat slaveGray = new Mat(tmpMask2, slaveRegion.rect);
                        double mssimd = ((SsimCalculator) matcher.ssim).computeSsim(masterGray, TemplateContours.getInstance().refMatD1);
                        double mssimf = ((SsimCalculator) matcher.ssim).computeSsim(masterGray, TemplateContours.getInstance().refMatF1);
                        double mssimh = ((SsimCalculator) matcher.ssim).computeSsim(masterGray, TemplateContours.getInstance().refMatH1);
                        double mssimj = ((SsimCalculator) matcher.ssim).computeSsim(masterGray, TemplateContours.getInstance().refMatJ1);
                        double smssimd = ((SsimCalculator) matcher.ssim).computeSsim(slaveGray, TemplateContours.getInstance().refMatD2);
                        double smssimf = ((SsimCalculator) matcher.ssim).computeSsim(slaveGray, TemplateContours.getInstance().refMatF2);
                        double smssimh = ((SsimCalculator) matcher.ssim).computeSsim(slaveGray, TemplateContours.getInstance().refMatH2);
                        double smssimj = ((SsimCalculator) matcher.ssim).computeSsim(slaveGray, TemplateContours.getInstance().refMatJ2);
                        double mSSIimShapeDiffd = Imgproc.matchShapes(masterRegion.contour, TemplateContours.getInstance().refContourD1, 1, 0);
                        double mSSIimShapeDiffF = Imgproc.matchShapes(masterRegion.contour, TemplateContours.getInstance().refContourF1, 1, 0);
                        double mSSIimShapeDiffH = Imgproc.matchShapes(masterRegion.contour, TemplateContours.getInstance().refContourH1, 1, 0);
                        double mSSIimShapeDiffJ = Imgproc.matchShapes(masterRegion.contour, TemplateContours.getInstance().refContourJ1, 1, 0);
                        double msSSIimShapeDiffd = Imgproc.matchShapes(slaveRegion.contour, TemplateContours.getInstance().refContourD2, 1, 0);
                        double msSSIimShapeDiffF = Imgproc.matchShapes(slaveRegion.contour, TemplateContours.getInstance().refContourF2, 1, 0);
                        double msSSIimShapeDiffH = Imgproc.matchShapes(slaveRegion.contour, TemplateContours.getInstance().refContourH2, 1, 0);
                        double msSSIimShapeDiffJ = Imgproc.matchShapes(slaveRegion.contour, TemplateContours.getInstance().refContourJ2, 1, 0);
                        // Accepting set D needs master SSIM above 0.45, slave SSIM above 0.57,
                        // master shape distance below 2.5 and slave below 0.38; any one set is
                        // enough.
                        boolean norma = matcher.withinBounds(mssimd, smssimd, mSSIimShapeDiffd, msSSIimShapeDiffd, 0.45f, 0.57f, 2.5f, 0.38f)
                                || matcher.withinBounds(mssimf, smssimf, mSSIimShapeDiffF, msSSIimShapeDiffF, 0.62f, 0.64f, 0.6f, 0.14f)
                                || matcher.withinBounds(mssimh, smssimh, mSSIimShapeDiffH, msSSIimShapeDiffH, 0.6f, 0.59f, 0.34f, 0.3f)
                                || matcher.withinBounds(mssimj, smssimj, mSSIimShapeDiffJ, msSSIimShapeDiffJ, 0.72f, 0.62f, 0.31f, 0.25f);
                        if (norma) {
                            // 绘制轮廓（color）
                            Imgproc.drawContours((Mat) matcher.first, listMasterContour, -1, new Scalar(0, 0, 255), 1);
                            Imgproc.drawContours((Mat) matcher.first, listSlaveContour, -1, new Scalar(255, 0, 0), 1);

                            // 按外轮廓裁剪
                            Rect outerRegion = Imgproc.boundingRect(outerContour);
                            // The crop uses the bounding box of the combined label-1-and-2 region
                            // and shares data with the drawn image.
                            matcher.first = new Mat((Mat) matcher.first, outerRegion);
                            matcher.second = new Mat((Mat) matcher.second, outerRegion);
                            // innerRegion and slaveRect come from the uncropped contours, so they
                            // stay in the rotated 512x512 frame, not relative to the outer crop.
                            Rect innerRegion = Imgproc.boundingRect(masterRegion.contour);
                            Rect slaveRect = Imgproc.boundingRect(slaveRegion.contour);
                            Mat scoreMat = (Mat) matcher.first;
                            // matToBitmap needs a bitmap with the same cols and rows as the crop;
                            // RGB_565 keeps no alpha.
                            Bitmap scopeBitmap = Bitmap.createBitmap(scoreMat.cols(), scoreMat.rows(), Bitmap.Config.RGB_565);

                            Utils.matToBitmap(scoreMat, scopeBitmap);

                            Bitmap maskBitmap = Bitmap.createBitmap(scoreMat.cols(), scoreMat.rows(), Bitmap.Config.RGB_565);
                            Utils.matToBitmap((Mat) matcher.second, maskBitmap);

                            // On success the result carries the two boxes and the annotated crop
                            // bitmap.
                            result = new RegionResult("E000", innerRegion, slaveRect, scopeBitmap);
                        } else {
                            result = new RegionResult("E004_2", null, null, null);
                        }
                    } else {
                        result = new RegionResult("E003", null, null, null);
                    }
                }
            }
        }
        // Elapsed milliseconds are stored on every outcome, errors included.
        result.createdAt = System.currentTimeMillis() - startAt;
        return result;
    }

    /**
     * Used to create LargeModel and handed to ShapeMatcher.
     */
    public final Context context;

    public ImageAnalyzer(Context context) {
        this.context = context;
    }
}
