/*
 * Wraps an AdapterFactory and creates the real SocketAdapter lazily, on the first protocol call
 * for a socket the factory supports. The created delegate is cached and reused for every later
 * socket. Until one exists, getProtocol returns null and configureProtocols does nothing.
 */
package ssl.conscrypt;

import java.io.IOException;
import java.util.List;

import javax.net.ssl.SSLSocket;

import kotlin.jvm.internal.Intrinsics;
import okhttp3.Protocol;

public final class DelegatingSocketAdapter implements SocketAdapter {
    public SocketAdapter delegate;
    public final AdapterFactory socketAdapterFactory;

    public DelegatingSocketAdapter(AdapterFactory socketAdapterFactory) {
        super();
        Intrinsics.checkNotNullParameter(socketAdapterFactory, "socketAdapterFactory");
        this.socketAdapterFactory = socketAdapterFactory;
    }

    @Override
    public final boolean isSupported(SSLSocket sslSocket) {
        return this.socketAdapterFactory.isSupported(sslSocket);
    }

    @Override
    public final String getProtocol(SSLSocket sslSocket) throws NoSuchMethodException {
        SocketAdapter delegate =  this.getDelegate(sslSocket);
        if (delegate != null) return delegate.getProtocol(sslSocket);
        return null;
    }

    @Override
    public final boolean supportsAlpn() {
        // Returns true whether or not a delegate exists.
        return true;
    }

    @Override
    public final void configureProtocols(SSLSocket sslSocket, String hostname, List<? extends Protocol> protocols) throws IOException, NoSuchMethodException {
        Intrinsics.checkNotNullParameter(protocols, "protocols");
        SocketAdapter delegate = this.getDelegate(sslSocket);
        if (delegate != null) delegate.configureProtocols(sslSocket, hostname, protocols);
    }

    /**
     * Synchronized so that concurrent first calls create at most one delegate. Once it is set, it
     * is returned without asking the factory again, even for sockets the factory would reject.
     */
    public final synchronized SocketAdapter getDelegate(SSLSocket socket) throws NoSuchMethodException {
        SocketAdapter delegate = this.delegate;
        if (delegate == null && this.socketAdapterFactory.isSupported(socket)) {
            this.delegate = this.socketAdapterFactory.createAdapter(socket);
        }
        return this.delegate;
    }

    public interface AdapterFactory {

        public abstract boolean isSupported(SSLSocket socket);

        /**
         * In getDelegate this is called only after isSupported returned true for the same socket.
         */
        public abstract SocketAdapter createAdapter(SSLSocket socket) throws NoSuchMethodException;
    }
}
