/*
 * Static entry point for sharing: init sets up the WeChat and QQ helpers, and each share call
 * forwards to one of them. WeChat shares first store the caller's callback in the public static
 * mShareCallback, overwriting any earlier one, so only the latest share's callback is kept. QQ
 * shares pass their callback straight to the QQ helper instead. The host must forward activity
 * results through onActivityResult for QQ results to reach their callback.
 */
package com.belrevex.sdk.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.belrevex.open.fastaccess.channel.util.Strings;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.callback.ShareCallback;
import com.belrevex.sdk.share.qqshare.QqShareUtils;
import com.belrevex.sdk.share.wxshare.WxShareUtils;

public class ShareUtils {
    private static ShareUtils shareUtils;
    public static ShareCallback mShareCallback;

    /**
     * Created on first call and reused; it is only needed for onActivityResult, the one instance
     * method.
     */
    public static ShareUtils getInstance() {
        if (shareUtils == null) {
            shareUtils = new ShareUtils();
        }
        return shareUtils;
    }

    /**
     * Each platform is set up only when its app id is configured; otherwise the helpers fall back
     * on their own lazy setup when a share is made.
     */
    public static void init(Context context) {
        String wxId = HLAccountSDK.instance.channelInfo.getWx_appId();
        if (!Strings.isNullOrEmpty(wxId)) {
            WxShareUtils.getInstance().initWxApi(context);
        }
        String qqId = HLAccountSDK.instance.channelInfo.getQq_AppId();
        if (!Strings.isNullOrEmpty(qqId)) {
            QqShareUtils.getInstance().init(context);
        }
    }


    /**
     * 分享文字。需要链接资源，用分享链接函数
     * @param context
     * @param text 内容
     * @param type 类型。1：朋友 2：朋友圈
     * @param shareCallback
     */
    public static void shareText(Context context, String text, int type, ShareCallback shareCallback) {
        mShareCallback = shareCallback;
        // WxShareUtils maps type 1 to a chat, 2 to moments, 3 to favorites and anything else to
        // moments.
        WxShareUtils.getInstance().wxShareText(context, text, type);
    }


    /**
     * 分享图片。需要链接资源，用分享链接函数
     * @param context
     * @param bmp 图片
     * @param type 类型。1：朋友 2：朋友圈
     * @param path 图片路径。传了bmp 其实不需要
     * @param shareCallback
     */
    public static void shareImage(Context context, Bitmap bmp, int type, String path, ShareCallback shareCallback) {
        mShareCallback = shareCallback;
        // The bitmap is recycled by WxShareUtils after its thumbnail is made, so the caller must
        // not use it afterwards.
        WxShareUtils.getInstance().wxShareImage(context, bmp, type, path);
    }

    /**
     * 分享链接
     * @param context
     * @param title 标题
     * @param desc 描述
     * @param url 链接地址
     * @param type 1：朋友  2：朋友圈
     * @param bmp 当有缩略图时的bmp
     * @param shareCallback
     */
    public static void shareUrl(final Context context, String title, String desc, String url, int type, final Bitmap bmp, ShareCallback shareCallback) {
        mShareCallback = shareCallback;
        // As with images, a non-null bmp is recycled once the thumbnail is scaled from it.
        WxShareUtils.getInstance().wxShareUrl(context, title, desc, url, type, bmp);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Must be called from the host Activity's onActivityResult, through getInstance, for QQ
        // share results to be delivered.
        QqShareUtils.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static void shareQqImageText(Context context, String url, String title, final String desc, String imageUrl, String localImageUrl, int type, int qzoneType, final ShareCallback shareCallback) {
        // type 1 shares image and text, 2 an image only; qzoneType 1 opens the space and 2 hides
        // it.
        QqShareUtils.getInstance().shareImageText(context, url, title, desc, imageUrl, localImageUrl, type, qzoneType, shareCallback);
    }
}
