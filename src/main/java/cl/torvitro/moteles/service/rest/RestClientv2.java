package cl.torvitro.moteles.service.rest;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cz.msebera.android.httpclient.NameValuePair;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Client of the app's backend scripts. "POST" sends the pairs as a form body, any other method
 * as a query string. The call runs on okhttp's threads and both callbacks are delivered on the
 * main looper, because the services write the main thread's Realm and their observers touch
 * views. onSuccess gets the body of every answer, whatever its status code.
 */
public class RestClientv2 {
    private static final String TAG = "RestClientv2";

    public interface HttpCallback {
        void onSuccess(int statusCode, Headers headers, String response);

        /**
         * response is never null: on a transport failure it is a stand-in built from the request,
         * with code 0 and the error text as message.
         */
        void onFailure(Response response, Throwable throwable);
    }

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .dispatcher(new Dispatcher(daemonExecutor()))
            .build();

    /**
     * Daemon threads, so a pending call does not keep the process alive.
     */
    private static ExecutorService daemonExecutor() {
        return Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, TAG);
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    /**
     * Throws IOException, before anything is sent, when url is not an http(s) URL (e.g. a base
     * URL that was never set, "null" + script).
     */
    public static void getWithUrl(String method, String url, List<? extends NameValuePair> params,
                                  final HttpCallback callback) throws IOException {
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            throw new IOException("Invalid URL: " + url);
        }
        Log.d(TAG, method + " " + url);

        Request.Builder builder = new Request.Builder();
        if ("POST".equalsIgnoreCase(method)) {
            FormBody.Builder form = new FormBody.Builder();
            for (NameValuePair pair : params) {
                form.add(pair.getName(), valueOf(pair));
            }
            builder.url(httpUrl).post(form.build());
        } else {
            HttpUrl.Builder query = httpUrl.newBuilder();
            for (NameValuePair pair : params) {
                query.addQueryParameter(pair.getName(), valueOf(pair));
            }
            builder.url(query.build());
        }

        final Handler mainHandler = new Handler(Looper.getMainLooper());
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                final Response response = new Response.Builder()
                        .request(call.request())
                        .protocol(Protocol.HTTP_1_1)
                        .code(0)
                        .message(String.valueOf(e.getMessage()))
                        .build();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(response, e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) {
                try {
                    final String body = response.body() == null ? "" : response.body().string();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(response.code(), response.headers(), body);
                        }
                    });
                } catch (final IOException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(response, e);
                        }
                    });
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * A null value (e.g. no device id) is sent as "".
     */
    private static String valueOf(NameValuePair pair) {
        return pair.getValue() == null ? "" : pair.getValue();
    }
}
