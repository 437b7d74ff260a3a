// Stand-in for TopOn's ad info (see ATSDK): the loaded ad's placement id, network firm id, eCPM and request id.
package com.anythink.core.api;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ATAdInfo {
    final String placementId;
    final int networkFirmId;
    final double ecpm;
    final Map<String, Object> extInfo = new HashMap<>();

    /** An ad loaded for the placement, with the firm id and eCPM ATSDK.stubAd told (default 15 and 1.0). */
    public ATAdInfo(String placementId) {
        Object[] ad = ATSDK.ads.get(placementId);
        this.placementId = placementId;
        this.networkFirmId = ad == null ? 15 : (Integer) ad[0];
        this.ecpm = ad == null ? 1.0 : (Double) ad[1];
        extInfo.put("request_id", UUID.randomUUID().toString());
    }

    public String getTopOnPlacementId() {
        return placementId;
    }

    public int getNetworkFirmId() {
        return networkFirmId;
    }

    public String getNetworkPlacementId() {
        return networkFirmId + "_" + placementId;
    }

    public double getEcpm() {
        return ecpm;
    }

    public Map<String, Object> getExtInfoMap() {
        return extInfo;
    }
}
