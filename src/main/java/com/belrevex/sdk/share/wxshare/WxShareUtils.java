/*
 * Sends text, image and web-page shares to WeChat through its open SDK, using one lazily created
 * instance and one IWXAPI. Each share first calls isWxAppstalled, which creates the API if it is
 * missing and returns true when WeChat is absent; in that case the share shows a toast and stops.
 * Otherwise a media object is wrapped in a WXMediaMessage, given a 150-pixel square thumbnail
 * where a bitmap is available, and sent with a timestamped transaction and a scene chosen from
 * type. On Android 7.0 and later, when the installed WeChat supports it, image files are passed as
 * FileProvider content URIs.
 */
package com.belrevex.sdk.share.wxshare;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.open.fastaccess.channel.util.Strings;
import com.belrevex.sdk.account.HLAccountSDK;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

public class WxShareUtils {
    private static WxShareUtils wxShareUtils;
    /**
     * Read when the singleton is constructed, so the channel info must be loaded first.
     */
    private String mAppid = HLAccountSDK.instance.channelInfo.getWx_appId();
    private IWXAPI api;
    /**
     * Used as both width and height, so thumbnails are scaled to 150 by 150 whatever their aspect
     * ratio.
     */
    private static final int THUMB_SIZE = 150;
    /**
     * Only wxShareUrl stores its scene here; the other shares compute theirs inline.
     */
    private int mTargetScene = 0;

    public static WxShareUtils getInstance() {
        if (wxShareUtils == null) {
            wxShareUtils = new WxShareUtils();
        }
        return wxShareUtils;
    }

    public void initWxApi(Context context) {
        // isWxAppstalled returns true when WeChat is missing, and then the API it created is kept.
        // Otherwise that API is replaced by one created with signature checking off.
        if (isWxAppstalled(context)) {
            LogUtil.e("未安装微信，请稍后再试！");
            return;
        }
        api = WXAPIFactory.createWXAPI(context, mAppid, false);
    }

