// Stand-in for TopOn's native close (dislike) listener (see com.anythink.core.api.ATSDK).
package com.anythink.nativead.api;

import com.anythink.core.api.ATAdInfo;

public interface ATNativeDislikeListener {
    void onAdCloseButtonClick(ATNativeAdView view, ATAdInfo adInfo);
}
