/*
 * Client-side binder proxy that asks a remote advertising-ID service for the ID string and for the
 * limit-ad-tracking flag. Each call writes the interface descriptor, sends it through
 * RemoteProxy.transact, reads one reply value and then recycles the reply parcel.
 */
package ads.identifier;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdvertisingIdProxy extends RemoteProxy implements AdvertisingIdService {

    public AdvertisingIdProxy(IBinder remote) {
        super(remote);
    }

    @Override
    public final String getId() throws RemoteException {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        Parcel result = transact(1, data);
        String id = result.readString();
        result.recycle();
        return id;
    }

    @Override
    public final boolean isLimitAdTrackingEnabled() throws RemoteException {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        int marker = IdInfoHolder.MARKER;
        data.writeInt(1);
        Parcel result = transact(2, data);
        // Any non-zero reply int counts as true, and zero counts as false.
        boolean enabled = result.readInt() != 0;
        result.recycle();
        return enabled;
    }
}
