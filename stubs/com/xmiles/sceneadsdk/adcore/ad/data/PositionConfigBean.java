/*
 * Stand-in for the ad SDK's position config. An item's ad id names the network's placement and
 * unit as "placementId_unitId".
 */
package com.xmiles.sceneadsdk.adcore.ad.data;

public class PositionConfigBean {

    public static class PositionConfigItem {
        private final String adId;

        public PositionConfigItem(String adId) {
            this.adId = adId;
        }

        public String getAdId() {
            return adId;
        }
    }
}
