/*
 * Read-only holder of a latest release's build, changelog, install URL, name and short version;
 * with no setters or constructor, each getter returns null unless the private field is set some
 * other way.
 */
package com.selnelia.histor.firupgrade;

public class HSFirLatesInfo {
    private String build;
    private String changelog;
    private String installUrl;
    private String name;
    private String versionShort;

    public String getBuild() {
        return build;
    }

    public String getChangelog() {
        return changelog;
    }

    public String getInstallUrl() {
        return installUrl;
    }

    public String getName() {
        return name;
    }

    public String getVersionShort() {
        return versionShort;
    }

}
