package app.protobuf;

/**
 * A field's protobuf settings: its field number. Equal when the numbers are.
 */
public final class ProtobufTag implements Protobuf {
    public final int tag;

    public ProtobufTag(int tag) {
        this.tag = tag;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ProtobufTag && ((ProtobufTag) o).tag == tag;
    }

    @Override
    public int hashCode() {
        return tag;
    }

    @Override
    public String toString() {
        return "Protobuf{tag=" + tag + "}";
    }
}
