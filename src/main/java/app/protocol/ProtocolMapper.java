/*
 * Builds a KeysetInfo from a Keyset. It carries over the primary key id and, for each key in list
 * order, its type URL, status, output prefix type and key id, and copies no other key data.
 */
package app.protocol;

import java.nio.charset.Charset;

import com.google.crypto.tink.proto.KeyStatusType;
import com.google.crypto.tink.proto.Keyset;
import com.google.crypto.tink.proto.KeysetInfo;
import com.google.crypto.tink.proto.OutputPrefixType;

/**
 * Maps a Keyset onto a new KeysetInfo, keeping the order of its keys.
 */
public final class ProtocolMapper {

    public static final int DEFAULT_OFFSET = 0;

    static {
        Charset.forName("UTF-8");
    }

    // Copies the task's count and each of its entries into a new message.
    public static KeysetInfo toProto(Keyset task) {
        KeysetInfo.Builder builder = KeysetInfo.newBuilder();

        // count holds the keyset's primary key id, copied unchanged.
        int count = task.getPrimaryKeyId();
        builder.setPrimaryKeyId(count);
        for (Keyset.Key entry : task.getKeyList()) {
            KeysetInfo.KeyInfo.Builder entryBuilder = KeysetInfo.KeyInfo.newBuilder();

            // The type URL is decoded as UTF-8 from its byte form; the rest of the key data is not
            // carried over.
            String key = entry.getKeyData().getTypeUrlBytes().toStringUtf8();
            entryBuilder.setTypeUrl(key);
            KeyStatusType listener = entry.getStatus();
            entryBuilder.setStatus(listener);
            OutputPrefixType response = entry.getOutputPrefixType();
            entryBuilder.setOutputPrefixType(response);
            int value = entry.getKeyId();
            entryBuilder.setKeyId(value);

            KeysetInfo.KeyInfo builtEntry = entryBuilder.build();
            builder.addKeyInfo(builtEntry);
        }

        KeysetInfo msg = builder.build();
        return msg;
    }
}
