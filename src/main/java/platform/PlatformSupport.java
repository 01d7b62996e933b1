package platform;

import java.util.concurrent.ThreadLocalRandom;

import random.source.RandomBase;

/**
 * The platform's services that random.source.RandomBase asks for: its default random source.
 */
public class PlatformSupport {

    public static final PlatformSupport current = new PlatformSupport();

    /**
     * A source that draws each value from the calling thread's own generator.
     */
    public RandomBase defaultRandom() {
        return new RandomBase() {
            @Override
            public int nextBits() {
                return ThreadLocalRandom.current().nextInt();
            }
        };
    }
}
