package encoding;

import java.io.IOException;

/**
 * Writes a value of type T into the context it is given (a ValueWriter for object encoders).
 */
public interface Encoder<T> {

    void encode(T value, Object context) throws IOException;
}
