package app.protobuf;

/**
 * The protobuf settings of a field, kept in its FieldDescriptor's properties under Protobuf.class.
 */
public interface Protobuf {
}
