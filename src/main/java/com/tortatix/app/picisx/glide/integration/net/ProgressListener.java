package com.tortatix.app.picisx.glide.integration.net;

/**
 * Download progress of one image; called on Glide's loading thread.
 */
public interface ProgressListener {
    /**
     * totalBytes is -1 when the server sends no length.
     */
    void onProgress(String url, long bytesRead, long totalBytes);
}
