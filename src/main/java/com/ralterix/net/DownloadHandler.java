/*
 * Passes download progress from a Handler's message queue to a listener. Only HANDLER_PROGRESS
 * messages reach onDownloadProgress, with arg1 and arg2 as its two values, on the thread this
 * handler runs on.
 */
package com.ralterix.net;

import android.os.Handler;
import android.os.Message;

import com.ralterix.UpgradeHelper;

public class DownloadHandler extends Handler {
    public static final int HANDLER_PROGRESS = 1;
    public static final int SEND_PROGRESS_TIME = 1000;
    private UpgradeHelper.OnFileDownloadListener mDownloadFileListener;

    /**
     * A null argument is ignored, so a listener that has been set cannot be cleared here.
     */
    public void setDownloadFileListener(UpgradeHelper.OnFileDownloadListener downloadFileListener) {
        if (downloadFileListener != null)
            this.mDownloadFileListener = downloadFileListener;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == HANDLER_PROGRESS && mDownloadFileListener != null) {
            mDownloadFileListener.onDownloadProgress(msg.arg1, msg.arg2);
        }
        super.handleMessage(msg);
    }
}
