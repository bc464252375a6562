/*
 * Stand-in for Mobvista's native ad campaign.
 */
package com.mbridge.msdk.out;

public class Campaign {
    private final String appName;
    private final String imageUrl;

    public Campaign(String appName, String imageUrl) {
        this.appName = appName;
        this.imageUrl = imageUrl;
    }

    public String getAppName() {
        return appName;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
