package com.belrevex.open.fastaccess.channel.application;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.belrevex.open.fastaccess.channel.BuildPackageInfo;
import com.belrevex.open.fastaccess.channel.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads the package's build settings from assets/channel_config.json once and keeps them.
 */
public class OldProcessApplicationImpl {

    /**
     * Set only by a parse that returns a value; while it is null, every call reads the file again.
     */
    private static BuildPackageInfo buildPackageInfo;

    /**
     * The settings of assets/channel_config.json; null (logged) when the file is missing or not
     * valid JSON.
     */
    public static synchronized BuildPackageInfo getBuildPackageInfo(Context context) {
        if (buildPackageInfo == null) {
            try {
                InputStream in = context.getAssets().open("channel_config.json");
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Copies in 4096-byte chunks until read returns -1, so a file of any length is
                // read whole.
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                in.close();
                buildPackageInfo = JSON.parseObject(out.toString("UTF-8"), BuildPackageInfo.class);
            } catch (Exception e) {
                LogUtil.e("read channel_config.json failed", e);
            }
        }
        return buildPackageInfo;
    }
}
