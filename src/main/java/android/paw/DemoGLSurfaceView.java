/*
 * Receives touch events on the UI thread, converts them to coordinates relative to the view's
 * on-screen rectangle, and queues them as {type, x, y} arrays for DemoRenderer to drain on the GL
 * thread. surfaceChanged refreshes the shared static rectangle and picks a content scale factor
 * before the base class passes the change on to the renderer. Static fields carry this state
 * between the two threads and the two classes.
 */
package android.paw;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.concurrent.ConcurrentLinkedQueue;

public class DemoGLSurfaceView extends GLSurfaceView {
    DemoRenderer mRenderer;

    float[][] touchs;

    // Touches are handed to the render thread in order, each as {type, x, y}
    static final ConcurrentLinkedQueue<float[]> touchQueue = new ConcurrentLinkedQueue<float[]>();
    static int touchEventType = 0;
    static float touchx = 0;
    static float touchy = 0;

    public static Rect visibleRect;

    /**
     * Either 1 or 2; DemoRenderer divides touch coordinates by it, so x=500 on a view 1080 or more
     * wide reaches native code as 250.
     */
    static int contentScaleFactor = 1;
    static boolean isSurfaceChanged = false;

    public DemoGLSurfaceView(Context context) {
        super(context);
        mRenderer = new DemoRenderer();

        setRenderer(mRenderer);

        visibleRect = new Rect();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

        this.getGlobalVisibleRect(visibleRect);

        // A visible width of 960 or more selects scale 2; 959 or less selects 1.
        if (visibleRect.width() >= 960) {
            contentScaleFactor = 2;
        } else {
            contentScaleFactor = 1;
        }
        visibleRect.left += 0;
        visibleRect.top += 0;
        super.surfaceChanged(holder, format, w, h);

        isSurfaceChanged = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Reset for each event so any action other than plain down, move and up (including values
        // carrying pointer bits) leaves type 0 and is not queued.
        touchEventType = 0;
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchEventType = 1;
                touchx = e.getX() - visibleRect.left;
                touchy = e.getY() - visibleRect.top;
                break;

            case MotionEvent.ACTION_MOVE:
                touchEventType = 2;
                touchx = e.getX() - visibleRect.left;
                touchy = e.getY() - visibleRect.top;
                break;

            case MotionEvent.ACTION_UP:
                touchEventType = 3;
                touchx = e.getX() - visibleRect.left;
                touchy = e.getY() - visibleRect.top;
                // An up whose x falls outside the visible rectangle's width is clamped and then
                // dropped, since type 0 is never queued; y is not checked.
                if (touchx < 0) {
                    touchx = 0;
                    touchEventType = 0;
                } else if (touchx > visibleRect.width()) {
                    touchx = visibleRect.width();
                    touchEventType = 0;
                }
                break;
        }
        if (touchEventType != 0) {
            touchQueue.add(new float[] {touchEventType, touchx, touchy});
        }
        // Returning true consumes every event, so the view keeps receiving the rest of each
        // gesture.
        return true;
    }

    /**
     * Called by DemoRenderer on the GL thread with coordinates already divided by the scale
     * factor.
     */
    public static native void onTouchDown(float x, float y);

    public static native void onTouchMove(float x, float y);

    public static native void onTouchUp(float x, float y);

    public static native void nativeResume();

    public static native void nativePause();

}
