// Stand-in for the Pgyer update service (com.pgyersdk.update.javabean.AppBean): a published build.
package com.pgyersdk.update.javabean;

/**
 * Nothing sets these fields here, so every getter returns null.
 */
public class AppBean {
    private String versionName;
    private String versionCode;
    private String releaseNote;
    private String downloadURL;

    public String getVersionName() {
        return versionName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getReleaseNote() {
        return releaseNote;
    }

    public String getDownloadURL() {
        return downloadURL;
    }
}
