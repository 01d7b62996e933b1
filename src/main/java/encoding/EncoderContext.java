package encoding;

import java.io.IOException;

/**
 * Takes the one value that a ValueEncoder writes.
 */
public interface EncoderContext {

    EncoderContext addString(String value) throws IOException;

    EncoderContext addBoolean(boolean value) throws IOException;
}
