/*
 * Builds a BI form for one event on the caller's thread and posts it from one daemon worker, so
 * reports go out one at a time in call order and never block the caller. Each form carries snid,
 * gameid, clientid, the current date, the fixed metric and a jsonString holding the device map,
 * the action name, value, the extra map and, when a user is logged in, the user id. Shared state
 * is only read here: the statics of ChannelInfo and the buildPackageInfo and userLoginResponse of
 * AbstractChannelInterfaceImpl.
 */
package com.belrevex.open.fastaccess.channel;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.UserExtDataKeys.Action;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.open.fastaccess.channel.util.Strings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Reports the SDK's own events (login page, pay, exit, ...) to BI, metric "equipment", with the
 * device values of ChannelInfo.BI_MAP and BI_EXTRA. Sent in the background, and only once the
 * init config has turned BI on (ChannelInfo.HL_BI_SWITCH); otherwise only logged.
 */
public class EquipmentDataSender {

    /**
     * One thread with an unbounded queue for all sends; as a daemon it does not keep the process
     * alive, so queued reports can be lost when the process exits.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "equipmentDataSender");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void send(Action action) {
        // An event without its own value is sent with the empty string.
        send(action, "");
    }

    public static void send(final Action action, final String value) {
        LogUtil.bi("equipment " + action + " " + value);
        final BuildPackageInfo info = AbstractChannelInterfaceImpl.buildPackageInfo;
        // The log line comes first, so each event is traced even when the checks below stop it.
        if (!ChannelInfo.HL_BI_SWITCH || info == null || Strings.isNullOrEmpty(info.getBiUrl())) {
            return;
        }
        final Map<String, String> params = new HashMap<String, String>();
        params.put("snid", info.getSnid() == null || info.getSnid() == 0 ? "200" : String.valueOf(info.getSnid()));
        // Example: an empty BI_GAME_ID with productId 12 sends gameid "12"; a set BI_GAME_ID wins
        // over productId.
        params.put("gameid", Strings.isNullOrEmpty(ChannelInfo.BI_GAME_ID) ? String.valueOf(info.getProductId()) : ChannelInfo.BI_GAME_ID);
        params.put("clientid", Strings.isNullOrEmpty(ChannelInfo.BI_CLIENTID) ? "1" : ChannelInfo.BI_CLIENTID);
        // Date in the device's default time zone; Locale.US fixes the digits, for example
        // "2020-01-31" style text.
        params.put("ds", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        params.put("metric", "equipment");
        JSONObject json = new JSONObject();
        // BI_MAP goes in first, so any "action", "value" or "extra" key of its own is overwritten
        // below; both maps are copied now so later changes don't alter this report.
        json.putAll(new HashMap<String, Object>(ChannelInfo.BI_MAP));
        json.put("action", action.name());
        json.put("value", value);
        json.put("extra", new HashMap<String, String>(ChannelInfo.BI_EXTRA));
        UserLoginResponse user = AbstractChannelInterfaceImpl.userLoginResponse;
        if (user != null) {
            json.put("userid", user.getUid());
        }
        params.put("jsonString", JSON.toJSONString(json));
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A failure is only logged; the report is not retried.
                    AccessHttpService.doPost(ChannelInfo.getBiUrl("equipment"), params);
                } catch (Exception e) {
                    LogUtil.bi("equipment send failed", e);
                }
            }
        });
    }
}
