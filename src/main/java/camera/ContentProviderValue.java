/*
 * Plays several roles chosen by constructor, sharing two Object fields that each method casts to
 * what it needs. With a j4_2 and a String key, a() reads one value, first from a class-wide cache
 * in a4_2 and then from a content query. The no-arg constructor turns source into a map from
 * action strings to handlers, with a b0_2 fallback that resolveRequest uses. Calling a method that
 * does not match the constructor used throws ClassCastException.
 */
package camera;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import w3.a0_2;
import w3.a4_2;
import w3.b0_2;
import w3.c0_2;
import w3.h4_2;
import w3.j4_2;
import w3.p_2;
import w3.u_2;
import w3.v_2;
import w3.w_2;
import w3.x_2;
import w3.y3_2;
import w3.z3_2;

public final class ContentProviderValue implements a0_2, h4_2 {
    public final Object source;
    public final Object key;

    public ContentProviderValue(Object source, String key) {
        this.source = source;
        this.key = key;
    }

    @Override
    public final Object a() {
        Context context = ((j4_2) source).a;
        String str = (String) key;

        // Resolve key to actual value
        ContentResolver resolver = context.getContentResolver();
        Uri baseUri = a4_2.a;
        Object queryObj;
        // Every a4_2 cache field is read and written under the a4_2 class lock, but the provider
        // query below runs outside it.
        synchronized (a4_2.class) {
            // The first call creates the cache and registers a y3_2 observer on a4_2.a with
            // descendants included. Later calls clear all five maps and renew j only when d was
            // true, and getAndSet resets d to false.
            if (a4_2.e == null) {
                a4_2.d.set(false);
                a4_2.e = new HashMap<>();
                a4_2.j = new Object();
                resolver.registerContentObserver(a4_2.a, true, new y3_2());
            } else if (a4_2.d.getAndSet(false)) {
                a4_2.e.clear();
                a4_2.f.clear();
                a4_2.g.clear();
                a4_2.h.clear();
                a4_2.i.clear();
                a4_2.j = new Object();
            }

            // j works as a generation token: it is captured here and compared before each store,
            // so a value queried across a reset is returned but not cached.
            queryObj = a4_2.j;
            // Keys cached as null also hit here, so a key with no row is not queried again until
            // the next reset.
            if (a4_2.e.containsKey(str)) {
                String val = (String) a4_2.e.get(str);
                return val;
            }

            int length = a4_2.k.length;
        }

        String[] queryParams = {str};
        // The key is the only selection argument, with null projection, selection and sort order;
        // the value comes from column 1 of the first row.
        Cursor cursor = resolver.query(baseUri, null, null, queryParams, null);

        if (cursor != null) {
            String result = null;

            try {
                if (cursor.moveToFirst()) {
                    String value = cursor.getString(1);
                    if (value != null && value.equals(null)) {
                        value = null;
                    }

                    synchronized (a4_2.class) {
                        if (queryObj == a4_2.j) {
                            a4_2.e.put(str, value);
                        }
                    }

                    result = value;
                } else {
                    synchronized (a4_2.class) {
                        if (queryObj == a4_2.j) {
                            a4_2.e.put(str, null);
                        }
                    }
                }
            } finally {
                // The cursor is closed on every path once obtained; a null cursor returns null and
                // caches nothing.
                cursor.close();
            }

            return result;
        }
        return null;
    }

    public w3.o_2 resolveRequest(s0.a_2 request, w3.o_2 param) {
        // z3_2.c(request) runs for every param; only a p_2 is dispatched, and anything else is
        // returned unchanged.
        z3_2.c(request);
        if (param instanceof p_2) {
            p_2 message = (p_2) param;
            ArrayList payload = message.s;
            String action = message.r;

            v_2 responder;
            // The action r selects a registered handler; an unknown action falls back to the b0_2
            // held in key.
            if (((Map) this.source).containsKey(action)) {
                responder = (v_2) ((Map) this.source).get(action);
            } else {
                responder = (b0_2) this.key;
            }

            return responder.a(action, request, payload);
        }

        return param;
    }

    public void registerHandler(v_2 handler) {
        ArrayList<c0_2> filters = (ArrayList<c0_2>) handler.a;
        Iterator<c0_2> it = filters.iterator();
        while (it.hasNext()) {
            // Each filter registers the same handler under the decimal string of its r, so r 12
            // maps key "12". One handler can hold several keys, and a repeated number replaces the
            // earlier handler.
            c0_2 filter = it.next();
            String name = Integer.valueOf(filter.r).toString();
            Map<String, Object> map = (Map<String, Object>) this.source;
            map.put(name, handler);
        }
    }

    public ContentProviderValue() {
        source = new HashMap<>();
        key = new b0_2();
        // Order matters here: when two handlers share a filter number, the one registered later in
        // this list wins.
        registerHandler(new u_2(0));
        registerHandler(new w_2(0));
        registerHandler(new x_2(0));
        registerHandler(new x_2(1));
        registerHandler(new x_2(2));
        registerHandler(new u_2(1));
        registerHandler(new w_2(1));
    }

    public ContentProviderValue(IBinder binder) throws RemoteException {
        String interfaceDescriptor = binder.getInterfaceDescriptor();
        // Only two descriptors are accepted: the plain messenger fills source and the compat one
        // fills key. Any other descriptor, including null, throws RemoteException.
        if ("android.os.IMessenger".equals(interfaceDescriptor)) {
            source = new Messenger(binder);
            key = null;
            return;
        }
        if ("com.google.android.gms.iid.IMessengerCompat".equals(interfaceDescriptor)) {
            key = new f3.h_2(binder);
            source = null;
            return;
        }
        String descriptor = String.valueOf(interfaceDescriptor);
        if (descriptor.length() != 0) {
            "Invalid interface descriptor: ".concat(descriptor);
        }
        throw new RemoteException();
    }

    @Override
    public final s0.a_2 c(w3.o_2 value) {
        s0.a_2 scope = ((s0.a_2) source).b();
        scope.f((String) key, value);
        return scope;
    }
}
