/*
 * A plain bean filled from version.xml. isValidate is its only check, and AutoUpdateAPK compares
 * versionCode and minVersionCode against the running build.
 */
package com.quatevel.data;

/**
 * What version.xml says of the newest version.
 */
public class VersionData {

    /**
     * Compared with BuildConfig.VERSION_CODE, where a higher value means an update is offered.
     */
    private int versionCode;
    private String version;
    private String name;
    /**
     * The location of the full APK, used when the whole file rather than a patch is downloaded.
     */
    private String url;
    /**
     * A build below this code is not allowed to skip the update.
     */
    private int minVersionCode;
    private String content;
    private String appurl;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getMinVersionCode() {
        return minVersionCode;
    }

    public void setMinVersionCode(int minVersionCode) {
        this.minVersionCode = minVersionCode;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAppurl() {
        return appurl;
    }

    public void setAppurl(String appurl) {
        this.appurl = appurl;
    }

    /**
     * True when the data can be used: a version code, the APK url and the game's appurl.
     */
    public boolean isValidate() {
        // For example, versionCode 3 with url set but an empty appurl is invalid. minVersionCode,
        // version, name and content are not checked.
        return versionCode > 0 && url != null && !url.isEmpty() && appurl != null && !appurl.isEmpty();
    }

    @Override
    public String toString() {
        // Lists every field, for log output.
        return "VersionData{versionCode=" + versionCode + ", version=" + version + ", name=" + name
                + ", url=" + url + ", minVersionCode=" + minVersionCode + ", content=" + content
                + ", appurl=" + appurl + "}";
    }
}
