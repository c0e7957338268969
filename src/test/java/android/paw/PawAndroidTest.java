/*
 * Robolectric tests of the game's Java side: each test launches HappyFarmActivity, drives
 * DemoGLSurfaceView, its renderer or the static PawAndroid helpers, and checks the native calls
 * that the shadows record in the static Engine.calls list, read back newest-first through
 * Engine.last. The list is static and survives between tests, so launch clears it before the
 * activity is built. Rendering and touch tests first call surface() to give the view a size, then
 * invoke the renderer's callbacks by hand in place of a GL thread. Billing tests need idle()
 * before the queued answers arrive.
 */
package android.paw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.cyrenor.happyfarm.HappyFarmActivity;
import com.example.dungeons.BillingService;
import com.example.dungeons.Consts;
import com.example.dungeons.ResponseHandler;

import pawshare.Engine;

import java.io.ByteArrayInputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PawAndroidTest {
    /**
     * Rebuilt by launch() before every test; tests use it for the content view, resources, the
     * files directory and isFinishing.
     */
    private HappyFarmActivity activity;

    @Before
    public void launch() {
        // Cleared before setup, not after, so the calls made by the launch itself stay visible
        // while those of earlier tests are gone.
        Engine.calls.clear();
        activity = Robolectric.buildActivity(HappyFarmActivity.class).setup().get();
    }

    private DemoGLSurfaceView surface() {
        // The GL view is expected to be the first child of the window's content frame.
        DemoGLSurfaceView view = (DemoGLSurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Robolectric creates no real surface, so the view is told its surface changed, with its
        // own laid-out size, before the tests read DemoGLSurfaceView.visibleRect.
        view.surfaceChanged(view.getHolder(), PixelFormat.RGB_565, view.getWidth(), view.getHeight());
        return view;
    }

    /**
     * Runs the tasks queued on the main looper; the purchase tests depend on it, because the
     * billing stubs post their answers through a Handler instead of delivering them during the
     * call.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The qualifiers give a 960 by 540 dp screen, and the assertions below expect the visible rect
     * to span the full 960 width.
     */
    @Test
    @Config(qualifiers = "w960dp-h540dp")
    public void renderingInitsOnceWithTheVisibleRectAndScaleThenResizes() {
        DemoGLSurfaceView view = surface();
        Rect r = DemoGLSurfaceView.visibleRect;
        assertEquals(960, r.width());
        view.mRenderer.onSurfaceCreated(null, null);
        // nativeInit receives left, top, then height before width, then a scale of 2; this
        // argument order is what is asserted.
        assertArrayEquals(new Object[] {r.left, r.top, r.height(), r.width(), 2}, Engine.last("nativeInit"));
        // A later size change is forwarded as given, with the flag false.
        view.mRenderer.onSurfaceChanged(null, 960, 500);
        assertArrayEquals(new Object[] {960, 500, false, 2}, Engine.last("nativeResize"));
        // A second surface creation is expected to show as a nativeResize back to the visible
        // rect's size, flag true, again with height before width.
        view.mRenderer.onSurfaceCreated(null, null);
        assertArrayEquals(new Object[] {r.height(), r.width(), true, 2}, Engine.last("nativeResize"));

        // Four frames span three gaps, so at a 30 fps pace they take at least 3 × 1,000,000,000 /
        // 30 = 100,000,000 ns; 3,000,000 ns of slack makes the bound 97 ms.
        long start = System.nanoTime();
        for (int i = 0; i < 4; i++) {
            view.mRenderer.onDrawFrame(null);
        }
        assertTrue(System.nanoTime() - start >= 3 * 1000000000L / 30 - 3000000);
        // Each onDrawFrame must reach nativeRender exactly once, whatever its pacing.
        assertEquals(4, Engine.calls.stream().filter(c -> c[0].equals("nativeRender")).count());
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp")
    public void touchesReachTheEngineOnTheNextFrameDividedByTheScale() {
        DemoGLSurfaceView view = surface();
        int left = DemoGLSurfaceView.visibleRect.left;
        int top = DemoGLSurfaceView.visibleRect.top;
        // Touches are given offset by the rect's corner; the engine is expected to get them
        // relative to that corner and halved, so (100, 40) becomes (50, 20).
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, left + 100, top + 40, 0));
        // Nothing reaches the engine until the next frame runs the queued touch.
        assertNull(Engine.last("onTouchDown"));
        view.mRenderer.onDrawFrame(null);
        assertArrayEquals(new Object[] {50f, 20f}, Engine.last("onTouchDown"));
        // (200, 60) and (300, 80) likewise become (100, 30) and (150, 40).
        view.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, left + 200, top + 60, 0));
        view.mRenderer.onDrawFrame(null);
        assertArrayEquals(new Object[] {100f, 30f}, Engine.last("onTouchMove"));
        view.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, left + 300, top + 80, 0));
        view.mRenderer.onDrawFrame(null);
        assertArrayEquals(new Object[] {150f, 40f}, Engine.last("onTouchUp"));

        // Cleared so the null check below cannot see the earlier up.
        Engine.calls.clear();
        // x = left + 1000 lies past the 960-wide rect, and such an up is expected not to be
        // forwarded.
        view.onTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, left + 1000, top + 80, 0));
        view.mRenderer.onDrawFrame(null);
        assertNull(Engine.last("onTouchUp"));

        // A down and a move queued before one frame are both delivered by that frame, each with
        // its own scaled point.
        view.onTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_DOWN, left + 100, top + 40, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 41, MotionEvent.ACTION_MOVE, left + 200, top + 60, 0));
        view.mRenderer.onDrawFrame(null);
        assertArrayEquals(new Object[] {50f, 20f}, Engine.last("onTouchDown"));
        assertArrayEquals(new Object[] {100f, 30f}, Engine.last("onTouchMove"));
    }

    @Test
    public void soundPlaysPausesResumesAndStopsByName() throws Exception {
        // Every source is reported as 1000 ms long with no preparation delay, so the shadow player
        // can prepare and start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The second argument 1 is expected to make the player loop.
        PawAndroid.playSound("sounds/sound1.mp3", 1);
        // The raw resource named after the file's base name is expected to be copied byte for byte
        // into the app's files directory under the file's name.
        byte[] raw = activity.getResources().openRawResource(com.cyrenor.happyfarm.R.raw.sound1).readAllBytes();
        assertArrayEquals(raw, Files.readAllBytes(activity.getFileStreamPath("sound1.mp3").toPath()));
        // PawAndroid.sounds is keyed by the full path passed to playSound.
        SoundProxy sound = PawAndroid.sounds.get("sounds/sound1.mp3");
        // The MediaPlayer sits in SoundProxy's private field mp, read here by reflection.
        MediaPlayer player = ReflectionHelpers.getField(sound, "mp");
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        PawAndroid.pauseSound("sounds/sound1.mp3");
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
        PawAndroid.resumeSound("sounds/sound1.mp3");
        assertTrue(player.isPlaying());
        PawAndroid.stopSound("sounds/sound1.mp3");
        // Stopping is checked both in the proxy's own _state and in the player.
        assertEquals(SoundProxy.S_STOPPED, sound._state);
        assertFalse(player.isPlaying());

        PawAndroid.playSound("sounds/missing.mp3", 0); // no such raw resource: logged, no crash

        byte[] ogg = {1, 2, 3, 4};
        // A proxy built from a stream is expected to cache the bytes in a file named by calcCrc of
        // the content plus the extension for its MIME type, .ogg here.
        new SoundProxy(new ByteArrayInputStream(ogg), "audio/ogg");
        assertArrayEquals(ogg, Files.readAllBytes(activity.getFileStreamPath(SoundProxy.calcCrc(ogg) + ".ogg").toPath()));
        // An empty stream must still give a proxy whose setVolume does not throw.
        new SoundProxy(new ByteArrayInputStream(new byte[0]), "audio/mpeg").setVolume(0.5f); // nothing cached
    }

    @Test
    public void drawTextHandsTheEngineAMask() {
        PawAndroid.drawText("Farm", 0, 0, 0xFFFFFFFF, 24);
        Object[] args = Engine.last("sendTextBuffer");
        byte[] mask = (byte[]) args[0];
        // The mask holds one byte per pixel: its length must equal width times height, which
        // arrive as the second and third arguments.
        assertEquals((int) args[1] * (int) args[2], mask.length);
        boolean set = false;
        for (byte b : mask) {
            // Each byte must be fully off or fully on, so no partial coverage values reach the
            // engine.
            assertTrue(b == 0 || b == (byte) 0xFF);
            set |= b != 0;
        }
        // At least one pixel must be set, so an all-blank mask fails.
        assertTrue(set);
    }

    @Test
    public void getFileInfHandsTheEngineEachDataFile() throws Exception {
        Resources res = activity.getResources();
        // Each name is expected to map to a raw resource; a name with an extension maps to the
        // part before its first dot, so res_2x.pak is checked against res_2x.
        for (String name : new String[] {"res_2x.pak", "chinese_text", "items.bin", "tw_farm", "en_farm_ui_text",
                "en_item_text", "ja_item_text", "ja_farm_ui_text", "zh_hans_item_text", "zh_hans_farm_ui_text",
                "zh_hant_item_text", "zh_hant_farm_ui_text", "out_text"}) {
            PawAndroid.getFileInf(name);
            Object[] args = Engine.last("sendFileInf");
            // sendFileInf gets a descriptor, a byte offset and a length, the last two as longs;
            // (int) (long) unboxes the Long before narrowing.
            ByteBuffer bytes = ByteBuffer.allocate((int) (long) args[2]);
            // A positional read at the offset must yield exactly the resource's bytes, so offset
            // and length have to locate the resource inside whatever file the descriptor opens.
            new FileInputStream((FileDescriptor) args[0]).getChannel().read(bytes, (long) args[1]);
            int id = res.getIdentifier(name.replaceAll("\\..*", ""), "raw", activity.getPackageName());
            assertArrayEquals(name, res.openRawResource(id).readAllBytes(), bytes.array());
        }
        // Cleared so that only a call made for the unknown name could fail the null check.
        Engine.calls.clear();
        PawAndroid.getFileInf("unknown");
        assertNull(Engine.last("sendFileInf"));
    }

    @Test
    public void localLanguage() {
        // The default locale is JVM-wide, so it is restored in finally to keep it from leaking
        // into later tests.
        Locale saved = Locale.getDefault();
        try {
            Locale[] locales = {Locale.CHINA, Locale.TAIWAN, Locale.JAPAN, Locale.US, Locale.FRANCE};
            // China and Taiwan map to simplified and traditional Chinese; France is expected to
            // fall back to en.
            String[] languages = {"zh-Hans", "zh-Hant", "ja", "en", "en"};
            for (int i = 0; i < locales.length; i++) {
                Locale.setDefault(locales[i]);
                assertEquals(languages[i], PawAndroid.getLocalLanguage());
            }
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void exitAppFinishesTheActivity() {
        PawAndroid.exitApp();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void purchaseIsAnsweredUnpaidAndASecondWhilePendingIsIgnored() {
        // The second purchase comes while the first still waits for its answer and is expected to
        // be ignored.
        PawAndroid.purchase("gold");
        PawAndroid.purchase("silver");
        // The stub BillingService answers each request with RESULT_USER_CANCELED through a posted
        // task, so nothing arrives before the looper runs.
        idle();
        assertArrayEquals(new Object[] {"gold"}, Engine.last("purchaseFailed"));
        // Exactly one failure shows that no answer was produced for silver.
        assertEquals(1, Engine.calls.stream().filter(c -> c[0].equals("purchaseFailed")).count());
        // Once the answer is handled, the pending flag must be cleared.
        assertFalse(PawAndroid.isInPurchasing);
    }

    @Test
    public void paidPurchaseEndsInPurchaseSucceed() {
        // Replaces the billing service with one that answers RESULT_OK; new RequestPurchase inside
        // it binds to this anonymous instance as its enclosing BillingService.
        PawAndroid.mBillingService = new BillingService() {
            @Override
            public boolean requestPurchase(String productId, String developerPayload) {
                ResponseHandler.responseCodeReceived(new RequestPurchase(productId), Consts.ResponseCode.RESULT_OK);
                return true;
            }
        };
        PawAndroid.purchase("gold");
        // The RESULT_OK answer is posted as well and is delivered only here.
        idle();
        assertArrayEquals(new Object[] {"gold"}, Engine.last("purchaseSucceed"));
        assertFalse(PawAndroid.isInPurchasing);
    }
}
