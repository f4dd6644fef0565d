/*
 * Sends GET requests through one static synchronous client, so each call blocks the calling thread
 * until the handler has run. Each call first sets a 20-second timeout.
 */
package cl.torvitro.moteles.service.rest;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;

public class RestClientLoop {
    private static SyncHttpClient client = new SyncHttpClient(80, 443);

    public static void getWithUrl(String url, RequestParams params, ResponseHandlerInterface responseHandler) {

        client.setTimeout(20000);
        client.get(url, params, responseHandler);
    }
}
