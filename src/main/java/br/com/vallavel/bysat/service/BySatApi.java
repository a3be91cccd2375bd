/*
 * Sends every HTTP GET and POST through one shared asynchronous client. The client is set up once
 * when the class loads, with a user agent, a long timeout and any system proxy. Callers give a
 * relative page name, parameters and a handler. The name is appended to a base address, the call
 * is logged and then sent, and cancelCalls stops all pending calls.
 */
package br.com.vallavel.bysat.service;

import android.net.Proxy;
import android.os.Build;
import android.util.Log;

import br.com.vallavel.bysat.BySatApp;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.commons.lang3.StringUtils;

public class BySatApi {

    private static final String USER_AGENT = "Tracker app (Android %s)";
    private static final String BASE_URL = "https://service.example/bylog/index_ajax.php?page=";
    private static AsyncHttpClient client = new AsyncHttpClient();

    static {
        client.setUserAgent(getParsedUserAgent());
        // The timeout is in milliseconds, so 120000 allows two minutes.
        client.setTimeout(120000);
        String proxyHost = Proxy.getDefaultHost();
        int proxyPort = Proxy.getDefaultPort();
        // The proxy is used only when a non-blank host and a positive port are both set.
        if (!StringUtils.isBlank(proxyHost) && proxyPort > 0) {
            client.setProxy(proxyHost, proxyPort);
        }
    }

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        final String absUrl = getAbsoluteUrl(url);

        // params must not be null, because it is logged before the request is sent.
        Log.i("BySatApi", params.toString());
        Log.i("BySatApi", absUrl);

        // The application instance is passed as the context the library ties the request to.
        client.get(BySatApp.getInstance(), absUrl, params, responseHandler);
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        final String absUrl = getAbsoluteUrl(url);

        Log.i("BySatApi", params.toString());
        Log.i("BySatApi", absUrl);

        client.post(BySatApp.getInstance(), absUrl, params, responseHandler);
    }

    private static String getAbsoluteUrl(String relativeUrl) {
        // This is plain concatenation: a set bysat.url system property replaces the base, and a
        // name such as LOGIN becomes the value of the page query parameter.
        return System.getProperty("bysat.url", BASE_URL) + relativeUrl;
    }

    private static String getParsedUserAgent() {
        return String.format(USER_AGENT, Build.VERSION.RELEASE);
    }

    public static void cancelCalls() {
        // Passing true also interrupts requests that are already running.
        client.cancelAllRequests(true);
    }
}
