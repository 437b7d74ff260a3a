package net.fenrelix.luckycalendar.ads;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.q;

public class SimpleInterstitialListener implements ATInterstitialListener {

    static String TAG = "SimpleATInterstitialListener";

    @Override
    public void onInterstitialAdLoaded() {
        q.a(TAG, "onInterstitialAdLoaded...");
    }

    @Override
    public void onInterstitialAdLoadFail(AdError adError) {
        q.a(TAG, "onInterstitialAdLoadFail..." + adError.getDesc());
    }

    @Override
    public void onInterstitialAdClicked(ATAdInfo atAdInfo) {
        q.a(TAG, "onInterstitialAdClicked..." + GsonUtils.toJson(TopOnManager.buildAdReportParams(atAdInfo)));
    }

    @Override
    public void onInterstitialAdShow(ATAdInfo atAdInfo) {
        q.a(TAG, "onInterstitialAdShow..." + GsonUtils.toJson(TopOnManager.buildAdReportParams(atAdInfo)));
    }

    @Override
    public void onInterstitialAdClose(ATAdInfo atAdInfo) {
        q.a(TAG, "onInterstitialAdClose..." + GsonUtils.toJson(TopOnManager.buildAdReportParams(atAdInfo)));
    }

    @Override
    public void onInterstitialAdVideoStart(ATAdInfo atAdInfo) {
        q.a(TAG, "onInterstitialAdVideoStart..." + GsonUtils.toJson(TopOnManager.buildAdReportParams(atAdInfo)));
    }

    @Override
    public void onInterstitialAdVideoEnd(ATAdInfo atAdInfo) {
        q.a(TAG, "onInterstitialAdVideoEnd..." + GsonUtils.toJson(TopOnManager.buildAdReportParams(atAdInfo)));
    }

    @Override
    public void onInterstitialAdVideoError(AdError adError) {
        q.a(TAG, "onInterstitialAdVideoError...");
    }
}
