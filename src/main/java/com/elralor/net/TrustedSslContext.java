/*
 * Builds, once per process, a TLS SSLContext whose trust managers accept only the X.509
 * certificates read from the listed asset files. The constructor loads each asset into an empty
 * in-memory KeyStore under the aliases ca0, ca1 and so on. It then passes that store to a
 * TrustManagerFactory using the default algorithm and initialises the context with no key managers
 * and the default random source. Any I/O or certificate error propagates out of getInstance and
 * leaves instance null, so a later call tries again.
 */
package com.elralor.net;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class TrustedSslContext {
    private static TrustedSslContext instance;

    private SSLContext sslContext;

    private TrustedSslContext(Context context) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        sslContext = SSLContext.getInstance("TLS");

        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with a null stream and null password creates an empty store, which must be done
        // before any entry can be set.
        keyStore.load(null, null);

        String[] paths = new String[]{
                "o2o.sk2pay.com.cer"
        };


        for (int i = 0; i < paths.length; ++i) {
            String path = paths[i];
            InputStream caInput = new BufferedInputStream(context.getAssets().open(path));
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
            } finally {
                caInput.close();
            }
            keyStore.setCertificateEntry("ca" + i, ca);
        }

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        sslContext.init(null, tmf.getTrustManagers(), null);
    }

    public static synchronized TrustedSslContext getInstance(Context context) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        if (instance == null) {
            instance = new TrustedSslContext(context);
        }
        return instance;
    }

    public SSLContext getSslContext() {
        return sslContext;
    }
}
