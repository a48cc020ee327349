/*
 * Android Application subclass that stores itself in a static field during onCreate, installs the
 * certificate-based default socket factory and lends one lazily built Volley queue to the app.
 * Requests go through addToRequestQueue, which tags them and sets their timeout before queuing.
 * getInstance returns null until onCreate has run, so neither the socket factory nor the queue can
 * be set up earlier.
 */
package com.elralor.net;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class SKAppController extends Application {

    private static SKAppController instance;

    private RequestQueue requestQueue;

    public static synchronized SKAppController getInstance() {
        return instance;
    }

    // Makes HttpsURLConnection trust only the certificate bundled in the assets
    @SuppressLint("TrulyRandom")
    public static void installTrustedSocketFactory() {
        try {
            SSLContext sslContext = TrustedSslContext.getInstance(SKAppController.getInstance()).getSslContext();
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        } catch (Exception e) {
            // Ignore
        }
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag("SKAppController");
        // Arguments are a 60000 ms timeout, 0 retries and a backoff multiplier of 1.0, so each
        // request gets exactly one attempt of up to 60 seconds.
        req.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, 1.0F));
        getRequestQueue().add(req);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Must come after the instance assignment, because installTrustedSocketFactory reads
        // getInstance() to open the bundled asset.
        installTrustedSocketFactory();
    }

}
