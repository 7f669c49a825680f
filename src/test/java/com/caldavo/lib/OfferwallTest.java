/*
 * Tests OfferwallManager's static native entry points, with the Natives.Offerwall shadow recording
 * native callbacks into Natives.CALLS. setUp starts the game and then calls nativeInit, so the
 * manager is reachable through Cocos2dxActivityExtension.shared(). The tests cover a show request
 * with no video failing for its place, a reward reported for the place that asked for it, mapping
 * place ids to placement names, and the AmazonBuild shadow switching all of it off.
 */
package com.caldavo.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ironsource.mediationsdk.model.Placement;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import support.Natives;
import support.TestSdk;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Natives.Offerwall.class)
public class OfferwallTest {
    @Before
    public void setUp() {
        TestSdk.startGame();
        OfferwallManager.nativeInit();
    }

    @Test
    public void videoWithoutAdsFailsForItsPlace() {
        assertEquals(0, OfferwallManager.nativeIsHasVideo(2));
        assertEquals(0, OfferwallManager.nativeGetAvailableReward(2));
        // With no video, this request leads only to a failure for place 2 once the reward is
        // checked.
        OfferwallManager.nativeDoShowVideo(2);
        ShadowLooper.idleMainLooper();
        OfferwallManager.nativeCheckReward();
        assertEquals(Arrays.asList("nativeOnRewardFailed[2]"), Natives.CALLS);
    }

    @Test
    public void rewardGoesToTheRequestedPlace() {
        OfferwallManager manager = Cocos2dxActivityExtension.shared().getOfferwallManager();
        OfferwallManager.nativeDoShowVideo(5);
        // The placement carries id 1 and amount 50, yet the reward is reported for place 5, the
        // last one that asked to show.
        manager.onRewardedVideoAdRewarded(new Placement(1, "gold", 50));
        ShadowLooper.idleMainLooper();
        assertEquals("nativeOnReceiveReward[5, 50]", Natives.CALLS.get(0));
    }

    @Test
    public void sourceTypesNamePlacements() {
        OfferwallManager manager = Cocos2dxActivityExtension.shared().getOfferwallManager();
        // Ids 1 to 5 map to their names; 0 and 6, outside that range, both fall back to
        // DefaultRewardedVideo.
        assertEquals(Arrays.asList("deal", "build", "expedition", "ship_build", "bank", "DefaultRewardedVideo", "DefaultRewardedVideo"),
                Arrays.asList(manager.getPlaceByID(1), manager.getPlaceByID(2), manager.getPlaceByID(3),
                        manager.getPlaceByID(4), manager.getPlaceByID(5), manager.getPlaceByID(0), manager.getPlaceByID(6)));
    }

    @Test
    @Config(shadows = {Natives.Offerwall.class, Natives.AmazonBuild.class})
    public void amazonBuildTurnsTheOfferwallOff() {
        OfferwallManager.nativeDoShowVideo(2);
        ShadowLooper.idleMainLooper();
        assertEquals(0, OfferwallManager.nativeIsHasVideo(2));
        assertEquals(0, OfferwallManager.nativeGetAvailableReward(2));
        // Not even a failure callback reaches the native side.
        assertTrue(Natives.CALLS.isEmpty());
    }
}
