// Stand-in for TopOn's native ad (see com.anythink.core.api.ATSDK): prepared into an ATNativeAdView it impresses;
// a click on the view is an ad click, its close button (tag "close") the dislike.
package com.anythink.nativead.api;

import android.view.View;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;

public class NativeAd {
    final ATAdInfo adInfo;
    ATNativeEventListener eventListener;
    ATNativeDislikeListener dislikeListener;

    NativeAd(ATAdInfo adInfo) {
        this.adInfo = adInfo;
    }

    public ATAdInfo getAdInfo() {
        return adInfo;
    }

    public void setNativeEventListener(ATNativeEventListener listener) {
        this.eventListener = listener;
    }

    public void setDislikeCallbackListener(ATNativeDislikeListener listener) {
        this.dislikeListener = listener;
    }

    public boolean isNativeExpress() {
        return true;
    }

    /** The network renders its own views; the stand-in has none but the close button prepare adds. */
    public void renderAdContainer(ATNativeAdView view, View mediaView) {
    }

    public void prepare(final ATNativeAdView view, FrameLayout.LayoutParams closeParams) {
        view.removeAllViews();
        View close = new View(view.getContext());
        close.setTag("close");
        close.setOnClickListener(v -> dislikeListener.onAdCloseButtonClick(view, adInfo));
        view.addView(close);
        view.setOnClickListener(v -> eventListener.onAdClicked(view, adInfo));
        ATSDK.onMain(() -> eventListener.onAdImpressed(view, adInfo));
    }
}
