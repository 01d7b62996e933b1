/*
 * Declares what a TLS socket adapter offers: a support test for a socket, a protocol string read
 * from it, an ALPN capability flag, and protocol configuration for a hostname.
 */
package ssl.conscrypt;

import java.io.IOException;
import java.util.List;

import javax.net.ssl.SSLSocket;

import okhttp3.Protocol;

public interface SocketAdapter {

    public abstract boolean isSupported(SSLSocket socket);

    public abstract String getProtocol(SSLSocket socket) throws NoSuchMethodException;

    public abstract boolean supportsAlpn();

    public abstract void configureProtocols(SSLSocket socket, String hostname, List<? extends Protocol> protocols) throws IOException, NoSuchMethodException;
}
