/*
 * Boots the backend server on port 0 and points the app's backend URL property at it. Then drives
 * Game through create, start, resume and visible under Robolectric, logging after each step. After
 * waiting on TestSdk it logs every helper the shared activity holds and how many reports the
 * backend received. Finally it shuts the activity down, waits again and stops the server.
 */
package com.caldavo.columbus;

import android.util.Log;

import app.network.http.request.BackendUrlBuilder;
import backend.DevtodevBackendServer;
import com.caldavo.lib.Cocos2dxActivityExtension;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import support.TestSdk;

/**
 * The start: launches Game under Robolectric with the stand-in backend on loopback, takes it
 * through create, start and resume, and prints the app's log. Run it as README says.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    @Test
    public void start() throws Exception {
        DevtodevBackendServer backend = DevtodevBackendServer.start(0);
        // Set before the activity is built, so the URL is already in place for anything Game reads
        // while it is created.
        System.setProperty(BackendUrlBuilder.BACKEND_URL_PROPERTY, backend.url());
        ActivityController<Game> controller = Robolectric.buildActivity(Game.class).create();
        Log.i("GameStart", "Game created");
        controller.start();
        Log.i("GameStart", "Game started");
        controller.resume().visible();
        Log.i("GameStart", "Game resumed");
        TestSdk.await();
        Cocos2dxActivityExtension game = Cocos2dxActivityExtension.shared();
        Log.i("GameStart", "helpers: facebook=" + game.getFacebook() + " obb=" + game.getObbHelper()
                + " statistics=" + game.getStatisticManager() + " purchases=" + game.getPurchasesHalper()
                + " playGames=" + game.getGooglePlusManager() + " offerwall=" + game.getOfferwallManager()
                + " glView=" + game.getGlView());
        Log.i("GameStart", "backend got " + backend.reports.size() + " report(s)");
        controller.pause().stop().destroy();
        // This second wait comes before backend.stop(), so the server is still running while
        // TestSdk waits after the shutdown calls.
        TestSdk.await();
        backend.stop();
    }
}
