/*
 * Runs on the GLSurfaceView render thread: it sets up or resizes the native renderer when the
 * surface appears, and on each frame forwards queued touches to native code, renders, then sleeps
 * to hold roughly 30 frames per second. The offset, sizes and scale come from the static fields
 * DemoGLSurfaceView fills in surfaceChanged.
 */
package android.paw;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

// ----------------------------------------------------------------------------
// Renderer class
// ----------------------------------------------------------------------------
class DemoRenderer implements GLSurfaceView.Renderer {

    long time;
    /**
     * Integer division gives 33 ms per frame, so the cap is about 30.3 FPS.
     */
    long frame_dur = 1000 / 30;
    /**
     * Per renderer instance; separates the first surface (full nativeInit) from a surface
     * recreated after the GL context is lost (nativeResize with is_orig true).
     */
    boolean isNativeInited = false;

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        if (!isNativeInited) {
            nativeInit(DemoGLSurfaceView.visibleRect.left, DemoGLSurfaceView.visibleRect.top,
                    DemoGLSurfaceView.visibleRect.height(), DemoGLSurfaceView.visibleRect.width(),
                    DemoGLSurfaceView.contentScaleFactor);
            isNativeInited = true;
        } else {
            nativeResize(DemoGLSurfaceView.visibleRect.height(), DemoGLSurfaceView.visibleRect.width(),
                    true, DemoGLSurfaceView.contentScaleFactor);
        }
        // Clearing time makes the first frame after creation skip the sleep.
        time = 0;
    }

    public void onSurfaceChanged(GL10 gl, int w, int h) {
        nativeResize(w, h, false, DemoGLSurfaceView.contentScaleFactor);
    }

    public void onDrawFrame(GL10 gl) {

        float[] touch;
        // Draining here keeps the native touch handlers on the same thread as nativeRender; the
        // scale factor of 2 halves both coordinates.
        while ((touch = DemoGLSurfaceView.touchQueue.poll()) != null) {
            switch ((int) touch[0]) {
                case 1:
                    DemoGLSurfaceView.onTouchDown(touch[1] / DemoGLSurfaceView.contentScaleFactor,
                            touch[2] / DemoGLSurfaceView.contentScaleFactor);
                    break;
                case 2:
                    DemoGLSurfaceView.onTouchMove(touch[1] / DemoGLSurfaceView.contentScaleFactor,
                            touch[2] / DemoGLSurfaceView.contentScaleFactor);
                    break;
                case 3:
                    DemoGLSurfaceView.onTouchUp(touch[1] / DemoGLSurfaceView.contentScaleFactor,
                            touch[2] / DemoGLSurfaceView.contentScaleFactor);
                    break;
            }
        }

        // Holding the activity's monitor serializes rendering with any other code that locks the
        // same object.
        synchronized (PawAndroid.actInstance) {

            nativeRender();
        }

        // control the FPS, at present it is 30FPS = 1000 ms / 30
        if (time > 0) {
            // dur spans from the end of the previous onDrawFrame to now, including touch handling
            // and rendering; e.g. 10 ms gives a 23 ms sleep, 40 ms gives none.
            long dur = System.currentTimeMillis() - time;
            if (dur < frame_dur) {
                try {
                    Thread.sleep(frame_dur - dur);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // Taken after the sleep, so the next frame's budget starts from here.
        time = System.currentTimeMillis();
    }

    private static native void nativeInit(int offx, int offy, int w, int h, int sof);

    private static native void nativeDone();

    private static native void nativeRender();

    private static native void nativeResize(int w, int h, boolean is_orig, int sof);
}
