/*
 * Holds the registered encoder maps and, for each encode call, builds a fresh ProtobufDataEncoder
 * over the given stream and runs the top-level object's encoder. That encoder writes its fields
 * straight to the stream with no outer key or length prefix. Builder collects registrations and
 * copies its maps into the built encoder, so later registrations don't change an encoder already
 * built.
 */
package app.protobuf;

import encoderconfig.ObjectEncoderBuilder;

import encoding.Encoder;
import encoding.EncodingException;
import encoding.ValueEncoder;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public final class ProtobufEncoder {
    public final Encoder<Object> fallbackEncoder;
    public final Map<Class<?>, Encoder<?>> objectEncoders;
    public final Map<Class<?>, ValueEncoder<?>> valueEncoders;

    public static final class Builder implements ObjectEncoderBuilder {
        /**
         * The fallback defaults to ThrowingEncoder, so nested values of an unregistered type fail
         * with EncodingException.
         */
        public ThrowingEncoder fallbackEncoder = ThrowingEncoder.INSTANCE;
        public final HashMap objectEncoders = new HashMap();
        public final HashMap valueEncoders = new HashMap();

        @Override // encoderconfig.ObjectEncoderBuilder
        public final ObjectEncoderBuilder registerEncoder(Class cls, Encoder encoder) {
            this.objectEncoders.put(cls, encoder);
            // A class keeps only one kind of encoder; registering an object encoder drops any
            // value encoder for the same class.
            this.valueEncoders.remove(cls);
            return this;
        }

        public final ProtobufEncoder build() {
            return new ProtobufEncoder(new HashMap(this.objectEncoders), new HashMap(this.valueEncoders), this.fallbackEncoder);
        }
    }

    public ProtobufEncoder(Map<Class<?>, Encoder<?>> map, Map<Class<?>, ValueEncoder<?>> map2, Encoder<Object> encoder) {
        this.objectEncoders = map;
        this.valueEncoders = map2;
        this.fallbackEncoder = encoder;
    }

    public final void encode(Object obj, OutputStream outputStream) throws IOException {
        ProtobufDataEncoder protobufDataEncoder = new ProtobufDataEncoder(outputStream, this.objectEncoders, this.valueEncoders, this.fallbackEncoder);
        // A null object writes nothing. Lookup is by exact class, and the top level never uses the
        // fallback encoder.
        if (obj != null) {
            Encoder encoder = this.objectEncoders.get(obj.getClass());
            if (encoder != null) {
                encoder.encode(obj, protobufDataEncoder);
                return;
            }
            StringBuilder message = new StringBuilder("No encoder for ");
            message.append(obj.getClass());
            throw new EncodingException(message.toString());
        }
    }
}
