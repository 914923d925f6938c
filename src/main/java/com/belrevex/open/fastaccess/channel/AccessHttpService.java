package com.belrevex.open.fastaccess.channel;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.BelrevexException;
import com.belrevex.open.fastaccess.channel.util.CacheUtil;
import com.belrevex.open.fastaccess.channel.util.HttpUtil;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.open.fastaccess.channel.util.Strings;
import com.belrevex.open.fastaccess.channel.util.UrlUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's HTTP settings: the device headers every request carries (HttpTask copies
 * getHeaders()), the device ids, and plain blocking GET/POST for calls made off the main thread.
 */
public class AccessHttpService {

    /**
     * ConcurrentHashMap rejects null values, which is why putHeader removes the key on null.
     * Request threads read this map while init writes it.
     */
    private static final Map<String, String> headers = new ConcurrentHashMap<String, String>();
    private static int connectTimeout = 15000;
    private static int readTimeout = 10000;
    private static String udid = "";
    private static String imei = "unknown";

    /**
     * @param context        any context of the app
     * @param config         the package's build settings
     * @param connectTimeout connect timeout of doGet/doPost, ms
     * @param readTimeout    read timeout of doGet/doPost, ms
     * @param maxTask        size of the HTTP task pool (HttpTask keeps its own pool)
     */
    public static void init(Context context, BuildPackageInfo config, int connectTimeout, int readTimeout, int maxTask) {
        // A second init replaces the timeouts, ids and these headers. Headers it does not set
        // again, such as channelId when the new config has no channelInfo, keep their old values.
        AccessHttpService.connectTimeout = connectTimeout;
        AccessHttpService.readTimeout = readTimeout;
        // On a file error this is "", and the "udid" header is stored as "" rather than removed.
        udid = getDeviceId0(context, config);
        imei = readImei(context);
        putHeader("udid", udid);
        putHeader("imei", imei);
        putHeader("os", "android");
        putHeader("packageName", context.getPackageName());
        if (config != null) {
            // A null productId is sent as the text "null".
            putHeader("productId", String.valueOf(config.getProductId()));
            if (config.getChannelInfo() != null) {
                putHeader("channelId", String.valueOf(config.getChannelInfo().getId()));
                putHeader("channel", String.valueOf(config.getChannelInfo().getChannel()));
            }
        }
        // Set only for an Activity context. Otherwise any earlier value stays.
        if (context instanceof Activity) {
            putHeader("versionCode", getVersionCode((Activity) context));
        }
        LogUtil.d("AccessHttpService init " + headers);
    }

    /** The headers every request carries; empty before init. */
    public static Map<String, String> getHeaders() {
        // This is the live map, so a caller's changes reach every later request. request() sends a
        // copy of it.
        return headers;
    }

    /** Adds or replaces a header (a null value removes it). */
    public static void putHeader(String key, String value) {
        if (value == null) {
            headers.remove(key);
        } else {
            headers.put(key, value);
        }
    }

    /** A header value, or "unknown" when there is none. */
    public static String getData(String key) {
        String value = headers.get(key);
        // A header that was never set looks the same as one stored as "unknown", for example imei.
        return value == null ? "unknown" : value;
    }

    /**
     * Adds the signing time to the given request headers and returns them; HttpTask then signs
     * all headers and parameters.
     */
    public static Map<String, String> setSignInfo(Context context, Map<String, String> signHeaders) {
        // The caller's map is changed in place. The value is milliseconds since the epoch.
        signHeaders.put("timestamp", String.valueOf(System.currentTimeMillis()));
        return signHeaders;
    }

    public static String getUDID() {
        return udid;
    }

    public static String getIMEI() {
        return imei;
    }

