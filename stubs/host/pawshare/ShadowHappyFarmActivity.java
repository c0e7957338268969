// Stand-in for the native engine libpawshare: HappyFarmActivity's native methods (see Engine).
package pawshare;

import com.cyrenor.happyfarm.HappyFarmActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Status and error codes are only recorded here.
 */
@Implements(HappyFarmActivity.class)
public class ShadowHappyFarmActivity extends ShadowActivity {
    @Implementation
    protected static void setFBStatus(int status) {
        Engine.call("setFBStatus", status);
    }

    @Implementation
    protected static void setErrorCode(int code) {
        Engine.call("setErrorCode", code);
    }
}
