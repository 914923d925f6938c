/*
 * Builds a request URL from a base, a path and the non-empty parameters in sorted key order.
 * buildSignedUrl then URL-encodes that whole URL and returns its MD5 hex as a signature, not the
 * URL itself. The signature depends on the exact text produced, including parameter order, the
 * trailing separator and the encoding.
 */
package com.quaberia.ugpay.utils.url;

import com.quaberia.ugpay.utils.AppConfig;
import com.quaberia.ugpay.utils.LogUtils;
import com.quaberia.ugpay.utils.crypto.Md5Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

public class UrlUtils {
    private static final String TAG = UrlUtils.class.getName();
    private static boolean DEBUG = AppConfig.DEBUG;
    /**
     * 拼接请求地址
     * 
     * @param path
     * @param baseUrl
     */
    public static String buildUrl(String path, String baseUrl) {

        // Replacement is non-overlapping, so "a///b" becomes "a//b"; the recursion repeats until
        // no "//" is left. baseUrl is not normalized, and the result always ends with "?".
        path = path.replaceAll("//", "/");
        if (path.contains("//")) {
            return buildUrl(path, baseUrl);
        }
        return baseUrl + path + "?";
    }



    /**
     * 拼接请求地址和参数后，对整个地址进行MD5，返回签名
     *
     * @param path 请求地址
     * @param params 请求参数
     */
    public static String buildSignedUrl(String path, TreeMap<String, Object> params, String baseUrl) {
        if (params == null) {
            return null;
        }
        String reqUrl = null;


        // 按参数名进行排序
        List<String> keys = new ArrayList<String>(params.keySet());
        // Keys from a TreeMap already come in natural order, so this sort keeps that order.
        Collections.sort(keys);

        try {
            StringBuffer url = new StringBuffer();
            url.append(buildUrl(path, baseUrl));

            // 遍历已排序的参数,拼接参数
            int size = keys.size();
            for (int i = 0; i < size; i++) {
                String key = keys.get(i);

                // Concatenation turns a null value into "null", so null values are skipped by the
                // "null" check below, as is a literal "null" string.
                String v = params.get(key) + "";
                // 跳过空参数
                if (v == null || v.length() <= 0 || "null".equals(v)) {
                    continue;
                }

                url.append(key);
                url.append('=');
                url.append(URLEncoder.encode(v, "UTF-8"));
                url.append('&');
            }

            // 去除多余的&
            if (url.charAt(url.length() - 1) == '&') {
                url.deleteCharAt(url.length() - 1);
            }

            reqUrl = url.toString();

        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage(), DEBUG);
        }
        // md5加密
        try {
            // The complete URL is encoded again before hashing, so ':' '/' '?' '=' and '&' are
            // percent-escaped in the hashed text.
            reqUrl = URLEncoder.encode(reqUrl, "UTF-8");
            reqUrl = Md5Utils.md5(reqUrl);

        } catch (UnsupportedEncodingException e) {
            LogUtils.e(TAG, e.getMessage(), DEBUG);
        }
        return reqUrl;
    }

}
