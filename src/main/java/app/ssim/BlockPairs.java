/*
 * Cuts two images into matching 7×7 Blocks and pairs them up in order, after first scaling the
 * second image to the first one's size.
 */
package app.ssim;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public final class BlockPairs
{

    public static final class Pairs implements Iterable<Pair<Block>>
    {

        public final Collection<Block> first, second;

        public Pairs(Collection<Block> first, Collection<Block> second) {
            this.first = first;
            this.second = second;
        }

        /**
         * Each call starts fresh iterators over both lists, so the pairs can be walked more than
         * once.
         */
        public final Iterator<Pair<Block>> iterator() {
            return new PairIterator(first, second);
        }

    }

    final public Pairs pairs;

    public BlockPairs(Mat first, Mat second) {
        int width = first.width();
        int height = first.height();
        int size = 7;

        // Resizes second in place, so the caller's Mat is changed; nearest-neighbour copies pixels
        // rather than blending them.
        Imgproc.resize(second, second, new Size(width,height), 0.0, 0.0, Imgproc.INTER_NEAREST);
        // Integer division drops edge pixels: a 100×50 image gives 14×7 = 98 blocks, leaving 2
        // columns and 1 row unused.
        List<Block> xList = splitBlocks(first, width / size, height / size);
        List<Block> yList = splitBlocks(second, width / size, height / size);
        pairs = new Pairs(xList, yList);
    }

    public final List<Block> splitBlocks(Mat mat, int cols, int rows) {
        ArrayList<Block> blocks = new ArrayList<Block>();
        for (int i = 0; i < cols; i++) {
            for (int j = 0; j < rows; j++)
                blocks.add(new Block(mat, i * 7, j * 7));
        }
        return blocks;
    }

}
