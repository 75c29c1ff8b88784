package com.rensara.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obdero.platform.api.Util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Blocking HTTP(S) calls for the SDK; callers run them through EGTurAsyncTask. A call that gets no
 * answer (no network, timeout) returns null; an answer with a status other than 200 returns "",
 * so the parsers can tell a network error from a server error.
 */
public class EGHttpUtil {

    private static final String TAG = "EGHttpUtil";

    private static final int TIMEOUT = 15000;

    public enum Method {
        GET, POST
    }

    /**
     * Form POST of params (URL-encoded with encode); the body's text. The bridge's Util does it.
     */
    public static String doPost(String url, Map<String, String> params, String encode) {
        return Util.doPost(url, params, encode);
    }

    public static String get(String url) {
        HttpURLConnection connection = null;
        try {
            connection = open(url);
            return readBody(connection, "UTF-8");
        } catch (Exception e) {
            EGUtil.log(TAG, "get failed: " + url + " " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static String pingGetUrl(String url, Map<String, String> params) {
        return url + getRequestData("GET", params, "UTF-8");
    }

    public static String getRequestData(String method, Map<String, String> params, String encode) {
        return Util.getRequestData(method, params, encode);
    }

    public static Bitmap getBitmapforUrl(String url) {
        HttpURLConnection connection = null;
        try {
            connection = open(url);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream is = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            return bitmap;
        } catch (Exception e) {
            EGUtil.log(TAG, "image failed: " + url + " " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    // HttpsURLConnection for https:// addresses, which extends HttpURLConnection.
    private static HttpURLConnection open(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        return connection;
    }

    private static String readBody(HttpURLConnection connection, String encode) throws Exception {
        int code = connection.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            EGUtil.log(TAG, "status " + code + " from " + connection.getURL());
            return "";
        }
        InputStream is = connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = is.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        is.close();
        return out.toString(encode);
    }
}
