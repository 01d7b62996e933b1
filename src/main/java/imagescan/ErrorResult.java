/*
 * Wraps a single ErrorCode as a result object.
 */
package imagescan;

public final class ErrorResult {
    public final ErrorCode errorCode;

    public ErrorResult(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }
}
