/*
 * Scores how alike two images are as the mean of a structural-similarity index over matching 7×7
 * blocks, built from block means, sample variances and covariance.
 */
package app.ssim;

import org.opencv.core.Mat;

final public class SsimCalculator
{

    final public double computeSsim(Mat img1, Mat img2) {
        // img2 comes first, so img1 is the image resized in place to img2's size.
        var pairs = new BlockPairs(img2, img1);
        // 2^8 − 1 = 255, the largest 8-bit pixel value.
        long BIT_DEPTH = (long) Math.pow(2, 8) - 1;

        // C1 = (0.01·255)² ≈ 6.50 and C2 = (0.03·255)² ≈ 58.52 keep the fraction finite when means
        // or variances are near zero.
        double C1 = Math.pow(0.01f * BIT_DEPTH, 2);
        double C2 = Math.pow(0.03f * BIT_DEPTH, 2);

        double ssim = 0;
        int numBlocks = 0;

        for (var item : pairs.pairs) {

            double[] first = item.first.values;
            double[] second = item.second.values;
            double xMean = item.first.mean;
            double yMean = item.second.mean;

            double xStd = 0;
            double yStd = 0;
            double covar = 0;

            for (int i = 0; i < first.length; i++) {
                xStd += Math.pow(first[i] - xMean, 2);
                yStd += Math.pow(second[i] - yMean, 2);
                covar += (first[i] - xMean) * (second[i] - yMean);
            }

            // Divides by 48, one less than the 49 samples, giving sample variance and covariance.
            xStd /= first.length - 1;
            yStd /= first.length - 1;
            covar /= first.length - 1;

            double numerator = (2*xMean*yMean + C1) * (2*covar + C2);
            double denominator = (Math.pow(xMean, 2) + Math.pow(yMean, 2) + C1) * (xStd + yStd + C2);
            double qualityIndex = numerator / denominator;

            ssim += qualityIndex;
            ++numBlocks;
        }

        // If either image is smaller than 7 pixels on a side there are no blocks, and 0.0/0
        // returns NaN.
        return ssim / numBlocks;
    }

}
