package app.protocol;

import java.nio.charset.Charset;

import proto.DatePickerCloseListener;
import proto.DelayedTask;
import proto.ProtoMessage;
import proto.lastResponseCode;

import message.MessageBuilder;

/**
 * Maps a DelayedTask onto a new ProtoMessage, keeping the order of its entries.
 */
public final class ProtocolMapper {

    public static final int DEFAULT_OFFSET = 0;

    static {
        Charset.forName("UTF-8");
    }

    // Copies the task's count and each of its entries into a new message.
    public static ProtoMessage toProto(DelayedTask task) {
        // Every write into builder.instance is preceded by copyOnWrite(), so a message already
        // returned by build() is never changed by later setters.
        MessageBuilder.Builder builder = ProtoMessage.newBuilder();

        int count = task.getCount();
        builder.copyOnWrite();
        ProtoMessage.setCount((ProtoMessage) builder.instance, count);
        for (DelayedTask.Entry entry : task.getEntries()) {
            MessageBuilder.Builder entryBuilder = ProtoMessage.Entry.newBuilder();

            // The key bytes are decoded as UTF-8 before they are stored as a string.
            String key = entry.getKeyBytes().toStringUtf8();
            entryBuilder.copyOnWrite();
            ProtoMessage.Entry.setKey((ProtoMessage.Entry) entryBuilder.instance, key);
            DatePickerCloseListener listener = entry.getListener();
            entryBuilder.copyOnWrite();
            ProtoMessage.Entry.setListener((ProtoMessage.Entry) entryBuilder.instance, listener);
            lastResponseCode response = entry.getResponse();
            entryBuilder.copyOnWrite();
            ProtoMessage.Entry.setResponse((ProtoMessage.Entry) entryBuilder.instance, response);
            int value = entry.getValue();
            entryBuilder.copyOnWrite();
            ProtoMessage.Entry.setValue((ProtoMessage.Entry) entryBuilder.instance, value);

            // Each entry is built before it is added, so the parent holds a finished entry.
            ProtoMessage.Entry builtEntry = (ProtoMessage.Entry) entryBuilder.build();
            builder.copyOnWrite();
            ProtoMessage.addEntry((ProtoMessage) builder.instance, builtEntry);
        }

        ProtoMessage msg = (ProtoMessage) builder.build();
        return msg;
    }
}
