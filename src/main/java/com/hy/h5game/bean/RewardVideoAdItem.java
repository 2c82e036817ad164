/*
 * Holds the reward-video arguments that AndroidInterface.showRewardVideoAd collects from the page.
 */
package com.hy.h5game.bean;

public class RewardVideoAdItem {
    public String codeId;
    public String rewardName;
    public int rewardAmount;
    public String userID;
    public String mediaExtra;
    public int orientation;
    public boolean isPreLoad;
}
