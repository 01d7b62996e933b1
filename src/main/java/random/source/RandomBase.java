/*
 * Supplies random bits through an abstract nextBits. DEFAULT is a serializable instance that
 * forwards each call to defaultSource, the platform's default source, which is looked up when the
 * class initializes.
 */
package random.source;

import java.io.Serializable;

import platform.PlatformSupport;

public abstract class RandomBase {

    public static final SerializableRandom DEFAULT = new SerializableRandom();
    public static final RandomBase defaultSource = PlatformSupport.current.defaultRandom();

    public abstract int nextBits();

    public static final class SerializableRandom extends RandomBase implements Serializable {
        @Override
        public final int nextBits() {
            return RandomBase.defaultSource.nextBits();
        }
    }
}
