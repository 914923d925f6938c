/*
 * Opens and configures HttpURLConnection objects for the request code and holds the HTTPS settings
 * shared by all of them. createHttpConn applies timeouts, method and headers. For an HTTPS URL it
 * sets a hostname verifier that defers to the platform default. Only when the static certificate
 * list is non-empty does it also set a socket factory whose trust store is built from that list;
 * it then connects and returns. The remaining helpers turn asset files into X.509 certificates and
 * those certificates into a socket factory.
 */
package com.belrevex.open.fastaccess.channel.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpUtil {

    public static HttpURLConnection createHttpConn(String url, String method, int readTimeout, int connectTimeout, boolean doOutput, Map<String, String> headers) throws Exception {
        URL serverUrl = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) serverUrl.openConnection();
        conn.setReadTimeout(readTimeout);
        conn.setConnectTimeout(connectTimeout);
        conn.setRequestMethod(method);
        conn.setDoInput(true);
        // doOutput must be set before connect(); HttpTask passes true only when it has a body to
        // write.
        conn.setDoOutput(doOutput);

        LogUtil.bi("hl basic：" + (headers == null || headers.isEmpty() ? "null" : headers.toString()));
        fillProperties(conn, headers);
        if (conn instanceof HttpsURLConnection) {
            HttpsURLConnection httpsConn = (HttpsURLConnection)conn;
            httpsConn.setHostnameVerifier(verifier);
            if (x509Certificates != null && x509Certificates.size() > 0) {
                httpsConn.setSSLSocketFactory(createSSLSocketFactory(x509Certificates));
            }
        }
        // Connects before returning, so every setting above, including the HTTPS ones, must be
        // applied first; callers then write the body and read the response.
        conn.connect();
        return conn;
    }

    private static void fillProperties(HttpURLConnection conn, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return;
        }
        // Adds each entry in map iteration order; a null or empty map adds nothing.
        Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            conn.addRequestProperty(entry.getKey(), entry.getValue());
        }
    }

    //---------------https ca start------------------
    public static class CertificateTrustManager implements TrustManager, X509TrustManager {
        /**
         * Certificates whose public keys the server chain is checked against.
         */
        List<X509Certificate> x509CertificateList;

        private CertificateTrustManager(List<X509Certificate> x509CertificateList) {
            this.x509CertificateList = x509CertificateList;
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            if (x509CertificateList != null && !x509CertificateList.isEmpty()) {
                for (X509Certificate x509Certificate : chain) {
                    for (X509Certificate cert : x509CertificateList) {
                        try {
                            x509Certificate.verify(cert.getPublicKey());
                            LogUtil.v("checkServerTrusted 成功");
                        } catch (Exception e) {
                            throw new CertificateException();
                        }
                    }
                }
            }
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {

        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }

        public boolean isServerTrusted(X509Certificate[] certs) {
            return true;
        }

        public boolean isClientTrusted(X509Certificate[] certs) {
            return true;
        }
    }

    /**
     * Loads certificates from asset files by name into a new list; it does not touch the shared
     * list.
     */
    private static List<X509Certificate> addX509Certificate(Context context, String... url) {
        return convertToX509CertificateList(context, url);
    }


    /**
     * Read by createHttpConn for every HTTPS connection; while empty, the platform's default
     * socket factory stays in place.
     */
    private static List<X509Certificate> x509Certificates = new ArrayList<X509Certificate>();
    /**
     * Delegates every check to the platform default verifier.
     */
    private static HostnameVerifier verifier = new HostnameVerifier() {
        @Override
        public boolean verify(String host, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
        }
    };

    public static void createSSLSocketFactory(Context context) {
    }

    /**
     * Builds a socket factory whose trust managers come from the default TrustManagerFactory over
     * a store of just the given certificates; any failure is logged and yields null.
     */
    private static SSLSocketFactory createSSLSocketFactory(List<X509Certificate> x509Certificates) {
        try {
            // 信任keystore
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null) initialises an empty store; setCertificateEntry on an unloaded store
            // throws KeyStoreException.
            keyStore.load(null);
            for (X509Certificate x509Certificate : x509Certificates) {
                // Each certificate's hash code, as text, serves as its alias.
                keyStore.setCertificateEntry("" + x509Certificate.hashCode(), x509Certificate);
            }
            SSLContext sslContext = SSLContext.getInstance("SSL");
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());

            return sslContext.getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(e.getMessage(), e);
        } catch (KeyManagementException e) {
            LogUtil.e(e.getMessage(), e);
        } catch (CertificateException e) {
            LogUtil.e(e.getMessage(), e);
        } catch (KeyStoreException e) {
            LogUtil.e(e.getMessage(), e);
        } catch (IOException e) {
            LogUtil.e(e.getMessage(), e);
        }
        return null;
    }

    /**
     * Parses each named asset as one X.509 certificate; a missing asset or parse failure is logged
     * and skipped, so the list can be shorter than the names given.
     */
    private static List<X509Certificate> convertToX509CertificateList(Context context, String... url) {
        List<X509Certificate> result = new ArrayList<X509Certificate>();
        for (String u : url) {
            InputStream in = getInputStream(context, u);
            if (in != null) {
                try {
                    result.add((X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in));
                } catch (Exception e) {
                    LogUtil.e(e.getMessage(), e);
                }
            }
        }
        return result;
    }

    private static InputStream getInputStream(Context context, String fileName) {
        InputStream inputStream = null;
        try {
            AssetManager manager = context.getAssets();
            // A missing asset is logged and turned into a null return rather than thrown.
            inputStream = manager.open(fileName);
        } catch (Exception e) {
            LogUtil.w("ca getInputStream fail!", e);
        }
        return inputStream;
    }

    //---------------https ca end------------------
}
