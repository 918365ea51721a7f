// Small working replacement for NoHttp over OkHttp: only the members NBHTTP calls.
package com.yanzhenjie.nohttp;

import android.content.Context;

import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.download.DownloadRequest;
import com.yanzhenjie.nohttp.rest.RequestQueue;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class NoHttp {
    private static OkHttpClient sClient = new OkHttpClient();

    /**
     * The context is ignored here, while real NoHttp keeps it for its cache and cookie storage.
     */
    public static void initialize(Context context, Config config) {
        sClient = new OkHttpClient.Builder()
                .connectTimeout(config.connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(config.readTimeout, TimeUnit.MILLISECONDS)
                .build();
    }

    public static RequestQueue newRequestQueue(int threads) {
        return new RequestQueue(sClient, threads);
    }

    public static DownloadQueue newDownloadQueue() {
        return new DownloadQueue(sClient);
    }

    public static DownloadRequest createDownloadRequest(String url, String folder, String fileName, boolean range, boolean deleteOld) {
        return new DownloadRequest(url, folder, fileName, range, deleteOld);
    }

    public static class Config {
        private int connectTimeout = 10000;
        private int readTimeout = 10000;

        // Requests always go through OkHttp; the executor is only accepted.
        public Config setNetworkExecutor(OkHttpNetworkExecutor executor) {
            return this;
        }

        public Config setConnectTimeout(int ms) {
            connectTimeout = ms;
            return this;
        }

        public Config setReadTimeout(int ms) {
            readTimeout = ms;
            return this;
        }
    }
}
