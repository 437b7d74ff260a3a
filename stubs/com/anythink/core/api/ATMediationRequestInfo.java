// Stand-in for TopOn's ATMediationRequestInfo (see ATSDK): the splash's fallback ad source; the stand-in needs none.
package com.anythink.core.api;

public abstract class ATMediationRequestInfo {
    public void setAdSourceId(String adSourceId) {
    }
}
