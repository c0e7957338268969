// Stand-in for the native engine libpawshare: DemoGLSurfaceView's native methods (see Engine).
package pawshare;

import android.paw.DemoGLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

/**
 * Touches, pause and resume only reach Engine's log here; the native engine never sees them.
 */
@Implements(DemoGLSurfaceView.class)
public class ShadowDemoGLSurfaceView extends ShadowGLSurfaceView {
    @Implementation
    protected static void onTouchDown(float x, float y) {
        Engine.call("onTouchDown", x, y);
    }

    @Implementation
    protected static void onTouchMove(float x, float y) {
        Engine.call("onTouchMove", x, y);
    }

    @Implementation
    protected static void onTouchUp(float x, float y) {
        Engine.call("onTouchUp", x, y);
    }

    @Implementation
    protected static void nativeResume() {
        Engine.call("nativeResume");
    }

    @Implementation
    protected static void nativePause() {
        Engine.call("nativePause");
    }
}
