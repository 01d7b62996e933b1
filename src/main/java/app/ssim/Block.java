/*
 * Copies one 7×7 square of an OpenCV Mat's first channel into an array and precomputes its mean,
 * the per-window input for SsimCalculator.
 */
package app.ssim;

import org.opencv.core.Mat;

public final class Block {

    public final int x, y, size = 7;
    public final double[] values;
    public final double mean;

    public Block(Mat img, int x, int y) {
        int count = 0;
        this.x = x;
        this.y = y;

        double[] values = new double[size*size];
        for (int i = x; i < this.x + size; i++)
            for (int j = y; j < this.y + size; j++)
                values[count++] = img.get(j, i)[0];

        this.values = values;
        double mean = 0;
        for (count = 0; count < size*size; count++)
            mean += values[count];
        mean /= (size*size);
        this.mean = mean;
    }

}
