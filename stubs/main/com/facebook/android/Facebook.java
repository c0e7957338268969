// Stand-in for the Facebook SDK (com.facebook.android): no sign-in service is reached. authorize signs a
// stand-in user in at once, request("me") answers that user's JSON, and a dialog publishes its post at once.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {
    static final String STAND_IN_USER_ID = "100000000000001";

    private String mUserId;
    private int mPosts = 0;

    /**
     * appId is ignored here, even when null, whereas the SDK's constructor throws
     * IllegalArgumentException for a null id.
     */
    public Facebook(String appId) {
    }

    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        mUserId = STAND_IN_USER_ID;
        listener.onComplete(new Bundle());
    }

    public String request(String graphPath) throws MalformedURLException, IOException {
        if (!graphPath.equals("me")) {
            throw new FileNotFoundException(graphPath);
        }
        try {
            return new JSONObject().put("id", mUserId).toString();
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
        Bundle values = new Bundle();
        values.putString("post_id", mUserId + "_" + (++mPosts));
        listener.onComplete(values);
    }

    public void dialog(Context context, String action, DialogListener listener) {
        dialog(context, action, new Bundle(), listener);
    }

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }
}
