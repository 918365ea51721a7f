// Queue of the NoHttp replacement: runs requests through OkHttp on its own threads and calls
// the listener on the main thread: onStart, then onSucceed (any HTTP status) or onFailed (IO
// error), then onFinish.
package com.yanzhenjie.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.nohttp.RequestMethod;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class RequestQueue {
    private final OkHttpClient client;
    private final ExecutorService executor;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public RequestQueue(OkHttpClient client, int threads) {
        this.client = client;
        executor = Executors.newFixedThreadPool(threads, r -> {
            Thread t = new Thread(r, "NoHttp");
            t.setDaemon(true);
            return t;
        });
    }

    @SuppressWarnings("unchecked")
    public <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        handler.post(() -> listener.onStart(what));
        executor.execute(() -> {
            Response<T> response;
            boolean ok;
            try {
                okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
                if (request.method == RequestMethod.POST) {
                    FormBody.Builder form = new FormBody.Builder();
                    for (Map.Entry<String, String> e : request.params.entrySet()) {
                        form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
                    }
                    builder.url(request.url).post(form.build());
                } else {
                    HttpUrl.Builder url = HttpUrl.get(request.url).newBuilder();
                    for (Map.Entry<String, String> e : request.params.entrySet()) {
                        url.addQueryParameter(e.getKey(), e.getValue());
                    }
                    builder.url(url.build());
                }
                try (okhttp3.Response r = client.newCall(builder.build()).execute()) {
                    response = new Response<>(r.code(), (T) r.body().string());
                }
                ok = true;
            } catch (Exception e) {
                response = new Response<>(0, null);
                ok = false;
            }
            final Response<T> result = response;
            final boolean succeed = ok;
            handler.post(() -> {
                if (succeed) {
                    listener.onSucceed(what, result);
                } else {
                    listener.onFailed(what, result);
                }
                listener.onFinish(what);
            });
        });
    }
}
