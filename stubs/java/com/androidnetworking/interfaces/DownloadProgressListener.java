/* Stand-in for Fast Android Networking (see AndroidNetworking). */
package com.androidnetworking.interfaces;

public interface DownloadProgressListener {
    void onProgress(long bytesDownloaded, long totalBytes);
}
