package app.protobuf;

/**
 * An enum whose protobuf value is its own number rather than its ordinal.
 */
public interface ProtocolEnum {

    int getNumber();
}
