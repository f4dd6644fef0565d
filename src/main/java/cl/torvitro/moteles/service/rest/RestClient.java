/*
 * Sends GET requests through one static asynchronous client set for HTTP port 80 and HTTPS port
 * 443. Each call logs the URL and sets a 90-second timeout before sending.
 */
package cl.torvitro.moteles.service.rest;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class RestClient {
    private static AsyncHttpClient client = new AsyncHttpClient(80, 443);
    private static String TAG = "RestClient";

    public static void getWithUrl(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        Log.d(TAG, url);

        client.setTimeout(90000);

        client.get(url, params, responseHandler);
    }
}
