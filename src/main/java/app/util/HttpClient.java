/*
 * Wraps one shared OkHttp client behind a lazily created singleton and offers GET, ranged GET,
 * form POST and JSON POST helpers. Each helper builds a Request and passes it either to execute,
 * which blocks the calling thread and returns the Response, or to enqueueRequest, which runs the
 * call on the dispatcher's threads and reports to the Callback. Every request shares the one
 * connection pool, dispatcher and 15-second timeouts set in the constructor.
 */
package app.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http2.Header;

public class HttpClient {
    /**
     * Set once by getInstance and then reused for the life of the process.
     */
    private static HttpClient instance;
    private static final long CONNECT_TIMEOUT_SECONDS = 15;
    private static final long WRITE_TIMEOUT_SECONDS = 15;
    private static final long READ_TIMEOUT_SECONDS = 15;
    private final OkHttpClient client;

    /**
     * Position 100 and fileLength 1000 send the header "RANGE: bytes=100-1000"; HTTP header names
     * ignore case, so this acts as a Range header.
     */
    public void enqueueRange(String url, long position, long fileLength, Callback callback) {
        enqueueRequest(new Request.Builder().header("RANGE", "bytes=" + position + "-" + fileLength).url(url).build(), callback);
    }

    /**
     * Request.Builder defaults to GET, so this sends the same request as enqueueGet.
     */
    public void enqueue(String url, Callback callback) {
        enqueueRequest(new Request.Builder().url(url).build(), callback);
    }

    public Response executeRange(String url, long position, long fileLength) throws IOException {
        return execute(new Request.Builder().header("RANGE", "bytes=" + position + "-" + fileLength).url(url).build());
    }

    public void enqueueGet(String url, Callback callback) {
        enqueueRequest(new Request.Builder().url(url).get().build(), callback);
    }

    public Response executeGet(String url) throws IOException {
        return execute(new Request.Builder().url(url).get().build());
    }

    /**
     * Each map entry becomes one url-encoded form field in the map's iteration order; an empty map
     * posts an empty form body.
     */
    public Response executePost(String url, Map<String, String> params) throws IOException {
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry: params.entrySet()) {
           builder.add(entry.getKey(), entry.getValue());
        }
        return execute(new Request.Builder().url(url).post(builder.build()).build());
    }

    public void enqueuePost(String url, Map<String, String> params, Callback callback) {
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry: params.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        enqueueRequest(new Request.Builder().url(url).post(builder.build()).build(), callback);
    }

    public Response executeJsonPost(String url, String jsonString, Header... headers) throws IOException {
        // The media type has no charset, so OkHttp encodes the string as UTF-8 and adds
        // charset=utf-8 to the content type.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonString);
        Request.Builder builder = new Request.Builder().url(url).post(body);

        for (Header header : headers) {
            // Names are decoded as ASCII and values as UTF-8; addHeader keeps earlier headers of
            // the same name instead of replacing them.
            builder.addHeader(header.name.string(StandardCharsets.US_ASCII), header.value.string(StandardCharsets.UTF_8));
        }
        return execute(builder.build());
    }

    public void enqueueJsonPost(String url, String jsonString, Callback callback, Header... headers) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonString);
        Request.Builder builder = new Request.Builder().url(url).post(body);

        for (Header header : headers) {
            builder.addHeader(header.name.string(StandardCharsets.US_ASCII), header.value.string(StandardCharsets.UTF_8));
        }
        enqueueRequest(builder.build(), callback);
    }

    private void enqueueRequest(Request request, Callback callback) {
        client.newCall(request).enqueue(callback);
    }

    /**
     * The caller owns the returned Response and must close it, or its connection is not returned
     * to the pool.
     */
    public Response execute(Request request) throws IOException {
        return client.newCall(request).execute();
    }

    private HttpClient() {
        Dispatcher dispatcher = new Dispatcher();
        // Raises OkHttp's per-host limit so up to 24 calls to one host run at once; further calls
        // wait in the dispatcher queue.
        dispatcher.setMaxRequestsPerHost(24);
        client = new OkHttpClient.Builder().dispatcher(dispatcher)
                .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS).build();
    }

    public static HttpClient getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops a second
        // thread that waited on the lock from building another client.
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }
}
