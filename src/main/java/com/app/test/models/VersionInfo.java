/*
 * Carries an integer version number, its changelog text and an optional update URL. The
 * two-argument constructor leaves the URL null, and the empty constructor leaves the version at 0
 * and both strings null. The constructors and setters store values as given, with no range or null
 * checks.
 */
package com.app.test.models;

public class VersionInfo {
    private int version;
    private String changelog;
    private String updateURL;

    public VersionInfo() {
    }

    public VersionInfo(int version, String changelog) {
        this.version = version;
        this.changelog = changelog;
    }

    public VersionInfo(int version, String changelog, String updateURL) {
        this.version = version;
        this.changelog = changelog;
        this.updateURL = updateURL;
    }

    public int getVersion() {
        return version;
    }

    public String getChangelog() {
        return changelog;
    }

    public String getUpdateURL() {
        return updateURL;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setChangelog(String changelog) {
        this.changelog = changelog;
    }

    public void setUpdateURL(String updateURL) {
        this.updateURL = updateURL;
    }
}
