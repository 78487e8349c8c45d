package de.ralsalia.android.common.http;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Creates a standard <b>TLS</b> <code>SSLContext</code> for android with a loaded certificate.
 *
 */
public class SslContextFactory {

    /**
     * Create an <code>SSLContext</code> that uses our trusted certificate.
     *
     * @param cert The certificate to use, e.g. read from a raw resource.
     * @return An <code>SSLContext</code> that uses one particular certificate. If you use HTTPS with the response you
     * only want to trust valid certificates.
     */
    public SSLContext getTrustedContext(InputStream cert) {
        try {
            // Load CA from an InputStream
            // (could be from a resource or ByteArrayInputStream or ...)
            final CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // The caller's stream is closed here in every case, even when parsing fails.
            InputStream caInput = new BufferedInputStream(cert);
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
            } finally {
                caInput.close();
            }

            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with null creates an empty store, so the one certificate below is its only
            // entry.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            // Create an SSLContext that uses our TrustManager
            SSLContext context = SSLContext.getInstance("TLS");
            // The resulting context trusts only certificates chaining to this one, not the
            // platform's default authorities.
            context.init(null, tmf.getTrustManagers(), null);
            return context;
        } catch (Exception e) {
            // Every checked or runtime failure, from parsing to init, surfaces as this unchecked
            // type with the original as cause.
            throw new SslSecurityException(e);
        }
    }
}
