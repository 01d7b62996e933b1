package device.session;

import async.AsyncResult;

public interface Session {

    String getLabel();

    /**
     * Returns an AsyncResult rather than a String, so the label result may arrive later.
     */
    AsyncResult<String> getResult();

    void reset();
}
