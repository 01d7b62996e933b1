package device.session;

import kotlinx.coroutines.Deferred;

public interface Session {

    String getLabel();

    /**
     * Returns a Deferred rather than a String, so the label result may arrive later.
     */
    Deferred<String> getResult();

    void reset();
}
