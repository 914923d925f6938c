package com.belrevex.open.fastaccess.channel.util;

import android.net.Uri;

import com.belrevex.open.fastaccess.channel.AbstractChannelInterfaceImpl;
import com.belrevex.open.fastaccess.channel.BuildPackageInfo;

import java.util.UUID;

public class UrlUtil {

    /**
     * Appends a random "uuid" parameter, so each request has its own id.
     */
    public static String addUUID(String url) {
        // url must not be null. Each call adds a new 32-character hex id.
        return url + (url.contains("?") ? "&" : "?") + "uuid=" + UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Only the hosts of the configured API addresses (accessOpenApiUrl, chargeOpenApiUrl, biUrl of
     * channel_config.json) may be called; any other host, or no configuration, is illegal.
     */
    public static void checkUrl(String url) throws BelrevexException {
        // A URL with no host, such as a relative path, is rejected before the allow list is
        // checked.
        String host = url == null ? null : Uri.parse(url).getHost();
        if (Strings.isNullOrEmpty(host)) {
            throw new BelrevexException("url illegal: " + url);
        }
        // Until buildPackageInfo is set, every URL is rejected.
        BuildPackageInfo info = AbstractChannelInterfaceImpl.buildPackageInfo;
        if (info != null) {
            for (String api : new String[]{info.getAccessOpenApiUrl(), info.getChargeOpenApiUrl(), info.getBiUrl()}) {
                // Only the host is compared, ignoring case. The scheme, port and path of the
                // configured address are not checked.
                if (api != null && host.equalsIgnoreCase(Uri.parse(api).getHost())) {
                    return;
                }
            }
        }
        throw new BelrevexException("host not allowed: " + host);
    }
}
