/*
 * Sends GET requests through one static synchronous client, which blocks the caller until the
 * handler has run.
 */
package cl.torvitro.moteles.service.rest;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

public class RestClientLoop4 {

    private static SyncHttpClient client = new SyncHttpClient(false,80,443);

    public static void getWithUrl(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        // The 20 000 ms timeout is applied again on every call.
        client.setTimeout(20 * 1000);
        client.get(url, params, responseHandler);
    }

}
