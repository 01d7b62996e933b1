/*
 * Lets a value encoder write one scalar under the fieldDescriptor and skipDefault that encodeField
 * set just before the call. A second add throws EncodingException, because encoded stays true
 * until encodeField clears it for the next value.
 */
package app.protobuf;

import encoding.EncoderContext;
import encoding.EncodingException;
import encoding.FieldDescriptor;

import java.io.IOException;

public final class ValueEncoderContext implements EncoderContext {
    public final ProtobufDataEncoder encoder;
    public boolean encoded = false;
    public FieldDescriptor fieldDescriptor;
    public boolean skipDefault = false;

    public ValueEncoderContext(ProtobufDataEncoder protobufDataEncoder) {
        this.encoder = protobufDataEncoder;
    }

    @Override // encoding.EncoderContext
    public final EncoderContext addString(String str) throws IOException {
        if (this.encoded) {
            throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
        }
        this.encoded = true;
        // The string goes through the full encodeField path, so with skipDefault an empty string
        // is dropped.
        this.encoder.encodeField(this.fieldDescriptor, str, this.skipDefault);
        return this;
    }

    @Override // encoding.EncoderContext
    public final EncoderContext addBoolean(boolean z) throws IOException {
        if (this.encoded) {
            throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
        }
        this.encoded = true;
        // true becomes varint 1 and false 0, and false is dropped when skipDefault is on.
        this.encoder.encodeIntField(this.fieldDescriptor, z ? 1 : 0, this.skipDefault);
        return this;
    }
}
