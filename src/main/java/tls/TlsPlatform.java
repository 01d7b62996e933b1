package tls;

import android.annotation.SuppressLint;
import android.net.http.X509TrustManagerExtensions;
import android.os.Build;
import android.security.NetworkSecurityPolicy;

import androidx.activity.result.c_2;

import collections.CollectionUtils;

import http.Protocol;

import ads.identifier.Intrinsics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509TrustManager;

import ssl.conscrypt.Android10CertificateChainCleaner;
import ssl.conscrypt.Android10SocketAdapter;
import ssl.conscrypt.AndroidSocketAdapter;
import ssl.conscrypt.BouncyCastleSocketAdapter;
import ssl.conscrypt.ConscryptSocketAdapter;
import ssl.conscrypt.DelegatingSocketAdapter;
import ssl.conscrypt.SocketAdapter;

/**
 * Android platform that hands TLS setup to the first available socket adapter that accepts a given
 * socket.
 */
public final class TlsPlatform extends Platform {
    public static final Companion Companion = new Companion();

    public static final boolean isSupported;
    public final ArrayList socketAdapters;

    public static final class Companion {
    }

    static {
        // True only on Android at API level 29 or higher.
        isSupported = Platform.Companion.isAndroid() && Build.VERSION.SDK_INT >= 29;
    }

    public TlsPlatform() {
        // Order sets priority: the lookups below take the first adapter whose isSupported accepts
        // the socket.
        SocketAdapter[] adapters = new SocketAdapter[4];
        // Present only on the Dalvik VM at API 29 and up; otherwise null, which listOfNotNull
        // drops.
        adapters[0] = Intrinsics.areEqual("Dalvik", System.getProperty("java.vm.name")) && Build.VERSION.SDK_INT >= 29 ? new Android10SocketAdapter() : null;
        adapters[1] = new DelegatingSocketAdapter(AndroidSocketAdapter.factory);
        adapters[2] = new DelegatingSocketAdapter(ConscryptSocketAdapter.factory);
        adapters[3] = new DelegatingSocketAdapter(BouncyCastleSocketAdapter.factory);
        List candidates = CollectionUtils.listOfNotNull(adapters);
        ArrayList arrayList = new ArrayList();
        // Availability is checked once, here; the shown code never changes the list afterwards.
        for (Object obj : candidates) {
            if (((SocketAdapter) obj).isAvailable()) {
                arrayList.add(obj);
            }
        }
        this.socketAdapters = arrayList;
    }

    @Override // tls.Platform
    public final c_2 buildCertificateChainCleaner(X509TrustManager trustManager) {
        X509TrustManagerExtensions x509TrustManagerExtensions;
        Intrinsics.checkNotNullParameter(trustManager, "trustManager");
        // X509TrustManagerExtensions throws IllegalArgumentException for trust manager types it
        // cannot handle; that case falls back to the superclass cleaner.
        try {
            x509TrustManagerExtensions = new X509TrustManagerExtensions(trustManager);
        } catch (IllegalArgumentException unused) {
            x509TrustManagerExtensions = null;
        }
        c_2 cleaner = x509TrustManagerExtensions != null ? new Android10CertificateChainCleaner(trustManager, x509TrustManagerExtensions) : null;
        return cleaner != null ? cleaner : super.buildCertificateChainCleaner(trustManager);
    }

    @Override // tls.Platform
    public final void configureTlsExtensions(SSLSocket sslSocket, String hostname, List<? extends Protocol> protocols) throws IOException, NoSuchMethodException {
        Object obj;
        Intrinsics.checkNotNullParameter(protocols, "protocols");
        // If no adapter supports the socket, neither protocols nor hostname are set and no error
        // is raised.
        Iterator it = this.socketAdapters.iterator();
        while (true) {
            if (!it.hasNext()) {
                obj = null;
                break;
            }
            obj = it.next();
            if (((SocketAdapter) obj).isSupported(sslSocket)) {
                break;
            }
        }
        SocketAdapter adapter = (SocketAdapter) obj;
        if (adapter != null) {
            adapter.configureProtocols(sslSocket, hostname, protocols);
        }
    }

    @Override // tls.Platform
    public final String getSelectedProtocol(SSLSocket sslSocket) throws NoSuchMethodException {
        Object obj;
        // Returns null when no adapter supports the socket.
        Iterator it = this.socketAdapters.iterator();
        while (true) {
            if (!it.hasNext()) {
                obj = null;
                break;
            }
            obj = it.next();
            if (((SocketAdapter) obj).isSupported(sslSocket)) {
                break;
            }
        }
        SocketAdapter adapter = (SocketAdapter) obj;
        if (adapter != null) {
            return adapter.getProtocol(sslSocket);
        }
        return null;
    }

    @Override // tls.Platform
    @SuppressLint({"NewApi"})
    public final boolean isCleartextTrafficPermitted(String hostname) {
        Intrinsics.checkNotNullParameter(hostname, "hostname");
        return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(hostname);
    }
}
