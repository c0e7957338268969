// Stand-in for the native engine libpawshare: DemoRenderer's native methods (see Engine).
package pawshare;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Nothing is drawn here; init, resize and render are only recorded.
 */
@Implements(className = "android.paw.DemoRenderer")
public class ShadowDemoRenderer {
    @Implementation
    protected static void nativeInit(int offx, int offy, int w, int h, int sof) {
        Engine.call("nativeInit", offx, offy, w, h, sof);
    }

    @Implementation
    protected static void nativeResize(int w, int h, boolean is_orig, int sof) {
        Engine.call("nativeResize", w, h, is_orig, sof);
    }

    @Implementation
    protected static void nativeRender() {
        Engine.call("nativeRender");
    }
}
