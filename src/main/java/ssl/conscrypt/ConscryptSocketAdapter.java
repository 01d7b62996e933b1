/*
 * Lets OkHttp's AndroidSocketAdapter serve as this package's SocketAdapter for one SSLSocket
 * class. Each method forwards to that single wrapped adapter, which matches sockets against the
 * class, sets their TLS extensions and reads back the negotiated protocol.
 */
package ssl.conscrypt;

import java.util.List;

import javax.net.ssl.SSLSocket;

import okhttp3.Protocol;
import okhttp3.internal.platform.android.AndroidSocketAdapter;

/**
 * Adapter for sockets of a Conscrypt OpenSSLSocketImpl class: OkHttp's AndroidSocketAdapter for
 * that class, behind this package's SocketAdapter.
 */
public final class ConscryptSocketAdapter implements SocketAdapter {
    public final AndroidSocketAdapter adapter;

    public ConscryptSocketAdapter(Class<? super SSLSocket> sslSocketClass) {
        this.adapter = new AndroidSocketAdapter(sslSocketClass);
    }

    @Override
    public boolean isSupported(SSLSocket socket) {
        return adapter.matchesSocket(socket);
    }

    @Override
    public String getProtocol(SSLSocket socket) {
        return adapter.getSelectedProtocol(socket);
    }

    @Override
    public boolean supportsAlpn() {
        // Decided by the wrapped adapter as a whole, with no socket to look at.
        return adapter.isSupported();
    }

    @Override
    public void configureProtocols(SSLSocket socket, String hostname, List<? extends Protocol> protocols) {
        // The hostname and protocol list go through unchanged, and the wrapped adapter decides
        // what to set on the socket.
        adapter.configureTlsExtensions(socket, hostname, protocols);
    }
}
