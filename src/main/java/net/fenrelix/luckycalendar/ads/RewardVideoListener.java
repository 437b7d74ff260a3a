package net.fenrelix.luckycalendar.ads;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoListener;

/**
 * No-op base for rewarded video callbacks. Subclasses override only the events they care about,
 * and every other event is dropped without effect.
 */
public class RewardVideoListener implements ATRewardVideoListener {

    /**
     * Triggered when the rewarded video ads are loaded.
     * 广告成功加载
     */
    @Override
    public void onRewardedVideoAdLoaded() {

    }

    /**
     * Triggered when the rewarded video ads fail to be loaded.
     * @param adError - Indicates the error message of the rewarded video ads.
     * 广告加载失败，提供具体错误信息
     */
    @Override
    public void onRewardedVideoAdFailed(AdError adError) {

    }

    /**
     * Triggered when the ad starts playing.
     * @param adInfo - {@link ATAdInfo} object of the ad.
     *               广告开始播放
     */
    @Override
    public void onRewardedVideoAdPlayStart(ATAdInfo adInfo) {

    }

    /**
     * Triggered when the ad finishes playing.
     * @param adInfo - {@link ATAdInfo} object of the ad.
     *               广告已播放到视频结尾
     */
    @Override
    public void onRewardedVideoAdPlayEnd(ATAdInfo adInfo) {

    }

    /**
     * Triggered when the ad starts playing but failure of playing.
     * @param adError - Indicates the error message.
     * @param adInfo - {@link ATAdInfo} object of the ad.
     *               广告视频开始播放，但是播放失败
     */
    @Override
    public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo adInfo) {

    }

    /**
     * Triggered when the ad is closed.
     * @param adInfo - {@link ATAdInfo} object of the ad.
     *               广告视频被关闭
     */
    @Override
    public void onRewardedVideoAdClosed(ATAdInfo adInfo) {

    }

    /**
     * Triggered when the ad is clicked.
     * @param adInfo - {@link ATAdInfo} object of the ad.
     *               广告视频被点击
     */
    @Override
    public void onRewardedVideoAdPlayClicked(ATAdInfo adInfo) {

    }

    /**
     * Triggered when the ad is rewarded.
     * @param adInfo - {@link ATAdInfo} object of the ad.
     *               广告视频可以获得奖励
     */
    @Override
    public void onReward(ATAdInfo adInfo) {

    }

    public void onRewardedVideoResult(ATAdInfo info, String scene, boolean success) {

    }
}
