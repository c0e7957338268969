// Stand-in for the native engine libpawshare: PawAndroid's native methods (see Engine).
package pawshare;

import android.paw.PawAndroid;

import java.io.FileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PawAndroid.class)
public class ShadowPawAndroid {
    @Implementation
    protected static void setPackagePath(String path) {
        Engine.call("setPackagePath", path);
    }

    @Implementation
    protected static void purchaseSucceed(String productid) {
        Engine.call("purchaseSucceed", productid);
    }

    @Implementation
    protected static void purchaseFailed(String productid) {
        Engine.call("purchaseFailed", productid);
    }

    @Implementation
    protected static void sendTextBuffer(byte[] data, int wid, int high) {
        Engine.call("sendTextBuffer", data, wid, high);
    }

    @Implementation
    protected static int sendFileInf(FileDescriptor fd, long offset, long len) {
        Engine.call("sendFileInf", fd, offset, len);
        // A fixed 0 for any file; nothing is read from the descriptor.
        return 0;
    }
}
