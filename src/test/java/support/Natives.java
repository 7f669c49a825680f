/*
 * Robolectric shadows that replace the static native methods of the game's engine, purchase, Play
 * Games, offerwall and Facebook classes with recorders, so tests run without the native library.
 * Every other shadowed method does one thing: it appends its name and arguments to the shared
 * CALLS list through add. Tests read that list to check what reached the native side, and clear it
 * between runs. AmazonBuild records nothing and makes isAmazonDefine report 1. The shadows act
 * only in tests whose Robolectric configuration lists them.
 */
package support;

import com.caldavo.lib.Cocos2dxActivityExtension;
import com.caldavo.lib.GooglePlusManager;
import com.caldavo.lib.OfferwallManager;
import com.caldavo.purchases.PurchasesHalper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Records the calls that reach the game's native side, which has no library here.
 */
public class Natives {
    /**
     * A synchronized list, so appends from whatever thread calls a native don't race with the
     * test's reads; iterating it still needs a lock on the list itself.
     */
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

    static void add(String name, Object... args) {
        // Arrays.toString gives entries such as nativeOnReceiveReward[2, 50], or
        // nativeOnBackClick[] when there are no arguments, so tests can compare whole strings in
        // call order.
        CALLS.add(name + Arrays.toString(args));
    }

    /**
     * Using ShadowActivity as the base keeps Robolectric's normal activity behavior for the game
     * activity while only these statics change.
     */
    @Implements(Cocos2dxActivityExtension.class)
    public static class Game extends ShadowActivity {
        @Implementation
        protected static void nativeOnBackClick() { add("nativeOnBackClick"); }

        @Implementation
        protected static void nativeEndIntroVideo() { add("nativeEndIntroVideo"); }

        @Implementation
        protected static void nativeWindowClickDelegate(int delegate) { add("nativeWindowClickDelegate", delegate); }
    }

    @Implements(PurchasesHalper.class)
    public static class Purchases {
        @Implementation
        protected static void nativeDidComplatePurchase(String data, String signature) { add("nativeDidComplatePurchase", data, signature); }

        @Implementation
        protected static void nativePriceDidComplateLoad(String data) { add("nativePriceDidComplateLoad", data); }

        @Implementation
        protected static void nativePurchaseDidFailed(String data) { add("nativePurchaseDidFailed", data); }
    }

    @Implements(GooglePlusManager.class)
    public static class PlayGames {
        @Implementation
        protected static void nativeOnEndLogin() { add("nativeOnEndLogin"); }

        @Implementation
        protected static void nativeOnDidLogin(String account) { add("nativeOnDidLogin", account); }

        @Implementation
        protected static void nativeOnDidLogout() { add("nativeOnDidLogout"); }
    }

    @Implements(OfferwallManager.class)
    public static class Offerwall {
        @Implementation
        protected static void nativeOnReceiveReward(int place, int amount) { add("nativeOnReceiveReward", place, amount); }

        @Implementation
        protected static void nativeOnRewardFailed(int place) { add("nativeOnRewardFailed", place); }
    }

    /** The Amazon build of the engine. */
    @Implements(com.caldavo.lib.Constants.class)
    public static class AmazonBuild {
        @Implementation
        protected static int isAmazonDefine() { return 1; }
    }

    /**
     * Named by string, so Robolectric matches the class when it loads without this file compiling
     * against it.
     */
    @Implements(className = "com.caldavo.facebook.FBLoginDelegate")
    public static class FacebookLogin {
        @Implementation
        protected static void nativeFbDidLogin(int delegate) { add("nativeFbDidLogin", delegate); }

        @Implementation
        protected static void nativeFbDidNotLogin(int cancelled, int delegate) { add("nativeFbDidNotLogin", cancelled, delegate); }

        @Implementation
        protected static void nativeFbDidLogout(int delegate) { add("nativeFbDidLogout", delegate); }
    }

    @Implements(className = "com.caldavo.facebook.FBRequestDelegate")
    public static class FacebookRequest {
        @Implementation
        protected static void nativeFbRequestOnComplete(int id, int delegate, String response) { add("nativeFbRequestOnComplete", id, delegate, response); }
        @Implementation
        protected static void nativeFbRequestOnFail(int id, int delegate, String response) { add("nativeFbRequestOnFail", id, delegate, response); }
    }
}
