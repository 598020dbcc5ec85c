// Stand-in for Pgyer's update service (com.pgyersdk.update), which can't be had here: the Builder keeps
// what it is given; register() asks no server and reports checkUpdateFailed; downLoadApk reports
// downloadFailed; installApk opens the installer for the file.
package com.pgyersdk.update;

import android.content.Intent;
import android.net.Uri;

import com.pgyersdk.PgyerActivityManager;

import java.io.File;

public class PgyUpdateManager {
    private static DownloadFileListener downloadFileListener;

    public static void downLoadApk(String url) {
        if (downloadFileListener != null) downloadFileListener.downloadFailed();
    }

    public static void installApk(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PgyerActivityManager.get().startActivity(intent);
    }

    public static class Builder {
        private boolean forced;
        private boolean userCanRetry;
        private boolean deleteHistroyApk;
        private UpdateManagerListener updateManagerListener;
        private DownloadFileListener downloadListener;

        public Builder setForced(boolean forced) {
            this.forced = forced;
            return this;
        }

        public Builder setUserCanRetry(boolean userCanRetry) {
            this.userCanRetry = userCanRetry;
            return this;
        }

        /**
         * Here checkUpdateFailed runs at once, inside register() and before it returns. The real
         * update check answers only after a network round trip.
         */
        public Builder setDeleteHistroyApk(boolean deleteHistroyApk) {
            this.deleteHistroyApk = deleteHistroyApk;
            return this;
        }

        public Builder setUpdateManagerListener(UpdateManagerListener listener) {
            this.updateManagerListener = listener;
            return this;
        }

        public Builder setDownloadFileListener(DownloadFileListener listener) {
            this.downloadListener = listener;
            return this;
        }

        public void register() {
            downloadFileListener = downloadListener;
            if (updateManagerListener != null) {
                updateManagerListener.checkUpdateFailed(new Exception("the update service is not reachable"));
            }
        }
    }
}
