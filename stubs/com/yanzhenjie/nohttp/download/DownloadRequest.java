// Download request of the NoHttp replacement. range (resume) is accepted but a download always
// starts from the beginning; an existing file is kept (and reported) unless deleteOld is true.
package com.yanzhenjie.nohttp.download;

public class DownloadRequest {
    final String url;
    final String folder;
    final String fileName;
    final boolean deleteOld;

    public DownloadRequest(String url, String folder, String fileName, boolean range, boolean deleteOld) {
        this.url = url;
        this.folder = folder;
        this.fileName = fileName;
        this.deleteOld = deleteOld;
    }
}
