/*
 * Shows a dialog at the top of the screen that the user cannot cancel. It closes when tapped or
 * after 3.5 seconds through a Timer. Depending on loginType, a tap while logged in opens either
 * the real-name screen directly or, for tryLogin, the bind screen. The bind path sets a static
 * flag so that a later tryAlertRealName call opens the real-name screen once.
 */
package com.belrevex.sdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import com.belrevex.open.fastaccess.channel.util.SysUtil;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.activity.BaseContentActivity;
import com.belrevex.sdk.channel.Constants;

import java.util.Timer;
import java.util.TimerTask;

public class ShowLoginToastUtil {
    /**
     * Shared by the tap handler and tryAlertRealName; it is set only on the tryLogin bind path and
     * cleared when read.
     */
    private static boolean needSecondAlertTab = false;

    public static void alert(final Activity activity, final int loginType) {
        final AlertDialog alertDialog = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT).create();
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        // With both flags off, neither an outside touch nor the back key closes the dialog; only
        // the tap or the timer does.
        alertDialog.setCancelable(false);

        //控制对话框的长与宽
        Window window = alertDialog.getWindow();
        SysUtil.setFuLLScreen(window);
        //设置要显示的view
        window.setContentView(R.layout.hl_sdk_login_toast);

        window.setWindowAnimations(R.style.hl_anim_view);
        window.setGravity(Gravity.TOP);

        window.findViewById(R.id.id_login_toast).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HLAccountSDK.instance.isLogined) {
                    if (loginType == LoginTypeConstants.belrevex) {
                        Bundle bundle = new Bundle();
                        // The same bundle is built in tryAlertRealName, so both paths open the
                        // real-name screen with identical arguments.
                        bundle.putInt(Constants.OPEN_REAL_NAME_TYPE, 2);
                        BaseContentActivity.start(activity, BaseContentActivity.Type_RealNameAuth, bundle);
                    } else if (loginType == LoginTypeConstants.tryLogin) {
                        needSecondAlertTab = true;
                        BaseContentActivity.start(activity, BaseContentActivity.Type_Bind);
                    }
                }
                // Runs on every tap, including when no one is logged in or loginType matches
                // neither constant.
                alertDialog.cancel();
            }
        });

        // The Timer runs its task on its own thread; cancelling it after the one run lets that
        // thread end.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                alertDialog.cancel();
                timer.cancel();
            }
        }, 3500);
    }

    public static void tryAlertRealName(Activity activity) {
        if (needSecondAlertTab) {
            // Cleared before starting the screen, so repeated calls open it only once per bind
            // flow.
            needSecondAlertTab = false;
            Bundle bundle = new Bundle();
            bundle.putInt(Constants.OPEN_REAL_NAME_TYPE, 2);
            BaseContentActivity.start(activity, BaseContentActivity.Type_RealNameAuth, bundle);
        }
    }
}
