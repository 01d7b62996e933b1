/*
 * Writes objects in protobuf wire format to out, each field as a varint key (field number shifted
 * left three bits, wire type in the low three bits) followed by its payload. encodeField picks the
 * encoding by runtime type. Nested objects go through encodeObject, which runs the object's
 * encoder twice: first into a CountingOutputStream to learn the length prefix, then into the real
 * stream. Because out is swapped during that first pass, every write must go through the out field
 * rather than a stream held elsewhere. One ValueEncoderContext is reused for all value encoders,
 * and its fields are set afresh before each use.
 */
package app.protobuf;

import app.encoding.EntryEncoder;
import encoding.Encoder;
import encoding.EncodingException;
import encoding.FieldDescriptor;
import encoding.ValueEncoder;
import encoding.ValueWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class ProtobufDataEncoder implements ValueWriter {
    public static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * KEY_DESCRIPTOR and VALUE_DESCRIPTOR hold field numbers 1 and 2, the key and value numbers of
     * a protobuf map entry.
     */
    public static final FieldDescriptor KEY_DESCRIPTOR;
    public static final EntryEncoder DEFAULT_ENCODING;
    public static final FieldDescriptor VALUE_DESCRIPTOR;
    public final ValueEncoderContext context = new ValueEncoderContext(this);
    public final Encoder<Object> fallbackEncoder;
    public final Map<Class<?>, Encoder<?>> objectEncoders;
    /**
     * Not final because encodeObject points it at a CountingOutputStream for the measuring pass
     * and then restores it.
     */
    public OutputStream out;
    public final Map<Class<?>, ValueEncoder<?>> valueEncoders;

    static {
        // Each descriptor gets its own unmodifiable copy of a one-entry map from the Protobuf
        // annotation type to a ProtobufTag.
        HashMap hashMap = new HashMap(Map.of(Protobuf.class, new ProtobufTag(1)));
        KEY_DESCRIPTOR = new FieldDescriptor("key", Collections.unmodifiableMap(new HashMap(hashMap)));
        HashMap hashMap2 = new HashMap(Map.of(Protobuf.class, new ProtobufTag(2)));
        VALUE_DESCRIPTOR = new FieldDescriptor("value", Collections.unmodifiableMap(new HashMap(hashMap2)));
        DEFAULT_ENCODING = EntryEncoder.ENTRY;
    }

    public ProtobufDataEncoder(OutputStream outputStream, Map<Class<?>, Encoder<?>> map, Map<Class<?>, ValueEncoder<?>> map2, Encoder<Object> encoder) {
        this.out = outputStream;
        this.objectEncoders = map;
        this.valueEncoders = map2;
        this.fallbackEncoder = encoder;
    }

    /**
     * z means skip defaults: when true, empty strings and byte arrays, zero numbers, false and
     * zero-length nested objects are not written at all, while null is skipped either way. Branch
     * order matters: Double and Float are tested before the general Number case so they get
     * fixed-width encoding instead of a varint.
     */
    public final ValueWriter encodeField(FieldDescriptor fieldDescriptor, Object obj, boolean z) throws IOException {
        if (obj == null) {
            return this;
        }
        if (obj instanceof CharSequence) {
            CharSequence charSequence = (CharSequence) obj;
            if (z && charSequence.length() == 0) {
                return this;
            }
            // Wire type 2 is length-delimited; for field 3 the key is (3 << 3) | 2 = 26, followed
            // by the UTF-8 byte count (not the char count) and then the bytes.
            writeVarInt32((getFieldNumber(fieldDescriptor) << 3) | 2);
            byte[] bytes = charSequence.toString().getBytes(UTF_8);
            writeVarInt32(bytes.length);
            this.out.write(bytes);
            return this;
        } else if (obj instanceof Collection) {
            // Each element is written as its own field under the same number, with skipping off so
            // zero or empty elements keep their place.
            for (Object obj2 : (Collection) obj) {
                encodeField(fieldDescriptor, obj2, false);
            }
            return this;
        } else if (obj instanceof Map) {
            // Each entry is written as a nested message through DEFAULT_ENCODING, with skipping
            // off so an empty entry still appears.
            for (Map.Entry entry : (Set<Map.Entry>) ((Map) obj).entrySet()) {
                encodeObject(DEFAULT_ENCODING, fieldDescriptor, entry, false);
            }
            return this;
        } else if (obj instanceof Double) {
            double doubleValue = ((Double) obj).doubleValue();
            if (!z || doubleValue != 0.0d) {
                // Wire type 1 is a fixed 8-byte value in little-endian order.
                writeVarInt32((getFieldNumber(fieldDescriptor) << 3) | 1);
                this.out.write(allocateLittleEndian(8).putDouble(doubleValue).array());
            }
            return this;
        } else if (obj instanceof Float) {
            float floatValue = ((Float) obj).floatValue();
            if (!z || floatValue != 0.0f) {
                // Wire type 5 is a fixed 4-byte value in little-endian order.
                writeVarInt32((getFieldNumber(fieldDescriptor) << 3) | 5);
                this.out.write(allocateLittleEndian(4).putFloat(floatValue).array());
            }
            return this;
        } else if (obj instanceof Number) {
            // Remaining Number types are widened to long and written as a varint; a negative value
            // takes ten bytes.
            encodeLongField(fieldDescriptor, ((Number) obj).longValue(), z);
            return this;
        } else if (obj instanceof Boolean) {
            encodeIntField(fieldDescriptor, ((Boolean) obj).booleanValue() ? 1 : 0, z);
            return this;
        } else if (obj instanceof byte[]) {
            byte[] bArr = (byte[]) obj;
            if (z && bArr.length == 0) {
                return this;
            }
            writeVarInt32((getFieldNumber(fieldDescriptor) << 3) | 2);
            writeVarInt32(bArr.length);
            this.out.write(bArr);
            return this;
        } else {
            // Lookup is by exact class, so a subclass of a registered type falls through to the
            // later branches.
            Encoder encoder = this.objectEncoders.get(obj.getClass());
            if (encoder != null) {
                encodeObject(encoder, fieldDescriptor, obj, z);
                return this;
            }
            ValueEncoder valueEncoder = this.valueEncoders.get(obj.getClass());
            if (valueEncoder != null) {
                ValueEncoderContext valueEncoderContext = this.context;
                // Cleared so the context accepts exactly one value from this encoder call.
                valueEncoderContext.encoded = false;
                valueEncoderContext.fieldDescriptor = fieldDescriptor;
                valueEncoderContext.skipDefault = z;
                valueEncoder.encode(obj, valueEncoderContext);
                return this;
            } else if (obj instanceof ProtocolEnum) {
                // Enums are written with skipping on regardless of z, so number 0 or the first
                // constant is left out.
                encodeIntField(fieldDescriptor, ((ProtocolEnum) obj).getNumber(), true);
                return this;
            } else if (obj instanceof Enum) {
                encodeIntField(fieldDescriptor, ((Enum) obj).ordinal(), true);
                return this;
            } else {
                // Anything still unmatched goes to the fallback encoder as a nested message.
                encodeObject(this.fallbackEncoder, fieldDescriptor, obj, z);
                return this;
            }
        }
    }

    /**
     * Throws EncodingException when the descriptor has no Protobuf entry, so every field written
     * here needs one.
     */
    public static Protobuf getProtobufAnnotation(FieldDescriptor fieldDescriptor) {
        Protobuf protobuf = (Protobuf) fieldDescriptor.properties.get(Protobuf.class);
        if (protobuf != null) {
            return protobuf;
        }
        throw new EncodingException("Field has no @Protobuf config");
    }

    public static int getFieldNumber(FieldDescriptor fieldDescriptor) {
        // The stored annotation is cast to ProtobufTag, so it must be that type.
        return ((ProtobufTag) getProtobufAnnotation(fieldDescriptor)).tag;
    }

    /**
     * Wire type 0; a negative int goes through the unsigned shift in writeVarInt32, so -1 takes
     * five bytes here.
     */
    public final ProtobufDataEncoder encodeIntField(FieldDescriptor fieldDescriptor, int i, boolean z) throws IOException {
        if (z && i == 0) {
            return this;
        }
        writeVarInt32(getFieldNumber(fieldDescriptor) << 3);
        writeVarInt32(i);
        return this;
    }

    public final ProtobufDataEncoder encodeLongField(FieldDescriptor fieldDescriptor, long j, boolean z) throws IOException {
        if (z && j == 0) {
            return this;
        }
        writeVarInt32(getFieldNumber(fieldDescriptor) << 3);
        writeVarInt64(j);
        return this;
    }

    /**
     * The encoder runs twice, so it must write the same bytes both times for the length prefix to
     * match what follows. The finally restores out even when the measuring pass throws.
     */
    public final <T> ProtobufDataEncoder encodeObject(Encoder<T> encoder, FieldDescriptor fieldDescriptor, T t, boolean z) throws IOException {
        long count;
        // first pass only measures the encoded length
        try (CountingOutputStream countingOutputStream = new CountingOutputStream()) {
            OutputStream outputStream = this.out;
            this.out = countingOutputStream;
            try {
                encoder.encode(t, this);
            } finally {
                this.out = outputStream;
            }
            count = countingOutputStream.count;
        }
        // Only with skipping on does an empty nested message vanish; otherwise it is written as
        // its key plus length 0.
        if (z && count == 0) {
            return this;
        }
        writeVarInt32((getFieldNumber(fieldDescriptor) << 3) | 2);
        // For a 300-byte body the length is written as 0xAC 0x02.
        writeVarInt64(count);
        encoder.encode(t, this);
        return this;
    }

    public static ByteBuffer allocateLittleEndian(int i) {
        return ByteBuffer.allocate(i).order(ByteOrder.LITTLE_ENDIAN);
    }

    @Override // encoding.ValueWriter
    public final ValueWriter encode(FieldDescriptor fieldDescriptor, Object obj) throws IOException {
        return encodeField(fieldDescriptor, obj, true);
    }

    @Override // encoding.ValueWriter
    public final ValueWriter encodeInt(FieldDescriptor fieldDescriptor, int i) throws IOException {
        encodeIntField(fieldDescriptor, i, true);
        return this;
    }

    @Override // encoding.ValueWriter
    public final ValueWriter encodeLong(FieldDescriptor fieldDescriptor, long j) throws IOException {
        encodeLongField(fieldDescriptor, j, true);
        return this;
    }

    /**
     * Base-128 varint: seven bits per byte, lowest group first, high bit set on every byte but the
     * last; 300 becomes 0xAC then 0x02. The unsigned shift lets the loop end for negative values
     * too.
     */
    public final void writeVarInt32(int i) throws IOException {
        while ((i & -128) != 0) {
            this.out.write((i & 127) | 128);
            i >>>= 7;
        }
        this.out.write(i & 127);
    }

    /**
     * Same scheme for 64 bits, so at most ten bytes.
     */
    public final void writeVarInt64(long j) throws IOException {
        while ((j & -128) != 0) {
            this.out.write((((int) j) & 127) | 128);
            j >>>= 7;
        }
        this.out.write(((int) j) & 127);
    }
}
