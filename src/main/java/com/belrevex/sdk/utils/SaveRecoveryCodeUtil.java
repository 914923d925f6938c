/*
 * Shows a guest-user dialog and, in the same call, draws the recovery id and code from the login
 * response into an off-screen layout and saves it as a PNG. saveImage, which SaveAccountInfoUtil
 * also uses, first asks for storage permission through PermissionsActivity. In its callback it
 * tries MediaStore on Android 10 and later, then a direct write to the public Pictures directory,
 * then the app's own external Pictures directory. The most recent dialog is kept in a static field
 * so tryCancelDialog can close it from elsewhere.
 */
package com.belrevex.sdk.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevex.open.fastaccess.channel.UserLoginResponse;
import com.belrevex.open.fastaccess.channel.callback.CommonCallback;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.open.fastaccess.channel.util.SysUtil;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.activity.Util;
import com.belrevex.sdk.util.PermissionsActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class SaveRecoveryCodeUtil {
    /**
     * Only the newest dialog is kept; a second alertRecoveryCode call replaces the reference, so
     * tryCancelDialog can then close only that newest one.
     */
    private static AlertDialog alertDialog;

    public static void alertRecoveryCode(final Activity activity, final UserLoginResponse resp) {
        // Any exception, including one from building or saving the image, is logged here; the
        // dialog may already be on screen when it happens.
        try {
            alertDialog = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT).create();
            alertDialog.show();
            alertDialog.setCanceledOnTouchOutside(false);

            //控制对话框的长与宽
            Window window = alertDialog.getWindow();
            SysUtil.setFuLLScreen(window);
            //设置要显示的view
            window.setContentView(R.layout.hl_sdk_alert_guest);

            Button commitButton = window.findViewById(R.id.hl_commit);
            commitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.cancel();
                }
            });
            UISwitchUtil.switchBtn(commitButton);

            // The image is saved right after the dialog appears, with no user action needed.
            saveRecoveryCodeImage(activity, resp);
        } catch (Exception e) {
            LogUtil.e(e.getMessage(), e);
        }
    }

    /**
     * Does nothing when no dialog was ever created or the last one is already closed.
     */
    public static void tryCancelDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.cancel();
        }
    }


    /***
     * 保存恢复码图片
     */
    private static void saveRecoveryCodeImage(final Activity activity, final UserLoginResponse resp) {
        // Both values are cast to String; a non-String value throws ClassCastException, which the
        // caller's try block logs.
        String id = (String) resp.getExtendInfo().get("codeId");
        String code = (String) resp.getExtendInfo().get("codeValue");

        PackageManager pm = activity.getPackageManager();
        ApplicationInfo applicationInfo = activity.getApplicationInfo();
        String gameName = pm.getApplicationLabel(applicationInfo).toString();

        String note1 = activity.getResources().getText(R.string.hl_note1).toString();
        String note2 = activity.getResources().getText(R.string.hl_note4).toString();
        String note3 = activity.getResources().getText(R.string.hl_note5).toString();

        String desc1 = note1 + UISwitchUtil.getCompanyName() + note2;

        // Unlike the account image, no timestamp is appended; note3 directly follows the game
        // name.
        SpannableStringBuilder spannableString = new SpannableStringBuilder(desc1 + gameName + note3);

        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
        // The red span starts at desc1.length() and runs for the app label's length, for example
        // from 25 to 31 for a six-character label.
        spannableString.setSpan(redSpan, desc1.length(), desc1.length() + gameName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        LayoutInflater inflater = LayoutInflater.from(activity);
        View layout = inflater.inflate(R.layout.hl_sdk_recovery_code, null);
        ImageView logo = layout.findViewById(R.id.id_logo);
        UISwitchUtil.switchLogo(logo);

        TextView idText = layout.findViewById(R.id.id_recovery_id);
        idText.setText(id);

        TextView codeText = layout.findViewById(R.id.id_recovery_code);
        codeText.setText(code);

        TextView descText = layout.findViewById(R.id.id_note_desc);
        descText.setText(spannableString);

        layout.setDrawingCacheEnabled(true);
        int reqWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int reqHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        layout.measure(reqWidth, reqHeight);
        layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
        Bitmap bitmap = layout.getDrawingCache();

        // 在 SD 卡中创建一文件夹保存截屏
        String photoUrl = "/AccountInfo/account_recovery_" + Util.dateFormat(System.currentTimeMillis() + "", "yyyy_MM_dd_hh_mm") + ".png";
        // The file name prefix account_recovery_ keeps these images apart from the
        // account_message_ images in the same AccountInfo folder.
        saveImage(activity, bitmap, photoUrl, "AccountInfo");
    }

    /**
     * Fills a new DisplayMetrics from the activity's default display; none of the other methods
     * here calls it.
     */
    public static DisplayMetrics getDisplayMetrics(Activity activity) {

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    /**
     * photoUrl is a path relative to Pictures, such as /AccountInfo/name.png; File resolves the
     * leading slash against the parent, so the public target is Pictures/AccountInfo/name.png.
     */
    public static void saveImage(final Activity activity, final Bitmap bitmap, final String photoUrl, final String parentPath) {
        final File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        final File photoFile = new File(file, photoUrl);

        ArrayList<String> permissions = new ArrayList<>();
        // On versions below 16 the list stays empty, so the request carries no permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {//如果 SDK 版本 >=16，需要动态申请存储权限
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // All saving happens inside this callback, so nothing is written until the permission
        // request reports back.
        PermissionsActivity.request(activity, permissions, 2, new CommonCallback() {
            @Override
            public void process(int responseCode, boolean success, Object... entity) {
                boolean bitMapOk;
                // When permission is not granted, MediaStore is skipped and control goes straight
                // to the direct file write below.
                if (success) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {// SDK >= 29, 使用 MediaStore 保存到公有目录
                        final ContentValues values = new ContentValues();
                        // MediaStore receives only the bare file name; the folder comes from
                        // RELATIVE_PATH.
                        values.put(MediaStore.Images.Media.DISPLAY_NAME, photoFile.getName());
                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
                        if (!TextUtils.isEmpty(parentPath)) {
                            // For example, a parentPath of AccountInfo gives Pictures/AccountInfo;
                            // an empty parentPath leaves the folder to MediaStore's default.
                            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + parentPath);
                        }
                        ContentResolver resolver = activity.getContentResolver();
                        Uri insertUri = null;
                        ParcelFileDescriptor descriptor = null;
                        try {
                            Uri external = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                            // If insert or opening the descriptor fails, the exception is printed
                            // and control falls through to the direct file write.
                            insertUri = resolver.insert(external, values);

                            descriptor = resolver.openFileDescriptor(insertUri, "w", null);
                            bitMapOk = bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(descriptor.getFileDescriptor()));
                            // Only a successful compress returns early; a false result continues
                            // to the file write below.
                            if (bitMapOk) {
                                Toast.makeText(activity, R.string.hl_screenshot_save, Toast.LENGTH_LONG).show();
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Runs on the early return as well, so the descriptor is closed in
                            // every case.
                            if (descriptor != null) {
                                try {
                                    descriptor.close();
                                } catch (Exception ex) {
                                }
                            }
                        }
                    }
                }
                // Set only when a write succeeds, and read by the finally block to decide whether
                // to request a media scan.
                File resultFile = null;//实际保存成功的文件
                try {
                    // The result of mkdirs is ignored; a missing folder shows up as an exception
                    // from FileOutputStream, which starts the private-directory fallback.
                    photoFile.getParentFile().mkdirs();
                    FileOutputStream out = new FileOutputStream(photoFile);
                    // A false result from compress gives no toast and no fallback; only an
                    // exception triggers the private directory.
                    bitMapOk = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                    if (bitMapOk) {
                        resultFile = photoFile;
                        Toast.makeText(activity, R.string.hl_screenshot_save, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    //公有目录保存失败时，改存到应用的私有目录
                    try {
                        // The private-directory copy uses the same relative photoUrl, so the
                        // folder structure mirrors the public one.
                        File externalFilesDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);//路径为应用的私有目录
                        File photoFile2 = new File(externalFilesDir, photoUrl);
                        photoFile2.getParentFile().mkdirs();
                        FileOutputStream out2 = new FileOutputStream(photoFile2);
                        bitMapOk = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out2);
                        out2.close();
                        if (bitMapOk) {
                            resultFile = photoFile2;
                            // This toast includes the private directory's absolute path, since the
                            // file is not in the public Pictures folder.
                            String tip = activity.getString(R.string.hl_screenshot_save_privder, externalFilesDir.getAbsolutePath());
                            Toast.makeText(activity, tip, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                } finally {
                    //保存成功后通知媒体库扫描该文件
                    if (resultFile != null) {
                        // The MediaStore branch returns before this point, so the scan broadcast
                        // follows only a successful direct file write.
                        try {
                            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            scanIntent.setData(Uri.fromFile(resultFile));
                            activity.sendBroadcast(scanIntent);
                        } catch (Exception ex) {
                        }
                    }
                }
            }
        });
    }
}
