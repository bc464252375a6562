/*
 * The update-check reply. updateFlag tells whether an update exists, and config carries the
 * version name, notes and download URL that AppUpdateDialog shows and downloads. Nothing shown
 * assigns these private fields.
 */
package com.tordarel.pyp.http.bean;

public class CheckUpdateResponse {

    private boolean updateFlag;
    private Config config;

    public boolean isUpdateFlag() {
        return updateFlag;
    }

    public Config getConfig() {
        return config;
    }

    public static class Config {
        private String versionName;
        private String updateContent;
        private String downloadUrl;

        public String getVersionName() {
            return versionName;
        }

        public String getUpdateContent() {
            return updateContent;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }
    }
}
