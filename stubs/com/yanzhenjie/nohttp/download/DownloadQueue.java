// Download queue of the NoHttp replacement: one OkHttp download at a time into folder/fileName.
package com.yanzhenjie.nohttp.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadQueue {
    private final OkHttpClient client;
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "NoHttpDownload");
        t.setDaemon(true);
        return t;
    });
    private final Handler handler = new Handler(Looper.getMainLooper());

    public DownloadQueue(OkHttpClient client) {
        this.client = client;
    }

    public void add(final int what, final DownloadRequest request, final DownloadListener listener) {
        executor.execute(() -> {
            final File file = new File(request.folder, request.fileName);
            try {
                if (!file.exists() || request.deleteOld) {
                    file.getParentFile().mkdirs();
                    try (Response r = client.newCall(new Request.Builder().url(request.url).build()).execute()) {
                        if (!r.isSuccessful()) {
                            throw new java.io.IOException("HTTP " + r.code());
                        }
                        // The body is copied in one go with no start or progress callbacks, unlike
                        // NoHttp, whose download listener also gets onStart and onProgress.
                        Files.copy(r.body().byteStream(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                }
                handler.post(() -> listener.onFinish(what, file.getAbsolutePath()));
            } catch (final Exception e) {
                handler.post(() -> listener.onDownloadError(what, e));
            }
        });
    }
}
