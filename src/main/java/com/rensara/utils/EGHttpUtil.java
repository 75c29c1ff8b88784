package com.rensara.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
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
     * Form POST of params (URL-encoded with encode); the body's text.
     */
    public static String doPost(String url, Map<String, String> params, String encode) {
        HttpURLConnection connection = null;
        try {
            byte[] body = getRequestData("POST", params, encode).getBytes(encode);
            connection = open(url);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream os = connection.getOutputStream();
            os.write(body);
            os.close();
            return readBody(connection, encode);
        } catch (Exception e) {
            EGUtil.log(TAG, "post failed: " + url + " " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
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

    /**
     * GET with {a:"1", b:"x y"} gives "?a=1&b=x+y"; for other methods every pair starts with "&".
     * Null values are sent empty.
     */
    public static String getRequestData(String method, Map<String, String> params, String encode) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String value = entry.getValue() == null ? "" : URLEncoder.encode(entry.getValue(), encode);
                sb.append(sb.length() == 0 && "GET".equals(method) ? "?" : "&");
                sb.append(entry.getKey()).append("=").append(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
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
