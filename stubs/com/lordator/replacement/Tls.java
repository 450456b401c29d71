// Part of the stand-in for the app's own server: its own TLS certificate, made once per JVM with
// the JDK's keytool, for the https requests (the presence ping) that reach it through CONNECT.
package com.lordator.replacement;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class Tls {

    /** The https hosts the app names; the certificate is issued for them. */
    static final String[] HOSTS = {"t.api.service.example", "localhost"};
    private static final char[] PASSWORD = "replacement".toCharArray();

    /** Serves the tunnelled connections and trusts only the replacement's own certificate. */
    public final SSLContext context;

    Tls() {
        try {
            File file = File.createTempFile("replacement", ".p12");
            file.delete();
            file.deleteOnExit();
            String san = "SAN=dns:" + String.join(",dns:", HOSTS);
            String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-keystore", file.getPath(), "-storetype", "PKCS12",
                    "-storepass", new String(PASSWORD), "-alias", "replacement", "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "3650", "-dname", "CN=replacement server", "-ext", san)
                    .redirectErrorStream(true).start();
            String output = new String(p.getInputStream().readAllBytes());
            if (p.waitFor() != 0) {
                throw new IllegalStateException("keytool failed: " + output);
            }
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(file)) {
                store.load(in, PASSWORD);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, PASSWORD);
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(store);
            context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets this JVM's HttpsURLConnections trust the replacement (as a test does). */
    public void trustInThisJvm() {
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }
}
