// Stand-in for TopOn's Pangle (Toutiao) request info (see com.anythink.core.api.ATSDK).
package com.anythink.network.toutiao;

import com.anythink.core.api.ATMediationRequestInfo;

public class TTATRequestInfo extends ATMediationRequestInfo {
    public TTATRequestInfo(String appId, String slotId, boolean personalTemplate) {
    }
}
