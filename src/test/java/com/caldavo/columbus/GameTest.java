/*
 * Checks Game's whole lifecycle against a fresh backend server for each test. Each test resets the
 * game through TestSdk, starts a server and points the backend URL property at it, and tearDown
 * stops that server. The single test launches Game, checks the shared activity, its helpers and
 * the report codes the backend saw. It then walks through a new intent, an orientation change,
 * pause, stop, destroy and a relaunch.
 */
package com.caldavo.columbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.network.http.request.BackendUrlBuilder;
import backend.DevtodevBackendServer;
import com.caldavo.lib.Cocos2dxActivityExtension;
import com.caldavo.lib.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import support.TestSdk;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    private DevtodevBackendServer backend;

    @Before
    public void setUp() throws Exception {
        // The reset comes first, so a Game or helpers left in shared state by an earlier test
        // cannot satisfy the assertions below.
        TestSdk.resetGame();
        backend = DevtodevBackendServer.start(0);
        System.setProperty(BackendUrlBuilder.BACKEND_URL_PROPERTY, backend.url());
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void startCreatesHelpersAndStartsAnalytics() {
        ActivityController<Game> controller = Robolectric.buildActivity(Game.class).setup();
        Game game = controller.get();
        TestSdk.await();

        assertSame(game, Cocos2dxActivityExtension.shared());
        assertNotNull(game.getFacebook());
        assertNotNull(game.getObbHelper());
        assertNotNull(game.getStatisticManager());
        assertNotNull(game.getPurchasesHalper());
        assertNotNull(game.getGooglePlusManager());
        assertNotNull(game.getOfferwallManager());
        assertNotNull(game.getGlView());
        assertEquals("1.0.0", game.getVersion());
        assertEquals(32, Device.getOpenUDID().length());
        // These are report codes the server has seen once start-up work has been awaited; both
        // must be present, in any order.
        assertTrue(TestSdk.codes(backend).containsAll(java.util.Arrays.asList("ss", "di")));

        android.content.Intent news = new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("columbus://news/1"));
        controller.newIntent(news);
        assertSame(news, game.getIntent());
        android.content.res.Configuration turned = new android.content.res.Configuration(game.getResources().getConfiguration());
        turned.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(turned);
        // Robolectric's configurationChange recreates the activity unless the change is declared
        // as handled, so keeping the same instance means Game handles the rotation itself.
        assertSame(game, controller.get());
        assertSame(game, Cocos2dxActivityExtension.shared());
        controller.pause().stop();
        TestSdk.await();
        // The "ue" code is checked only after pause, stop and the wait, not during start-up.
        assertTrue(TestSdk.codes(backend).contains("ue"));
        controller.destroy();
        assertEquals(null, game.getPurchasesHalper().mHelper);

        // Relaunched after it was destroyed, the new Game is the shared one and has its own helpers.
        Game relaunched = Robolectric.buildActivity(Game.class).setup().get();
        assertSame(relaunched, Cocos2dxActivityExtension.shared());
        assertNotNull(relaunched.getPurchasesHalper());
    }
}
