package encoding;

import java.io.IOException;

/**
 * Writes a value of type T as one single value, through an EncoderContext.
 */
public interface ValueEncoder<T> {

    void encode(T value, EncoderContext context) throws IOException;
}
