package network;

import java.util.Map;

/**
 * Handles a network response forwarded to it: name, status, error, body and headers.
 */
public interface ResponseHandler {

    void handleResponse(String name, int status, Throwable error, byte[] body, Map headers);
}
