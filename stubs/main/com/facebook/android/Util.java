// Stand-in for the Facebook SDK (com.facebook.android): openUrl makes the real HTTP request with java.net.
// As on a device (API 11 and up), a request from the main thread throws NetworkOnMainThreadException.
package com.facebook.android;

import android.os.Bundle;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public final class Util {

    public static String openUrl(String url, String method, Bundle params)
            throws MalformedURLException, IOException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new NetworkOnMainThreadException();
        }
        StringBuilder body = new StringBuilder();
        for (String key : params.keySet()) {
            body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(key, "UTF-8"))
                    .append('=').append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method.toUpperCase());
        // Params always go in a urlencoded body, even for GET, which java.net then sends as POST;
        // the SDK puts GET params in the URL instead.
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = conn.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        InputStream in = conn.getInputStream();
        try {
            return new String(in.readAllBytes(), "UTF-8");
        } finally {
            in.close();
        }
    }
}
