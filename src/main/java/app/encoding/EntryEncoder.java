/*
 * Encodes a value according to a fixed kind. Kind 0 fails for every value with an
 * EncodingException naming the value's class. Any other kind writes a map entry as two fields, key
 * then value, through the ValueWriter passed as context. ENTRY and NOT_FOUND are the shared
 * instances for the two paths.
 */
package app.encoding;

import app.protobuf.ProtobufDataEncoder;
import encoding.Encoder;
import encoding.EncodingException;
import encoding.ValueWriter;

import java.io.IOException;
import java.util.Map;

public final class EntryEncoder implements Encoder {
    public EntryEncoder(int kind) {
        super();
        this.kind = kind;
    }

    @Override
    public final void encode(Object value, Object context) throws IOException {
        switch(this.kind) {
            case 0: {
                ValueWriter writer = (ValueWriter)context;
                EncoderConfig.Defaults defaults = EncoderConfig.DEFAULTS;
                throw new EncodingException(new StringBuilder("Couldn\'t find encoder for type ").append(value.getClass().getCanonicalName()).toString());
            }
            // Every kind except 0 lands here, so ENTRY does; value must be a Map.Entry and context
            // a ValueWriter, or the casts throw.
            default: {
                Map.Entry entry = (Map.Entry)value;
                ValueWriter writer = (ValueWriter)context;
                writer.encode(ProtobufDataEncoder.KEY_DESCRIPTOR, entry.getKey());
                writer.encode(ProtobufDataEncoder.VALUE_DESCRIPTOR, entry.getValue());
                return;
            }
        }
    }
    public static final EntryEncoder ENTRY = new EntryEncoder(1);
    public static final EntryEncoder NOT_FOUND = new EntryEncoder(0);
    public final int kind;
}
