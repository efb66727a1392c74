/*
 * Sends HTTP requests with OkHttp and hands the parsed answer to a callback on the main thread.
 * Every doHttpReqeust overload and DownLoadFile2String funnel into request. request rewrites the
 * URL through serverUrl, encodes params, adds the optional headers and enqueues the call. Every
 * call shares one static client and one Gson instance. Answers are parsed with Gson into the given
 * class, except SubtitleInfo, which is parsed as SRT text; each request reaches its callback
 * exactly once through post.
 */
package com.obnovex.cloudplayer.corelibrary.http;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.obnovex.cloudplayer.corelibrary.srt.SubtitleInfo;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asynchronous HTTP requests whose JSON answer is parsed with Gson into the given class.
 * Callbacks run on the main thread.
 */
public class HttpUtils {

    /**
     * One client for all requests, so OkHttp pools connections and threads across calls.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static final Gson gson = new Gson();

    /**
     * No version, companyId or language, so those headers are left off.
     */
    public static <T> void doHttpReqeust(String method, String url, Map params, Class<T> clazz, ObjectCallback<T> callback) {
        request(method, url, params, null, null, null, clazz, callback);
    }

    public static <T> void doHttpReqeust(String method, String url, Map params, String version, Class<T> clazz, ObjectCallback<T> callback) {
        request(method, url, params, version, null, null, clazz, callback);
    }

    public static <T> void doHttpReqeust(String method, String url, Map params, String version, String companyId, Class<T> clazz, ObjectCallback<T> callback) {
        request(method, url, params, version, companyId, null, clazz, callback);
    }

    public static <T> void doHttpReqeust(String method, String url, Map params, String version, String companyId, String language, Class<T> clazz, ObjectCallback<T> callback) {
        request(method, url, params, version, companyId, language, clazz, callback);
    }

    /**
     * Downloads a subtitle file and parses it as SRT.
     */
    public static void DownLoadFile2String(String url, ObjectCallback<SubtitleInfo> callback) {
        // GET with no params or headers; passing SubtitleInfo.class makes request parse the body
        // as SRT.
        request("GET", url, null, null, null, null, SubtitleInfo.class, callback);
    }

    /**
     * With the system property cloudplayer.server set, points the URL at that base, keeping its
     * path and query. Every server URL of the app goes through here.
     */
    public static String serverUrl(String url) {
        // Read on each call, so setting the property later redirects later requests.
        String server = System.getProperty("cloudplayer.server");
        HttpUrl httpUrl = HttpUrl.parse(url);
        // An unparsable url is returned unchanged, and the HttpUrl.get in request then reports it
        // as a failure.
        if (server == null || server.isEmpty() || httpUrl == null) {
            return url;
        }
        // Throws IllegalArgumentException if the property is not a valid http or https URL;
        // request catches that and reports a failure.
        HttpUrl base = HttpUrl.get(server);
        // Only scheme, host and port come from the base; a path on the base is ignored.
        return httpUrl.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build().toString();
    }

    /**
     * POST sends params as a form, GET adds them to the query. version, companyId and language
     * go as headers.
     */
    private static <T> void request(String method, String url, Map<?, ?> params, String version, String companyId,
                                    String language, final Class<T> clazz, final ObjectCallback<T> callback) {
        Request.Builder builder = new Request.Builder();
        try {
            // Any IllegalArgumentException from building the URL or headers becomes a failure with
            // code -1, and no call is made.
            HttpUrl httpUrl = HttpUrl.get(serverUrl(url));
            // Matched ignoring case. Any other method is sent as GET, the builder's default,
            // because post() is the only method set.
            if ("POST".equalsIgnoreCase(method)) {
                // An empty form is still posted when params is null.
                FormBody.Builder form = new FormBody.Builder();
                if (params != null) {
                    for (Map.Entry<?, ?> e : params.entrySet()) {
                        // Keys and values go through String.valueOf, so a null value is sent as
                        // the text "null".
                        form.add(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
                    }
                }
                builder.post(form.build());
            } else if (params != null) {
                HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
                for (Map.Entry<?, ?> e : params.entrySet()) {
                    urlBuilder.addQueryParameter(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
                }
                httpUrl = urlBuilder.build();
            }
            builder.url(httpUrl);
            // Each header is added only when its value is non-null.
            if (version != null) {
                builder.header("version", version);
            }
            if (companyId != null) {
                builder.header("companyId", companyId);
            }
            if (language != null) {
                builder.header("language", language);
            }
        } catch (IllegalArgumentException e) {
            post(callback, null, -1, e);
            return;
        }
        // enqueue runs the call on OkHttp's threads; results reach the caller only through post.
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                post(callback, null, -1, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is read before the status check, and the finally closes the
                    // response in every case.
                    String body = response.body().string();
                    if (!response.isSuccessful()) {
                        // A non-2xx status reports the HTTP code, for example 404, and drops the
                        // body.
                        post(callback, null, response.code(), new IOException("HTTP " + response.code()));
                    } else if (clazz == SubtitleInfo.class) {
                        // clazz.cast cannot fail here, since clazz is SubtitleInfo.class on this
                        // branch.
                        post(callback, clazz.cast(SubtitleInfo.parse(body)), 0, null);
                    } else {
                        // Gson returns null for an empty body, and that null goes to onSuccess.
                        post(callback, gson.fromJson(body, clazz), 0, null);
                    }
                } catch (Exception e) {
                    // Covers a null body, JSON errors and SRT format errors, all reported with
                    // code -1.
                    post(callback, null, -1, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    // Delivers on the main thread: onFaileure when e is set, otherwise onSuccess.
    private static <T> void post(final ObjectCallback<T> callback, final T t, final int code, final Exception e) {
        // A Handler bound to the main looper, so callbacks can update views.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The exception alone picks the path, so a success with a null result still goes
                // to onSuccess.
                if (e != null) {
                    callback.onFaileure(code, e);
                } else {
                    callback.onSuccess(t);
                }
            }
        });
    }

    /**
     * onFaileure gets -1 for local, network or parse errors, and the HTTP status for unsuccessful
     * answers.
     */
    public interface ObjectCallback<T> {
        void onSuccess(T t);

        void onFaileure(int errorCode, Exception e);
    }
}
