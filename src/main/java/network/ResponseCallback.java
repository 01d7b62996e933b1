package network;

import java.util.Map;

/**
 * Receives the outcome of a network request: name, status, error, body and headers.
 */
public interface ResponseCallback {

    void onResponse(String name, int status, Throwable error, byte[] body, Map headers);
}
