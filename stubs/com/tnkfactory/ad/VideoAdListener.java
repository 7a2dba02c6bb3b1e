/*
 * Stand-in for the Tnk ad SDK's video ad listener (com.tnkfactory.ad.VideoAdListener): the ad events plus the end
 * of a video, with whether it earned the reward.
 */
package com.tnkfactory.ad;

public interface VideoAdListener extends TnkAdListener {
    void onVideoCompleted(boolean rewardValid);
}
