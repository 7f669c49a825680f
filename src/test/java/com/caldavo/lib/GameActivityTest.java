/*
 * Exercises the static native entry points of Cocos2dxActivityExtension, Device,
 * JNIHelperExtension and ObbHelper, and the activities they start, against a Game started by
 * TestSdk. Natives.Game records each call into native code in Natives.CALLS. Native callbacks are
 * checked only after idling the main looper. Started activities are read back through Robolectric
 * shadows and, where needed, built or answered by hand. setUp restores the static fields the tests
 * change, so each test begins with the back button locked and no cached image.
 */
package com.caldavo.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.caldavo.columbus.Game;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import support.Natives;
import support.TestSdk;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Natives.Game.class)
public class GameActivityTest {
    private Game game;

    @Before
    public void setUp() {
        Device.mIsLockBackBtn = true;
        JNIHelperExtension.countUse = 0;
        JNIHelperExtension.image = null;
        game = TestSdk.startGame();
    }

    @Test
    public void backKeyReachesNativeOnlyWhenUnlocked() {
        // While the button is locked, the back key's down event is consumed and its up event is
        // not, and neither reaches native code.
        assertTrue(game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        ShadowLooper.idleMainLooper();
        assertTrue(Natives.CALLS.isEmpty());

        Device.unlockBackBtn();
        // Once unlocked, the up event is consumed at once but the native back call is only posted,
        // so CALLS stays empty until the looper idles.
        assertTrue(game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertTrue(Natives.CALLS.isEmpty());
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("nativeOnBackClick[]"), Natives.CALLS);
    }

    @Test
    public void introVideoEndsOnNativeSideWhenFinishedOrSkipped() {
        // Playing the intro starts CVideoPlayer for result with the path in the video_path extra;
        // the player is then built by hand from that same intent.
        Cocos2dxActivityExtension.nativePlayIntro("/sdcard/intro.mp4", 0);
        Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(CVideoPlayer.class.getName(), intent.getComponent().getClassName());
        assertEquals("/sdcard/intro.mp4", intent.getStringExtra("video_path"));

        CVideoPlayer player = Robolectric.buildActivity(CVideoPlayer.class, intent).setup().get();
        assertNull(player.getActionBar());
        VideoView video = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("/sdcard/intro.mp4", shadowOf(video).getVideoURIString());
        // Calling the completion listener directly ends playback, and the player finishes with
        // RESULT_OK.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());

        // Game's receipt of that result posts nativeEndIntroVideo, which shows up after idling.
        shadowOf(game).receiveResult(intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("nativeEndIntroVideo[]"), Natives.CALLS);

        CVideoPlayer skipped = Robolectric.buildActivity(CVideoPlayer.class, intent).setup().get();
        // Back on a skippable player finishes it with RESULT_CANCELED instead.
        skipped.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(skipped).getResultCode());
        assertTrue(skipped.isFinishing());
    }

    @Test
    public void introVideoThatMayNotBeSkippedIgnoresBack() {
        // With is_no_skip set to 1, back is ignored and the player keeps running.
        Intent intent = new Intent(game, CVideoPlayer.class).putExtra("video_path", "a.mp4").putExtra("is_no_skip", 1);
        CVideoPlayer player = Robolectric.buildActivity(CVideoPlayer.class, intent).setup().get();
        player.onBackPressed();
        assertFalse(player.isFinishing());
    }

    @Test
    public void openUrlAddsHttpWhenTheSchemeIsMissing() {
        Cocos2dxActivityExtension.openUrl("example.com/news");
        Intent first = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, first.getAction());
        assertEquals(Uri.parse("http://example.com/news"), first.getData());

