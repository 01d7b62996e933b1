package ads.identifier;

import android.os.RemoteException;

/**
 * The advertising-id service's calls, as AdvertisingIdProxy makes them over the binder.
 */
public interface AdvertisingIdService {

    String getId() throws RemoteException;

    boolean isLimitAdTrackingEnabled() throws RemoteException;
}
