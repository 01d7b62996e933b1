// Stands in for the generated binding of the on-device brush-type classifier (TFLite weights and
// natives absent). The stand-in scores each of the N labels from the input image: it takes the
// mean hue of the coloured pixels and gives label i the score 1 - distance to hue i * 360 / N, so
// the nearest label wins. A colourless image (white or grey bristles, mean chroma under 0.05)
// has hue 0, so it is label 0; the same frame always gives the same label.
package inference;

import android.content.Context;
import android.graphics.Color;

import java.nio.ByteBuffer;
import java.util.Map;

public final class SmallNet {
    public final Interpreter interpreter;

    public SmallNet(Context context, int labelCount) {
        interpreter = new Interpreter(labelCount);
    }

    /** The called members of the model behind the binding: output shape and run. */
    public static final class Interpreter {
        private final int labels;

        Interpreter(int labels) {
            this.labels = labels;
        }

        public int[] getOutputTensorShape(int index) {
            return new int[]{1, labels};
        }

        /** inputs[0]: float32 RGB 1x112x112x3; outputs.get(0): float32 scores 1xN. */
        public void run(Object[] inputs, Map<Integer, Object> outputs) {
            ByteBuffer in = (ByteBuffer) inputs[0];
            ByteBuffer out = (ByteBuffer) outputs.get(0);
            double sx = 0, sy = 0;
            float[] hsv = new float[3];
            for (int i = 0; i < 112 * 112; i++) {
                int r = (int) in.getFloat(i * 12), g = (int) in.getFloat(i * 12 + 4), b = (int) in.getFloat(i * 12 + 8);
                Color.RGBToHSV(r, g, b, hsv);
                double rad = Math.toRadians(hsv[0]);
                sx += hsv[1] * Math.cos(rad);
                sy += hsv[1] * Math.sin(rad);
            }
            int n = 112 * 112;
            double hue = Math.hypot(sx / n, sy / n) < 0.05 ? 0 : (Math.toDegrees(Math.atan2(sy, sx)) + 360) % 360;
            double sector = 360.0 / labels;
            for (int i = 0; i < labels; i++) {
                double d = Math.abs(hue - i * sector);
                d = Math.min(d, 360 - d) / 180.0;
                out.putFloat(i * 4, (float) (1 - d));
            }
        }
    }
}
