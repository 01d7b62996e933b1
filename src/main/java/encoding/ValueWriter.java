package encoding;

import java.io.IOException;

/**
 * Takes the fields of an object being encoded, each under its FieldDescriptor.
 */
public interface ValueWriter {

    ValueWriter encode(FieldDescriptor field, Object value) throws IOException;

    ValueWriter encodeInt(FieldDescriptor field, int value) throws IOException;

    ValueWriter encodeLong(FieldDescriptor field, long value) throws IOException;
}
