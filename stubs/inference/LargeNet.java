// Stands in for the generated binding of the on-device segmentation model (TFLite weights and
// natives absent). The stand-in segments by colour: a bright, near-white pixel (all channels
// over 180) is bristle (label 2), a strongly coloured pixel (max - min channel over 60) is the
// brush base (label 1), anything else is background (label 0).
package inference;

import android.content.Context;

import java.nio.ByteBuffer;
import java.util.Map;

public final class LargeNet {
    public final Interpreter interpreter = new Interpreter();

    public LargeNet(Context context) {
    }

    /** The called members of the model behind the binding: output shape and run. */
    public static final class Interpreter {
        public int[] getOutputTensorShape(int index) {
            return new int[]{1, 512, 512};
        }

        /** inputs[0]: float32 RGB 1x512x512x3; outputs.get(0): uint8 label map 1x512x512. */
        public void run(Object[] inputs, Map<Integer, Object> outputs) {
            ByteBuffer in = (ByteBuffer) inputs[0];
            ByteBuffer out = (ByteBuffer) outputs.get(0);
            int n = 512 * 512;
            for (int i = 0; i < n; i++) {
                float r = in.getFloat(i * 12), g = in.getFloat(i * 12 + 4), b = in.getFloat(i * 12 + 8);
                float max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
                byte label = min > 180 ? (byte) 2 : (max - min > 60 ? (byte) 1 : (byte) 0);
                out.put(i, label);
            }
        }
    }
}
