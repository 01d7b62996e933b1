/*
 * Recognizes sockets whose class lives under packagePrefix and wraps them in a
 * ConscryptSocketAdapter built from an OpenSSLSocketImpl class in their hierarchy.
 */
package ssl.conscrypt;

import javax.net.ssl.SSLSocket;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ConscryptAdapter implements DelegatingSocketAdapter.AdapterFactory {
    public final String packagePrefix = "com.google.android.gms.org.conscrypt";

    @Override
    public final boolean isSupported(SSLSocket socket) {
        String socketClassName = socket.getClass().getName();
        String pkgPrefix = this.packagePrefix;
        // The appended dot limits matches to that package and its subpackages, so a package name
        // that merely starts with the same text does not match; case is not ignored.
        boolean res = StringsKt.startsWith(socketClassName, pkgPrefix + ".", false);
        return res;
    }

    @Override
    public final SocketAdapter createAdapter(SSLSocket socket) throws NoSuchMethodException {
        Class socketClazz = socket.getClass();
        Class classRef = socketClazz;
        // Starts at the socket's own class and climbs toward Object, matching by simple name only;
        // Object's null superclass ends the loop and leads to the AssertionError.
        while (true) {
            String name = "OpenSSLSocketImpl";
            if (Intrinsics.areEqual(classRef.getSimpleName(), name)) {
                ConscryptSocketAdapter res = new ConscryptSocketAdapter(classRef);
                SocketAdapter adapter = res;
                return adapter;
            }
            classRef = classRef.getSuperclass();
            if (classRef == null) break;
        }
        throw new AssertionError("No OpenSSLSocketImpl superclass of socket of type " + socketClazz);
    }
}