    /**
     * 分享文字。不需要链接
     *
     * @param context
     * @param text
     * @param type    类型。1：朋友 2：朋友圈
     */
    public void wxShareText(Context context, String text, int type) {
        LogUtil.d("Wx share Text:" + text + ",type:" + type + ",context:" + context);
        if (isWxAppstalled(context)) {
            Toast.makeText(context, "未安装微信，请稍后再试！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (context == null) {
            return;
        }
        // A null or empty text stops the share with a toast.
        if (Strings.isNullOrEmpty(text)) {
            Toast.makeText(context, "分享内容为空,请稍后再试！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (api != null) {
            // 初始化一个WXTextObject对象
            WXTextObject textObj = new WXTextObject();
            textObj.text = text;
            // 用WXTextObject对象初始化一个WXMediaMessage对象
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = textObj;
            // 发送文本类型的消息时，也可以不必设置description
            msg.description = text;
            // 构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // transaction用于唯一标识一个请求
            req.transaction = buildTransaction("text");
            req.message = msg;
            req.scene = getTargetScene(type);
            // 调用api接口发送数据到微信
            api.sendReq(req);
        }
    }


    /**
     * 分享图片。不需要链接
     *
     * @param context
     * @param bmp
     * @param type    类型。1：朋友 2：朋友圈
     * @param path    图片路径。传了bmp 其实不需要
     */
    public void wxShareImage(Context context, Bitmap bmp, int type, String path) {
        LogUtil.d("Wx share Image:" + bmp + ",type:" + type + ",path:" + path);
        if (isWxAppstalled(context)) {
            Toast.makeText(context, "未安装微信，请稍后再试！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (api != null) {
            // A bitmap takes precedence; the path is used for the image only when bmp is null.
            WXImageObject imgObj = null;
            // 初始化一个WXImageObject对象
            if (bmp != null) {
                imgObj = new WXImageObject(bmp);
            }
            if (imgObj == null && !Strings.isNullOrEmpty(path)) {
                imgObj = new WXImageObject();
                // Both the installed WeChat's API level and Android 7.0 or later are needed for a
                // content URI; otherwise the raw file path is handed over.
                if (checkVersionValid(context) && checkAndroidNotBelowN()) {
                    File file = new File(path);
                    if (!file.exists()) {
                        Toast.makeText(context, "文件不存在", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The file was checked to exist just above, so getFileUri returns a URI here
                    // rather than null.
                    String contentPath = getFileUri(context, file);
                    LogUtil.d("android 11 share Image path:" + contentPath);
                    imgObj.setImagePath(contentPath);
                } else {
                    imgObj.setImagePath(path);
                }
            }
            // Reached with null only when there is neither a bitmap nor a path.
            if (imgObj == null) {
                Toast.makeText(context, "图片类型为空", Toast.LENGTH_SHORT).show();
                return;
            }
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;
            // 缩略图从路径解码
            if (bmp == null) {
                // Decoding yields null for an unreadable file; the image then goes without a
                // thumbnail.
                bmp = BitmapFactory.decodeFile(path);
            }
            if (bmp != null) {
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
                // The source bitmap, including one passed in by the caller, is recycled once the
                // thumbnail is scaled, so callers must not reuse it.
                bmp.recycle();
                msg.thumbData = WxUtils.bmpToByteArray(thumbBmp, true); // 设置缩略图
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("img");
            req.message = msg;
            req.scene = getTargetScene(type);
            api.sendReq(req);
        }
    }

    /**
     * 用FileProvider获取指定路径文件的对应uri
     * @param context
     * @param file 需要获取uri的文件路径
     * @return uri
     */
    private String getFileUri(Context context, File file) {
        // Returns null for a null or missing file.
        if (file == null || !file.exists()) {
            return null;
        }
        String fileprovider = context.getPackageName() + ".fileprovider";
        Uri photoURI = FileProvider.getUriForFile(context, fileprovider, file);
        // Read permission is granted to the WeChat package so that it can open the content URI.
        context.grantUriPermission("com.tencent.mm", photoURI, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return photoURI.toString();
    }

    /**
     * 分享链接
     *
     * @param context
     * @param title
     * @param desc
     * @param url
     * @param type
     * @param bmp     当有缩略图时的bmp
     */
    public void wxShareUrl(final Context context, String title, String desc, String url, int type, final Bitmap bmp) {
        LogUtil.d("Wx share Url:" + url + ",title:" + title + ",desc:" + desc + ",type:" + type + ",bmp:" + bmp);
        if (isWxAppstalled(context)) {
            Toast.makeText(context, "未安装微信，请稍后再试！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (api != null) {
            // Example: type 1 stores the chat scene, while type 5 falls through to moments.
            mTargetScene = getTargetScene(type);
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = desc;
            if (bmp != null) {
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
                // The caller's bitmap is recycled here, so it must not be used after the call.
                bmp.recycle();
                // 设置缩略图
                msg.thumbData = WxUtils.bmpToByteArray(thumbBmp, true);
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            req.scene = mTargetScene;
            api.sendReq(req);
        }
    }


    /**
     * Example: type 3 gives favorites, while type 0 or any other unlisted value gives moments.
     */
    private int getTargetScene(int type) {
        //1：朋友 2：朋友圈
        if (type == 1) {
            return SendMessageToWX.Req.WXSceneSession;
        } else if (type == 2) {
            return SendMessageToWX.Req.WXSceneTimeline;
        } else if (type == 3) {
            return SendMessageToWX.Req.WXSceneFavorite;
        }
        return SendMessageToWX.Req.WXSceneTimeline;
    }

    private String buildTransaction(final String type) {
        // Example: "img" becomes "img" followed by the current millisecond count; a null type
        // gives the count alone.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    /**
     * Returns true when WeChat is NOT installed. It also creates the API with signature checking
     * on if none exists yet, so api is non-null after this call.
     */
    public Boolean isWxAppstalled(Context context) {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(context, mAppid, true);
        }
        return !api.isWXAppInstalled();
    }

    /**
     * 微信版本是否足够新，可用FileProvider分享本地文件
     */
    public boolean checkVersionValid(Context context) {
        // api must be non-null here; wxShareImage calls this only inside its api check. The
        // installed WeChat's supported API level is compared with a fixed minimum.
        int wxSdkVersion = api.getWXAppSupportAPI();
        if (wxSdkVersion >= 0x27000D00) {
            return true;
        }
        return false;
    }


    public boolean checkAndroidNotBelowN() {
        //5.0 - 21  6.0 -23  7.0-24
        int currentApiVersion = Build.VERSION.SDK_INT;
        // Build.VERSION_CODES.N is API level 24.
        if (currentApiVersion >= Build.VERSION_CODES.N) {
            return true;
        }
        return false;
    }


}
