/*
 * Logs each interstitial ad lifecycle callback at debug level under one shared TAG, and takes no
 * other action. Callbacks that receive an ATAdInfo serialize
 * TopOnManager.buildAdReportParams(atAdInfo) to JSON for the log line. The two error callbacks log
 * only the error description, or nothing about the error at all.
 */
package net.fenrelix.luckycalendar.ads;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;

public class SimpleInterstitialListener implements ATInterstitialListener {

    static String TAG = "SimpleATInterstitialListener";

    @Override
    public void onInterstitialAdLoaded() {
        LogUtils.d(TAG, "onInterstitialAdLoaded...");
    }

    @Override
    public void onInterstitialAdLoadFail(AdError adError) {
        // adError.getDesc() is called without a null check, so this callback expects a non-null
        // error.
        LogUtils.d(TAG, "onInterstitialAdLoadFail..." + adError.getDesc());
    }

    @Override
    public void onInterstitialAdClicked(ATAdInfo atAdInfo) {
        LogUtils.d(TAG, "onInterstitialAdClicked..." + GsonUtils.toJson(TopOnManager.buildAdReportParams(atAdInfo)));
    }

    @Override
    public void onInterstitialAdShow(ATAdInfo atAdInfo) {
        LogUtils.d(TAG, "onInterstitialAdShow..." + GsonUtils.toJson(TopOnManager.buildAdReportParams(atAdInfo)));
    }

    @Override
    public void onInterstitialAdClose(ATAdInfo atAdInfo) {
        LogUtils.d(TAG, "onInterstitialAdClose..." + GsonUtils.toJson(TopOnManager.buildAdReportParams(atAdInfo)));
    }

    @Override
    public void onInterstitialAdVideoStart(ATAdInfo atAdInfo) {
        LogUtils.d(TAG, "onInterstitialAdVideoStart..." + GsonUtils.toJson(TopOnManager.buildAdReportParams(atAdInfo)));
    }

    @Override
    public void onInterstitialAdVideoEnd(ATAdInfo atAdInfo) {
        LogUtils.d(TAG, "onInterstitialAdVideoEnd..." + GsonUtils.toJson(TopOnManager.buildAdReportParams(atAdInfo)));
    }

    @Override
    public void onInterstitialAdVideoError(AdError adError) {
        // Unlike the load failure, this callback leaves the AdError out of the log line.
        LogUtils.d(TAG, "onInterstitialAdVideoError...");
    }
}
