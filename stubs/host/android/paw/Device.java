// Stand-in for the device, the start of the game: Robolectric has no screen or GL thread that drives the
// game's view, so this class, run by Robolectric (mvn test -Dtest=Device), plays their part. It launches
// HappyFarmActivity, hands the GL view its surface, runs the view's renderer as the GL thread would, taps
// between frames, then pauses, stops and destroys the activity. What it prints are the engine's calls.
package android.paw;

import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.cyrenor.happyfarm.HappyFarmActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class Device {

    @Test
    public void play() {
        ActivityController<HappyFarmActivity> controller = Robolectric.buildActivity(HappyFarmActivity.class).setup();
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        DemoGLSurfaceView view = (DemoGLSurfaceView) content.getChildAt(0);
        view.surfaceChanged(view.getHolder(), PixelFormat.RGB_565, view.getWidth(), view.getHeight());

        DemoRenderer renderer = view.mRenderer;
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, view.getWidth(), view.getHeight());
        renderer.onDrawFrame(null);
        float x = DemoGLSurfaceView.visibleRect.centerX();
        float y = DemoGLSurfaceView.visibleRect.centerY();
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        renderer.onDrawFrame(null);
        view.onTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, x, y, 0));
        renderer.onDrawFrame(null);
        renderer.onDrawFrame(null);

        controller.pause().stop().destroy();
    }
}
