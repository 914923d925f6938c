/*
 * Shows a dialog with a new account's name and password and today's date. The dialog's button
 * draws the same name and password into a separate off-screen layout and passes the bitmap to
 * SaveRecoveryCodeUtil.saveImage, which stores it under an AccountInfo folder. The one-argument
 * entry point takes its activity from HLAccountSDK.getGameActivity. Both entry points return
 * without showing anything when the current login response reports a bound phone.
 */
package com.belrevex.sdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.open.fastaccess.channel.util.SysUtil;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.activity.Util;

public class SaveAccountInfoUtil {
    /**
     * Shows the dialog over the game activity, so HLAccountSDK.getGameActivity must return a live
     * activity when this is called.
     */
    public static void alertAndSave(String account, String password) {
        alertAndSave(HLAccountSDK.getGameActivity(), account, password);
    }

    public static void alertAndSave(final Activity activity, final String account, final String password) {
        // A null response counts as not bound, so the dialog still appears before any login
        // response exists.
        if (HLAccountSDK.instance.response != null && HLAccountSDK.instance.response.isBindPhone()) {
            return;
        }

        // show() runs before the window's content is replaced, so the custom layout set below is
        // the one displayed and its views can be looked up.
        final AlertDialog alertDialog = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT).create();
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);

        //控制对话框的长与宽
        Window window = alertDialog.getWindow();
        SysUtil.setFuLLScreen(window);
        // 设置键盘的模式
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        //设置要显示的view
        window.setContentView(R.layout.hl_sdk_regist_success);

        ImageView logoImage = window.findViewById(R.id.id_logo);
        UISwitchUtil.switchLogo(logoImage);

        TextView titleText = window.findViewById(R.id.hl_sdk_title);
        titleText.setText(activity.getResources().getText(R.string.hl_account_msg).toString());

        // INVISIBLE hides the switch and top close controls but keeps their space in the layout,
        // which GONE would collapse.
        window.findViewById(R.id.hl_sdk_switch).setVisibility(View.INVISIBLE);
        window.findViewById(R.id.Hl_Sdk_Close).setVisibility(View.INVISIBLE);

        // 取消按钮
        window.findViewById(R.id.Hl_Sdk_Close2).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                alertDialog.cancel();
            }
        });

        //收集初始数据
        ((TextView) window.findViewById(Util.getResID(activity, "hl_account", "id"))).setText(account);
        ((TextView) window.findViewById(Util.getResID(activity, "hl_pwd", "id"))).setText(password);
        ((TextView) window.findViewById(Util.getResID(activity, "hl_opp_time", "id"))).setText(Util.dateFormat(System.currentTimeMillis() + "", "yyyy-MM-dd"));

        // The save button is found by name through Util.getResID, so the layout must define an id
        // named hl_screen_shot or this lookup fails.
        Button screenShotButton = window.findViewById(Util.getResID(activity, "hl_screen_shot", "id"));
        screenShotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image is built from its own inflated layout, so cancelling the dialog right
                // after saving does not affect what gets saved.
                saveImage(activity, account, password);
                alertDialog.cancel();
            }
        });

        UISwitchUtil.switchBtn(screenShotButton);
    }


    /**
     * Fills the hl_sdk_recovery_account layout with the name, password and a description, renders
     * it off-screen to a bitmap, and saves it through SaveRecoveryCodeUtil.saveImage.
     */
    private static void saveImage(final Activity activity, final String account, final String password) { //账号截屏
        PackageManager pm = activity.getPackageManager();
        ApplicationInfo applicationInfo = activity.getApplicationInfo();
        String gameName = pm.getApplicationLabel(applicationInfo).toString();

        String timeMillis = System.currentTimeMillis() + "";
        // The full timestamp goes into the description text, while the file name below uses a
        // coarser, minute-level stamp.
        String timeDate = Util.dateFormat(timeMillis, "yyyy-MM-dd HH:mm:ss");

        String note1 = activity.getResources().getText(R.string.hl_note1).toString();
        String note2 = activity.getResources().getText(R.string.hl_note2).toString();
        String note3 = activity.getResources().getText(R.string.hl_note3).toString();

        // desc1 is built on its own because its length marks where the game name starts in the
        // combined text.
        String desc1 = note1 + UISwitchUtil.getCompanyName() + note2;
        String desc2 = note3 + timeDate;

        SpannableStringBuilder spannableString = new SpannableStringBuilder(desc1 + gameName + desc2);

        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
        // Colors only the game name red; for example, if desc1 is 30 characters and the app label
        // is 6, the span covers indices 30 to 36.
        spannableString.setSpan(redSpan, desc1.length(), desc1.length() + gameName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        LayoutInflater inflater = LayoutInflater.from(activity);
        // With a null parent the layout is not attached to any window; it exists only to be drawn
        // into a bitmap.
        View layout = inflater.inflate(R.layout.hl_sdk_recovery_account, null);

        ImageView logo = layout.findViewById(R.id.id_logo);
        UISwitchUtil.switchLogo(logo);

        TextView accountText = layout.findViewById(R.id.id_recovery_id);
        accountText.setText(account);

        TextView passwordText = layout.findViewById(R.id.id_recovery_code);
        passwordText.setText(password);

        TextView descText = layout.findViewById(R.id.id_note_desc);
        descText.setText(spannableString);

        layout.setDrawingCacheEnabled(true);
        // An UNSPECIFIED spec ignores the size 0, so measure lets the layout take its natural
        // width and height, and layout places it at that size before the drawing cache is read.
        int reqWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int reqHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        layout.measure(reqWidth, reqHeight);
        layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
        Bitmap bitmap = layout.getDrawingCache();

        // 在 SD 卡中创建一文件夹保存截屏
        String photoUrl = "/AccountInfo/account_message_" + Util.dateFormat(System.currentTimeMillis() + "", "yyyy_MM_dd_hh_mm") + ".png";
        // The file name stamp is minute-precise, so saves within the same minute get the same
        // name.
        SaveRecoveryCodeUtil.saveImage(activity, bitmap, photoUrl, "AccountInfo");
    }
}
