package cl.torvitro.moteles.service.rest;

import cl.torvitro.moteles.util.Constantes;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

/**
 * Synchronous client: each call blocks the calling thread until the response handler has run.
 * Relative URLs are prefixed with Constantes.getDireccion, rewritten by Constantes.backendUrl.
 */
public class RestClientGoogle {
    private static final String BASE_URL = Constantes.getDireccion;

    private static SyncHttpClient client = new SyncHttpClient(80, 443);

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        // 20 seconds, set on the shared static client.
        client.setTimeout(20000);
        client.get(getAbsoluteUrl(url), params, responseHandler);
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.setTimeout(20000);
        client.post(getAbsoluteUrl(url), params, responseHandler);
    }

    private static String getAbsoluteUrl(String relativeUrl) {
        return Constantes.backendUrl(BASE_URL) + relativeUrl;
    }

}
