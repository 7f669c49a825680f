/*
 * Bridges native game code to the IronSource rewarded-video SDK. The static native* entry points
 * call the shared activity's OfferwallManager unless Constants.isAmazonDefine() is nonzero. The
 * instance methods map a source type to a placement name and then query or show that placement.
 * This object is also the SDK's listener: a reward or a show failure is posted to the UI thread
 * and reported to native code with the source type saved by the last doShowVideo call.
 */
package com.caldavo.lib;

import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class OfferwallManager implements RewardedVideoListener {
    /**
     * Set to 1 or 0 each time the SDK reports a change in video availability.
     */
    static int has_video = 0;
    /**
     * Source type of the latest doShowVideo call, or -1 before any call. Reward and failure
     * reports carry this value, so a second call before the callback arrives changes which place
     * is reported.
     */
    int requested_place = -1;

    Boolean is_can_check = true;

    /**
     * Implemented in native code; source_id is the source type that was passed to doShowVideo.
     */
    public static native void nativeOnReceiveReward(int source_id, int gived_gold);
    public static native void nativeOnRewardFailed(int source_id);

    private void grantReward( int aCount ) {
        nativeOnReceiveReward(requested_place, aCount);
    }

    private void reportRewardFailed() {
        nativeOnRewardFailed(requested_place);
    }

    public OfferwallManager() {
        super();
    }

    public  void   doShowVideo( final int aSourceType ) {
        // Stored before the show is posted, so it is already set when the SDK's callbacks for this
        // video fire.
        requested_place = aSourceType;

        Cocos2dxActivityExtension.shared().runOnUiThread(new Runnable() {
             @Override
             public void run() {
                 IronSource.showRewardedVideo(getPlaceByID(aSourceType));
             }
        });
    }

    public int     getAvailableReward( int aSourceType ) {
        // Returns the amount configured for the placement, or 0 when the SDK has no placement
        // under that name.
        Placement placement = IronSource.getRewardedVideoPlacementInfo(getPlaceByID(aSourceType));
        if (placement != null)
        {
            placement.getRewardName();
            return placement.getRewardAmount();
        }

        return 0;
    }

    protected String getPlaceByID(int aSourceType) {
        // Example: 4 gives "ship_build", while 0, -1 or any type above 5 falls back to
        // "DefaultRewardedVideo".
        switch (aSourceType) {
            case 1:
                return "deal";
            case 2:
                return "build";
            case 3:
                return "expedition";
            case 4:
                return "ship_build";
            case 5:
                return "bank";
            default:
                return "DefaultRewardedVideo";
        }
    }

    public void    checkReward() {
    }

    public void     init() {
        // The listener, metadata and consent are all set before IronSource.init, so they are in
        // place when the SDK starts.
        IronSource.setRewardedVideoListener(this);
        IronSource.setMetaData("AdColony_COPPA", "false");
        IronSource.setMetaData("AdMob_TFCD", "false");
        IronSource.setMetaData("AdMob_TFUA", "false");
        IronSource.setMetaData("AppLovin_AgeRestrictedUser", "false");
        IronSource.setMetaData("META_Mixed_Audience", "false");
        IronSource.setMetaData("Vungle_coppa", "false");
        IronSource.setMetaData("UnityAds_coppa", "false");
        IronSource.setMetaData("Pangle_COPPA", "0");
        IronSource.setMetaData("tapjoy_coppa", "false");
        IronSource.setConsent(true);
        IronSource.setMetaData("do_not_sell", "false");
        IronSource.setMetaData("is_child_directed", "false");

        IronSource.init(Cocos2dxActivityExtension.shared(), "YOUR_IRONSOURCE_APP_KEY", IronSource.AD_UNIT.REWARDED_VIDEO);
        IntegrationHelper.validateIntegration(Cocos2dxActivityExtension.shared());
    }

    public int      isHasVideo( int aSourceType ) {
        // A capped placement reports no video. Otherwise the answer is the SDK's general
        // rewarded-video availability, not one tied to this placement.
        if (IronSource.isRewardedVideoPlacementCapped(getPlaceByID(aSourceType))) {
            return 0;
        }

        return (IronSource.isRewardedVideoAvailable() ? 1 : 0);
    }

    // Called when a user has watched a rewarded video
    @Override
    public void onRewardedVideoAdRewarded(Placement placement) {
        // Get the reward data from the Placement
        String rewardName = placement.getRewardName();
        // The amount comes from this callback's placement, but grantReward reports it under
        // requested_place.
        int rewardAmount = placement.getRewardAmount();
        Log.d("OfferwallManager", "onRewardedVideoAdRewarded: place=" + placement.getPlacementId() + " amount=" + rewardAmount + " reward=" + rewardName);
        // Forward the reward data
        Cocos2dxActivityExtension.shared().runOnUiThread(() -> grantReward(rewardAmount));
    }

    @Override
    public void onRewardedVideoAdShowFailed(IronSourceError error) {
        Cocos2dxActivityExtension.shared().runOnUiThread(() -> reportRewardFailed());
    }

    @Override
    public void onRewardedVideoAvailabilityChanged(boolean available) {
        has_video = (available ? 1 : 0);
    }

    @Override
    public void onRewardedVideoAdClosed() {

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoAdStarted() {

    }

    @Override
    public void onRewardedVideoAdEnded() {

    }

    @Override
    public void onRewardedVideoAdClicked(Placement placement) {

    }

     static public void nativeInit() {
         // When this returns nonzero, the SDK is never initialised and every entry point below
         // does nothing or returns 0.
         if( Constants.isAmazonDefine() == 0) {
             Cocos2dxActivityExtension.shared().getOfferwallManager().init();
         }
     }

     static public int  nativeIsHasVideo( int aSourceType ) {
         if( Constants.isAmazonDefine() == 0) {
             return Cocos2dxActivityExtension.shared().getOfferwallManager().isHasVideo(aSourceType);
         }
         return 0;
     }

     static public void nativeCheckReward() {
         if( Constants.isAmazonDefine() == 0) {
             Cocos2dxActivityExtension.shared().getOfferwallManager().checkReward();
         }
     }


     static public void nativeDoShowVideo( int aSourceType ) {
         if( Constants.isAmazonDefine() == 0) {
             Cocos2dxActivityExtension.shared().getOfferwallManager().doShowVideo(aSourceType);
         }
     }

    static public int  nativeGetAvailableReward( int aSourceType ) {
        if( Constants.isAmazonDefine() == 0) {
            return Cocos2dxActivityExtension.shared().getOfferwallManager().getAvailableReward(aSourceType);
        }
        return 0;
    }

}