    /**
     * The SDK's own device id: a random id kept in the file "udid_file_", made on first use.
     */
    public static String getDeviceId0(Context context, BuildPackageInfo buildPackageInfo) {
        // Only the first line is read, and it is trimmed. A missing or empty file gets a new
        // 32-character hex id. On any I/O error "" is returned and nothing is stored, so the next
        // call tries again.
        File file = new File(CacheUtil.getCachePath(context, "udid_file_"));
        try {
            if (file.exists()) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
                String id = reader.readLine();
                reader.close();
                if (!Strings.isNullOrEmpty(id)) {
                    return id.trim();
                }
            }
            String id = UUID.randomUUID().toString().replace("-", "");
            OutputStream out = new FileOutputStream(file);
            out.write(id.getBytes("UTF-8"));
            out.close();
            return id;
        } catch (Exception e) {
            LogUtil.e("getDeviceId0", e);
            return "";
        }
    }

    public static String getVersionCode(Activity activity) {
        try {
            return String.valueOf(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode);
        } catch (Exception e) {
            return "unknown";
        }
    }

    /** Drops characters that would break a "key:value,..." text: spaces , : ; & = " ' | */
    public static String removeSpecialChar(String s) {
        // Example: "a b,c:d" gives "abcd". null gives "".
        return s == null ? "" : s.replaceAll("[\\s,:;&=\"'|]", "");
    }

    /**
     * Blocking GET with the params as query; the callback (may be null) gets 1 and the body, 5 for
     * a host that is not the SDK's, or 4 and the error. Returns the body, or null on failure.
     */
    public static String doGet(String url, Map<String, String> params, AsyncHttpResponse callback) {
        String query = toQuery(params);
        if (query.length() > 0) {
            url = url + (url.contains("?") ? "&" : "?") + query;
        }
        return request("GET", url, null, callback);
    }

    /**
     * Blocking form POST; returns the body, or null on failure (logged).
     */
    public static String doPost(String url, Map<String, String> params) {
        return request("POST", url, toQuery(params), null);
    }

    private static String request(String method, String url, String body, AsyncHttpResponse callback) {
        int status;
        String msg;
        try {
            // Throws BelrevexException for a host that is not the SDK's, which gives status 5.
            UrlUtil.checkUrl(url);
            HttpURLConnection conn = HttpUtil.createHttpConn(url, method, readTimeout, connectTimeout,
                    body != null && body.length() > 0, new HashMap<String, String>(headers));
            if (body != null && body.length() > 0) {
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int code = conn.getResponseCode();
            // getErrorStream() is null when an error reply has no body. Throwing here gives status
            // 4.
            if (code >= 400 && conn.getErrorStream() == null) {
                throw new RuntimeException("responseCode " + code);
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    code < 400 ? conn.getInputStream() : conn.getErrorStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine() drops the line breaks, so the lines of a multi-line body are joined
                // with nothing between them.
                sb.append(line);
            }
            reader.close();
            status = 1;
            msg = sb.toString();
        } catch (BelrevexException e) {
            status = 5;
            msg = "host illegal,url:" + url + ",msg:" + e.getMessage();
        } catch (Exception e) {
            status = 4;
            msg = "other errors,url:" + url + ",msg:" + e.getMessage();
        }
        if (status != 1) {
            LogUtil.w(method + " failed: " + msg);
        }
        if (callback != null) {
            callback.getMsg(status, msg);
        }
        // An empty body gives "". null means failure.
        return status == 1 ? msg : null;
    }

    private static String toQuery(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append("&");
                }
                // Keys are not encoded. A null value is sent as "null". Entry order follows the
                // map's iteration order.
                sb.append(e.getKey()).append("=").append(Uri.encode(String.valueOf(e.getValue())));
            }
        }
        return sb.toString();
    }

    private static String readImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId() needs the phone permission. Any failure, a SecurityException included,
            // gives "unknown".
            String id = tm == null ? null : tm.getDeviceId();
            return Strings.isNullOrEmpty(id) ? "unknown" : id;
        } catch (Throwable e) {
            return "unknown";
        }
    }
}
