// Download listener of the NoHttp replacement, called on the main thread.
package com.yanzhenjie.nohttp.download;

public interface DownloadListener {
    void onDownloadError(int what, Exception exception);

    void onFinish(int what, String filePath);
}
