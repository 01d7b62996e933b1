package encoding;

/**
 * Thrown when a value cannot be encoded: no encoder for its type, or a field without its tag.
 */
public class EncodingException extends RuntimeException {

    public EncodingException(String message) {
        super(message);
    }
}
