/*
 * Base binder proxy that holds the remote IBinder and runs one synchronous transaction per call,
 * rethrowing an exception the remote side wrote into the reply.
 */
package ads.identifier;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteProxy implements IInterface {

    public final IBinder remote;

    public RemoteProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public final IBinder asBinder() {
        return remote;
    }

    /**
     * The request parcel is recycled in every case, so callers must not touch it afterwards. On
     * success the caller owns the returned reply and must recycle it.
     */
    public final Parcel transact(int code, Parcel data) throws RemoteException {
        Parcel result = Parcel.obtain();
        try {
            remote.transact(code, data, result, 0);
            result.readException();
        } catch (RuntimeException e) {
            result.recycle();
            throw e;
        } finally {
            data.recycle();
        }
        return result;
    }
}
