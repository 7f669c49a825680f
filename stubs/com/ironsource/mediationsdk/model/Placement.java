/* Stand-in for ironSource's placement (ad service, not rebuilt): a name and its reward. */
package com.ironsource.mediationsdk.model;

public class Placement {
    private final int mId;
    private final String mRewardName;
    private final int mRewardAmount;

    public Placement(int id, String rewardName, int rewardAmount) {
        mId = id;
        mRewardName = rewardName;
        mRewardAmount = rewardAmount;
    }

    public int getPlacementId() { return mId; }
    public String getRewardName() { return mRewardName; }
    public int getRewardAmount() { return mRewardAmount; }
}
