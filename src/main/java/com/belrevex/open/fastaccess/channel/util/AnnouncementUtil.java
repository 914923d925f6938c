package com.belrevex.open.fastaccess.channel.util;

import android.app.Activity;
import android.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class AnnouncementUtil {

    /**
     * Shows the announcement of the init config (value.announcement {title, content, closable}),
     * if there is one. Returns false when it may not be closed: the dialog then has no button and
     * init stops there. No announcement, or a closable one, returns true.
     */
    public static boolean checkAnnouncementType(Activity activity, String initConfigResponse) {
        // initConfigResponse must be JSON text; a missing "value" gives null here and shows
        // nothing.
        JSONObject value = JSON.parseObject(JSON.parseObject(initConfigResponse).getString("value"));
        JSONObject announcement = value == null ? null : value.getJSONObject("announcement");
        // Missing or empty content means no dialog, even when a title is present.
        if (announcement == null || Strings.isNullOrEmpty(announcement.getString("content"))) {
            return true;
        }
        // Only an explicit false makes it unclosable; a missing or null closable counts as
        // closable.
        boolean closable = !Boolean.FALSE.equals(announcement.getBoolean("closable"));
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(announcement.getString("title"))
                .setMessage(announcement.getString("content"))
                .setCancelable(closable);
        if (closable) {
            builder.setPositiveButton("确定", null);
        }
        builder.show();
        return closable;
    }
}
