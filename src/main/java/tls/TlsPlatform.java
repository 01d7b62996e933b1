/*
 * OkHttp platform for Android that hands TLS socket work to the first matching socket adapter. The
 * constructor gathers candidate adapters and keeps those that report support: an Android 10
 * adapter only on Dalvik at API 29 and up, plus deferred Play-provider, Conscrypt and BouncyCastle
 * adapters. configureTlsExtensions and getSelectedProtocol each use the first kept adapter that
 * matches the socket. Certificate chain cleaning prefers X509TrustManagerExtensions, and cleartext
 * checks go to NetworkSecurityPolicy.
 */
package tls;

import android.annotation.SuppressLint;
import android.net.http.X509TrustManagerExtensions;
import android.os.Build;
import android.security.NetworkSecurityPolicy;

import okhttp3.internal.tls.CertificateChainCleaner;

import kotlin.collections.CollectionsKt;

import okhttp3.Protocol;
import okhttp3.internal.platform.Platform;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509TrustManager;

import okhttp3.internal.platform.android.AndroidCertificateChainCleaner;
import okhttp3.internal.platform.android.Android10SocketAdapter;
import okhttp3.internal.platform.android.AndroidSocketAdapter;
import okhttp3.internal.platform.android.BouncyCastleSocketAdapter;
import okhttp3.internal.platform.android.ConscryptSocketAdapter;
import okhttp3.internal.platform.android.DeferredSocketAdapter;
import okhttp3.internal.platform.android.SocketAdapter;

public final class TlsPlatform extends Platform {
    public static final Companion Companion = new Companion();

    /**
     * True only when OkHttp detects Android and the SDK level is at least 29. It is computed once
     * at class load.
     */
    public static final boolean isSupported;
    /**
     * Holds the supported adapters in a fixed order (Android 10, Play provider, Conscrypt,
     * BouncyCastle). That order decides which adapter wins when several match a socket.
     */
    public final ArrayList socketAdapters;

    public static final class Companion {
    }

    static {
        isSupported = Platform.Companion.isAndroid() && Build.VERSION.SDK_INT >= 29;
    }

    public TlsPlatform() {
        SocketAdapter[] adapters = new SocketAdapter[4];
        // This slot is null unless the VM is Dalvik at API 29 or later. listOfNotNull then drops
        // it, leaving three candidates.
        adapters[0] = Intrinsics.areEqual("Dalvik", System.getProperty("java.vm.name")) && Build.VERSION.SDK_INT >= 29 ? new Android10SocketAdapter() : null;
        // These three adapters are built from factories rather than as concrete adapters.
        adapters[1] = new DeferredSocketAdapter(AndroidSocketAdapter.Companion.getPlayProviderFactory());
        adapters[2] = new DeferredSocketAdapter(ConscryptSocketAdapter.Companion.getFactory());
        adapters[3] = new DeferredSocketAdapter(BouncyCastleSocketAdapter.Companion.getFactory());
        List candidates = CollectionsKt.listOfNotNull(adapters);
        ArrayList arrayList = new ArrayList();
        // Unsupported adapters are filtered out once here, so later lookups scan only supported
        // ones.
        for (Object obj : candidates) {
            if (((SocketAdapter) obj).isSupported()) {
                arrayList.add(obj);
            }
        }
        this.socketAdapters = arrayList;
    }

    /**
     * The X509TrustManagerExtensions constructor throws IllegalArgumentException for a trust
     * manager it rejects. In that case the base Platform cleaner is used instead.
     */
    @Override // okhttp3.internal.platform.Platform
    public final CertificateChainCleaner buildCertificateChainCleaner(X509TrustManager trustManager) {
        X509TrustManagerExtensions x509TrustManagerExtensions;
        Intrinsics.checkNotNullParameter(trustManager, "trustManager");
        try {
            x509TrustManagerExtensions = new X509TrustManagerExtensions(trustManager);
        } catch (IllegalArgumentException unused) {
            x509TrustManagerExtensions = null;
        }
        CertificateChainCleaner cleaner = x509TrustManagerExtensions != null ? new AndroidCertificateChainCleaner(trustManager, x509TrustManagerExtensions) : null;
        return cleaner != null ? cleaner : super.buildCertificateChainCleaner(trustManager);
    }

    /**
     * The first adapter whose matchesSocket returns true configures the socket. If none matches,
     * the socket is left unconfigured and no error is raised.
     */
    @Override // okhttp3.internal.platform.Platform
    public final void configureTlsExtensions(SSLSocket sslSocket, String hostname, List<Protocol> protocols) {
        Object obj;
        Intrinsics.checkNotNullParameter(protocols, "protocols");
        Iterator it = this.socketAdapters.iterator();
        while (true) {
            if (!it.hasNext()) {
                obj = null;
                break;
            }
            obj = it.next();
            if (((SocketAdapter) obj).matchesSocket(sslSocket)) {
                break;
            }
        }
        SocketAdapter adapter = (SocketAdapter) obj;
        if (adapter != null) {
            adapter.configureTlsExtensions(sslSocket, hostname, protocols);
        }
    }

    /**
     * Returns the negotiated protocol from the first matching adapter, or null when no adapter
     * matches.
     */
    @Override // okhttp3.internal.platform.Platform
    public final String getSelectedProtocol(SSLSocket sslSocket) {
        Object obj;
        Iterator it = this.socketAdapters.iterator();
        while (true) {
            if (!it.hasNext()) {
                obj = null;
                break;
            }
            obj = it.next();
            if (((SocketAdapter) obj).matchesSocket(sslSocket)) {
                break;
            }
        }
        SocketAdapter adapter = (SocketAdapter) obj;
        if (adapter != null) {
            return adapter.getSelectedProtocol(sslSocket);
        }
        return null;
    }

    /**
     * Asks the platform network security policy whether cleartext traffic to this host is allowed.
     * A null hostname fails the Kotlin null check first.
     */
    @Override // okhttp3.internal.platform.Platform
    @SuppressLint({"NewApi"})
    public final boolean isCleartextTrafficPermitted(String hostname) {
        Intrinsics.checkNotNullParameter(hostname, "hostname");
        return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(hostname);
    }
}
