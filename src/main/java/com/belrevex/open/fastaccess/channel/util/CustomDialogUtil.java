package com.belrevex.open.fastaccess.channel.util;

import android.app.AlertDialog;
import android.content.Context;

public class CustomDialogUtil {

    /**
     * Tells the player that this package is not on the server's package whitelist.
     */
    public static void packageNameIllegal(Context context) {
        // The back key cannot close it; the button just closes it and nothing else follows.
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage("当前应用包名未通过校验，无法进入游戏，请下载正版游戏。")
                .setCancelable(false)
                .setPositiveButton("确定", null)
                .show();
    }
}