        Cocos2dxActivityExtension.openUrl("https://example.com");
        assertEquals(Uri.parse("https://example.com"), shadowOf(game).getNextStartedActivity().getData());
    }

    @Test
    public void photoBytesBecomeAnArgbBitmapCachedForTenSeconds() {
        // Bytes go in R, G, B, A order and come out as one ARGB pixel: alpha 0x80 from the fourth
        // byte and red 0xFF from the first, giving 0x80FF0000.
        byte[] red = {(byte) 0xFF, 0, 0, (byte) 0x80};
        Bitmap bitmap = JNIHelperExtension.getBitmapFromCppByteArray(red, 1, 1);
        assertEquals(0x80FF0000, bitmap.getPixel(0, 0));

        byte[] blue = {0, 0, (byte) 0xFF, (byte) 0xFF};
        // While countUse is not reset, the cached bitmap comes back unchanged even for different
        // bytes, and nativePostPhoto stores that same bitmap in image.
        assertSame(bitmap, JNIHelperExtension.getBitmapFromCppByteArray(blue, 1, 1));
        Cocos2dxActivityExtension.nativePostPhoto(blue, 4, 1, 1, 0, 0);
        assertSame(bitmap, JNIHelperExtension.image);

        // Clearing countUse forces a fresh decode, so the blue bytes with alpha 0xFF now give
        // 0xFF0000FF.
        JNIHelperExtension.countUse = 0;
        assertEquals(0xFF0000FF, JNIHelperExtension.getBitmapFromCppByteArray(blue, 1, 1).getPixel(0, 0));
        // convert packs each four bytes big-endian into one int: 11 22 33 44 gives 0x11223344, and
        // the fifth byte does not reach the first int.
        assertEquals(0x11223344, JNIHelperExtension.convert(new byte[] {0x11, 0x22, 0x33, 0x44, 0x55})[0]);
    }

    @Test
    public void saveImageToGalleryInsertsTheBitmap() {
        // The insert is posted, so the looper is idled before the content resolver's insert
        // statements are read; the saved image is named Columbus.
        Cocos2dxActivityExtension.saveImageToGallery(new byte[] {(byte) 0xFF, 0, 0, (byte) 0xFF}, 1, 1);
        ShadowLooper.idleMainLooper();
        assertNotNull(JNIHelperExtension.image);
        android.content.ContentValues values = shadowOf(game.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("Columbus", values.getAsString(android.provider.MediaStore.Images.Media.DISPLAY_NAME));
    }

    @Test
    public void nativeWindowButtonCallsItsDelegateOnTheGlThread() {
        // Delegate id 7 is handed back to native code when the positive button is clicked, once
        // the posted call runs.
        Cocos2dxActivityExtension.nativeOpenNativeWindow(7, "Title", "Message", "OK");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Message", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("nativeWindowClickDelegate[7]"), Natives.CALLS);
    }

    @Test
    public void deviceQueriesAnswerFromTheDevice() throws Exception {
        assertEquals(Locale.getDefault().getLanguage(), Cocos2dxActivityExtension.nativeGetCurrentLanguage());
        assertEquals("1.0.0", Device.getAppVersion());
        assertEquals(Locale.getDefault().getLanguage(), Device.getSysLocale());
        assertEquals(java.util.TimeZone.getDefault().getID(), Device.getTimeZone());
        assertEquals("Robolectric", Device.getDeviceName());
        assertEquals(android.os.Build.VERSION.RELEASE, Device.getOS());
        assertEquals(32, Device.getOpenUDID().length());
        assertEquals("", Device.getRegistrationId());
        assertTrue(Device.getLastRebootTime() >= 0);
        // The value is either empty or colon-separated pairs of upper-case hex digits, so a device
        // with no MAC address also passes.
        assertTrue(Device.getMacAddress().matches("(([0-9A-F]{2}:)*[0-9A-F]{2})?"));
        assertEquals(1, Device.getIsObbDownloaded());
        assertEquals(1, ObbHelper.nativeGetState());
        assertEquals(1, ObbHelper.nativeGetDownloadProgress());

        // The UDID comes from the Settings.Secure ANDROID_ID, so writing that setting changes what
        // getUDID returns.
        android.provider.Settings.Secure.putString(game.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "android-1");
        assertEquals("android-1", Device.getUDID());
        // Without Play services the advertising id falls back to the UDID.
        StatisticsManager.nativeApplicationDidFinishLaunching();
        assertEquals("android-1", Device.getAdvertisingId());

        // The first call's answer is discarded; after the 200 ms sleep, the second call's answer
        // is the one asserted.
        Device.getIsConnect();
        Thread.sleep(200);
        assertEquals(1, Device.getIsConnect());

        // Wifi still connecting, mobile down: connecting counts as connected.
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) game.getSystemService(Activity.CONNECTIVITY_SERVICE));
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        Device.getIsConnect();
        Thread.sleep(200);
        assertEquals(1, Device.getIsConnect());
    }

    @Test
    public void tabletMeansAtLeastSevenInchDiagonal() {
        // The default qualifiers do not give a tablet. At w600dp-h960dp-mdpi one dp is one pixel
        // at 160 dpi, so 600 by 960 is 3.75 by 6 inches, a diagonal of about 7.08 inches, which
        // reports 1.
        assertEquals(0, Cocos2dxActivityExtension.getIsTable());
        RuntimeEnvironment.setQualifiers("w600dp-h960dp-mdpi");
        assertEquals(1, Cocos2dxActivityExtension.getIsTable());
    }

    @Test
    public void supportMailAttachesTheBodyAsDeviceInfo() throws Exception {
        // The JSON's mail and subject fill an ACTION_SEND intent wrapped in a chooser, and its
        // body is written to device_info.txt in external storage.
        Device.openEmail("{\"mail\":\"help@example.com\",\"subject\":\"Bug\",\"body\":\"level 5\"}");
        Intent chooser = shadowOf(game).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("help@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Bug", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        File file = new File(Environment.getExternalStorageDirectory(), "device_info.txt");
        assertEquals("level 5", new String(Files.readAllBytes(file.toPath())));

        // Without a body, no chooser is started.
        Device.openEmail("{\"mail\":\"help@example.com\",\"subject\":\"Bug\"}");
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void rateAppEndsQuietlyWithoutPlayStore() {
        Device.openMarketWithRate();
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void installReferrerBroadcastReachesCampaignTracking() {
        // REFERRERS is static, so it is emptied before the broadcast is sent.
        CampaignTrackingReceiver.REFERRERS.clear();
        // The broadcast is limited to the game's own package and is delivered when the looper
        // idles.
        game.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(game.getPackageName()).putExtra("referrer", "utm_source=news"));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("utm_source=news"), CampaignTrackingReceiver.REFERRERS);
    }

    @Test
    public void newsLinkOpensTheGameWithTheLink() {
        Uri link = Uri.parse("columbus://news/42");
        NewsDetailActivity news = Robolectric.buildActivity(NewsDetailActivity.class,
                new Intent(Intent.ACTION_VIEW, link)).create().get();
        Intent started = shadowOf(news).getNextStartedActivity();
        assertEquals(Game.class.getName(), started.getComponent().getClassName());
        assertEquals(link, started.getData());
        // Masking checks that CLEAR_TOP is set, whatever other flags come with it.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}
