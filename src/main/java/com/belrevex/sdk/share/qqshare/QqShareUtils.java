/*
 * Shares to QQ through the Tencent SDK, held as one lazily created instance. init builds the
 * Tencent client with the app id and a file-provider authority. shareImageText sets the client up
 * when needed, maps its arguments into a share Bundle and starts the share. The single
 * qqShareListener passes the outcome to the callback stored by the latest share. onActivityResult
 * must be fed the host's results so the SDK can report back to that listener.
 */
package com.belrevex.sdk.share.qqshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.open.fastaccess.channel.util.Strings;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.callback.ShareCallback;
import com.tencent.tauth.DefaultUiListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class QqShareUtils {
    private static QqShareUtils qqShareUtils;
    private Tencent mTencent;
    /**
     * Read when the singleton is constructed, so the channel info must be loaded before the first
     * getInstance call.
     */
    private String mAppid = HLAccountSDK.instance.channelInfo.getQq_AppId();
    /**
     * Holds the cflag bits sent with the share.
     */
    private int mExtraFlag = 0;
    /**
     * The req_type sent to QQ; it keeps its value between calls.
     */
    private int shareType;
    /**
     * Callback of the most recent share; qqShareListener reads it for every outcome.
     */
    private ShareCallback mShareCallback;

    public static QqShareUtils getInstance() {
        if (qqShareUtils == null) {
            qqShareUtils = new QqShareUtils();
        }
        return qqShareUtils;
    }

    public void init(Context context) {
        String mAppid = HLAccountSDK.instance.channelInfo.getQq_AppId();
        String applicationId = context.getApplicationContext().getPackageName();
        // The authority is the package name plus ".fileprovider", the same one WxShareUtils uses
        // for its content URIs.
        String fileProviderAuthority = applicationId + ".fileprovider";
        LogUtil.e("QQ AppId:" + mAppid);
        mTencent = Tencent.createInstance(mAppid, context, fileProviderAuthority);
    }

    /**
     * 图文分享 文字是分享摘要
     *
     * @param context      上下文
     * @param titleUrl     需要分享页面的URL
     * @param title        需要分享的标题
     * @param comment      分享摘要
     * @param imageUrl     图片URL，为空时使用本地图片地址
     * @param localImgPath 图片本地地址
     * @param type         1:图文分享 ，2:纯图片分享
     * @param shareQzone   1:自动打开空间分享 2:隐藏空间选项
     * @param shareCallback
     */

    public void shareImageText(Context context, String titleUrl, String title, final String comment, String imageUrl, String localImgPath, int type, int shareQzone, ShareCallback shareCallback) {
        mShareCallback = shareCallback;
        if (mTencent == null) {
            init(context);
        }
        // A type other than 1 or 2 leaves shareType at its previous value, 0 before any share.
        if (type == 1) {
            shareType = 1;
        }
        if (type == 2) {
            shareType = 5;
        }

        // Each share sets its own flag: 1 opens the space, 2 hides it, any other value neither.
        mExtraFlag = 0;
        if (shareQzone == 1) {
            mExtraFlag |= 1;
        }
        if (shareQzone == 2) {
            mExtraFlag |= 2;
        }
        final Bundle params = new Bundle();

        // Example: type 2 with shareQzone 1 gives req_type 5 and cflag 1, and the Bundle carries
        // only imageLocalUrl, title and appName.
        if (shareType != 5) {
            params.putString("targetUrl", titleUrl);
            params.putString("summary", comment);
            // With no remote image URL, the local path is sent as imageUrl instead.
            if (Strings.isNullOrEmpty(imageUrl)) {
                params.putString("imageUrl", localImgPath);
            } else {
                params.putString("imageUrl", imageUrl);
            }
        } else {
            params.putString("imageLocalUrl", localImgPath);
        }
        params.putString("title", title);
        String appName = getAppName(context);
        params.putString("appName", appName);
        params.putInt("req_type", shareType);
        params.putInt("cflag", mExtraFlag);
        mTencent.shareToQQ((Activity) context, params, qqShareListener);
    }

    /**
     * Returns the app's label, or an empty string for a null context or any failure.
     */
    private String getAppName(Context ctx) {
        if(ctx == null) {
            return "";
        }
        try{
            PackageManager packageManager = ctx.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            // A zero labelRes means the label is a plain string rather than a resource; a null
            // label throws and is caught, giving "".
            if (labelRes == 0) {
                return ctx.getApplicationInfo().nonLocalizedLabel.toString();
            }
            return ctx.getString(labelRes);
        }catch (Exception e) {
            LogUtil.e("获取应用名称异常：" + e.getMessage());
        }
        return "";
    }

    /**
     * One listener serves every share, so results always go to whichever callback was stored last.
     */
    IUiListener qqShareListener = new DefaultUiListener() {
        @Override
        public void onCancel() {
            LogUtil.d("qqShareListener onCancel");
            mShareCallback.onCancel();
        }

        @Override
        public void onComplete(Object response) {
            LogUtil.e("qqShareListener onComplete：" + response.toString());
            mShareCallback.onSuccess(response.toString());

        }

        @Override
        public void onError(UiError e) {
            LogUtil.e("qqShareListener onError：" + e.errorMessage);
            mShareCallback.onFail(e.errorMessage);
        }

        @Override
        public void onWarning(int code) {
            LogUtil.e("qqShareListener onWarning：" + code);
            // Only warning code -19 is reported as a failure; other warnings are just logged.
            if (code == -19) {
                mShareCallback.onFail("请授权手Q访问分享的文件的读取权限!");
            }
        }
    };


    public void shareQzone(Context context, int type, ShareCallback shareCallback) {

    }



    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10103: QQ share request code
        if (requestCode == 10103) {
            // Results with any other request code are ignored.
            Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
        }
    }

}
