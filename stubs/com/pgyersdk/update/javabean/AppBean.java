// Stand-in for Pgyer's AppBean (com.pgyersdk.update.javabean): a release the update service offers.
package com.pgyersdk.update.javabean;

public class AppBean {
    /**
     * No setter or constructor fills these fields, so both getters always give null here. The real
     * bean carries the release the update service sends back.
     */
    private String releaseNote;
    private String downloadURL;

    public String getReleaseNote() {
        return releaseNote;
    }

    public String getDownloadURL() {
        return downloadURL;
    }
}
