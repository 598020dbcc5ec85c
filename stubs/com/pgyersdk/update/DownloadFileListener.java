// Stand-in for Pgyer's download listener (com.pgyersdk.update).
package com.pgyersdk.update;

import java.io.File;

public interface DownloadFileListener {
    void downloadFailed();

    void downloadSuccessful(File file);

    void onProgressUpdate(Integer... integers);
}
