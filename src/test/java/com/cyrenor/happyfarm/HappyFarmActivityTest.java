/*
 * Robolectric tests of HappyFarmActivity as a whole: launch, the lifecycle's native pause and
 * resume, the menu key, and the Facebook share and achievement upload whose results the game reads
 * back through getFBStatus and getErrorCode. Engine.calls is cleared before each launch, and the
 * controller is kept so a test can drive pause, stop and destroy. The upload test reroutes HTTP
 * through the JVM proxy settings to a local FarmServer, or to a closed port. It polls the static
 * status, because the Util stub refuses network calls on the main thread and the upload must run
 * elsewhere.
 */
package com.cyrenor.happyfarm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.paw.DemoGLSurfaceView;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import farm.FarmServer;
import pawshare.Engine;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class HappyFarmActivityTest {
    /**
     * Kept, not just the activity, so lifecycle steps after setup can be driven.
     */
    private ActivityController<HappyFarmActivity> controller;
    private HappyFarmActivity activity;

    @Before
    public void launch() {
        Engine.calls.clear();
        controller = Robolectric.buildActivity(HappyFarmActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void launchAndLifecycle() {
        // The engine is told the app's data directory, /data/data/ followed by the package name.
        assertArrayEquals(new Object[] {"/data/data/com.cyrenor.happyfarm"}, Engine.last("setPackagePath"));
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof DemoGLSurfaceView);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // setup has already resumed the activity, so nativeResume must be among the launch calls.
        assertNotNull(Engine.last("nativeResume"));
        controller.pause();
        assertNotNull(Engine.last("nativePause"));
        // Destroying the activity is expected to kill the app's own process.
        controller.stop().destroy();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void keyUpTogglesPauseAndTheMessageLoop() {
        // The same up event is reused; only onKeyUp is called, with no matching down.
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU);
        activity.onKeyUp(KeyEvent.KEYCODE_MENU, up);
        assertTrue(activity.pause);
        activity.onKeyUp(KeyEvent.KEYCODE_MENU, up);
        assertFalse(activity.pause);
        // Leaving pause is expected to queue a message on the main looper, which is then no longer
        // idle; pausing again must leave nothing due.
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
        activity.onKeyUp(KeyEvent.KEYCODE_MENU, up);
        assertTrue(activity.pause);
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }

    @Test
    public void feedShareEndsSharedAndIsReportedToTheEngine() {
        // With the Facebook stub signing in and publishing at once, the share is expected to be
        // finished before this call returns.
        HappyFarmActivity.facebookDialogWithParam(new String[] {"Happy Farm", "My farm", "http://farm.example/", "http://farm.example/farm.png"});
        // getFBStatus reports the static fb_status to the engine through setFBStatus.
        HappyFarmActivity.getFBStatus();
        assertArrayEquals(new Object[] {HappyFarmActivity.FB_STATUS_SHARE_SUCCESS}, Engine.last("setFBStatus"));

        // Reset so the parameterless dialog has to set the success status itself.
        HappyFarmActivity.fb_status = HappyFarmActivity.FB_STATUS_UNOCCUPIED;
        HappyFarmActivity.facebookDialog();
        assertEquals(HappyFarmActivity.FB_STATUS_SHARE_SUCCESS, HappyFarmActivity.fb_status);
    }

    @Test
    public void achievementIsSignedAndAcceptedByTheFarmServer() throws Exception {
        // HTTP to the game's achievement URL goes through this proxy, which is the local
        // FarmServer; it answers result 0 only when sig matches its own MD5 of the sorted
        // parameters plus the salt.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(FarmServer.start()));
        // -1 cannot be mistaken for the server's answer, so a later 0 must come from this upload.
        HappyFarmActivity.error_code = -1;
        HappyFarmActivity.sendArchieve("first_harvest");
        awaitUpload();
        HappyFarmActivity.getErrorCode();
        // 0 means the server accepted the signature.
        assertArrayEquals(new Object[] {0}, Engine.last("setErrorCode"));
        assertEquals(HappyFarmActivity.FB_STATUS_RESPONSE_SUCCESS, HappyFarmActivity.fb_status);

        // A port bound and then closed is expected to refuse connections, so the second upload
        // must end in the response-error status.
        ServerSocket closed = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        closed.close();
        HappyFarmActivity.sendArchieve("first_harvest");
        awaitUpload();
        HappyFarmActivity.getFBStatus();
        assertArrayEquals(new Object[] {HappyFarmActivity.FB_STATUS_RESPONSE_ERROR}, Engine.last("setFBStatus"));
    }

    /**
     * Polls fb_status every 10 ms for at most 500 rounds, about 5 s, and leaves as soon as it is
     * no longer LOGINING; it does not fail on timeout, and the caller's assertions do that
     * instead.
     */
    private static void awaitUpload() throws InterruptedException {
        for (int i = 0; i < 500 && HappyFarmActivity.fb_status == HappyFarmActivity.FB_STATUS_LOGINING; i++) {
            Thread.sleep(10);
        }
    }
}
