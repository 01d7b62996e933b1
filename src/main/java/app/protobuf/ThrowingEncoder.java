/*
 * Fallback encoder that writes nothing and always throws EncodingException naming the object's
 * class, so encoding fails on any type that has no registered encoder.
 */
package app.protobuf;

import encoding.Encoder;
import encoding.EncodingException;
import encoding.ValueWriter;

public final class ThrowingEncoder implements Encoder {
    public static final ThrowingEncoder INSTANCE = new ThrowingEncoder();

    @Override // encoding.Encoder
    public final void encode(Object obj, Object obj2) {
        ValueWriter valueWriter = (ValueWriter) obj2;
        StringBuilder message = new StringBuilder("Couldn't find encoder for type ");
        message.append(obj.getClass().getCanonicalName());
        throw new EncodingException(message.toString());
    }
}
