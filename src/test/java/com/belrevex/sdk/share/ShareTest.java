package com.belrevex.sdk.share;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.belrevex.sdk.SdkSteps;
import com.belrevex.sdk.callback.ShareCallback;
import com.game.channel.hl.MainActivity;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Sharing through ShareUtils: WeChat is not installed here; QQ goes through its stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private static final String NO_WECHAT = "未安装微信，请稍后再试！";

    /** What the share callback heard: "success:...", "fail:..." or "cancel". */
    private final String[] heard = new String[1];

    private final ShareCallback callback = new ShareCallback() {
        @Override
        public void onSuccess(String msg) {
            heard[0] = "success:" + msg;
        }

        @Override
        public void onFail(String failed) {
            heard[0] = "fail:" + failed;
        }

        @Override
        public void onCancel() {
            heard[0] = "cancel";
        }
    };

    @Test
    public void weChatSharesSayWeChatIsMissing() {
        MainActivity game = SdkSteps.startGame();
        ShareUtils.shareText(game, "a13b 文字", 1, callback);
        assertEquals(NO_WECHAT, ShadowToast.getTextOfLatestToast());
        ShareUtils.shareImage(game, Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888), 2, null, callback);
        assertEquals(NO_WECHAT, ShadowToast.getTextOfLatestToast());
        ShareUtils.shareUrl(game, "a13b", "链接", "http://127.0.0.1:18080/a13b", 1, null, callback);
        assertEquals(NO_WECHAT, ShadowToast.getTextOfLatestToast());
        assertEquals(3, ShadowToast.shownToastCount());
    }

    @Test
    public void qqShareCompletes() {
        MainActivity game = SdkSteps.startGame();
        Tencent.setNextShareDone(true);
        ShareUtils.shareQqImageText(game, "http://127.0.0.1:18080/a13b", "a13b", "图文", "", "/sdcard/a13b.png", 1, 2, callback);
        assertEquals("success:{\"ret\":0}", heard[0]);
    }

    @Test
    public void qqShareCancelled() {
        MainActivity game = SdkSteps.startGame();
        ShareUtils.shareQqImageText(game, "http://127.0.0.1:18080/a13b", "a13b", "图文", "", "/sdcard/a13b.png", 1, 2, callback);
        assertEquals("cancel", heard[0]);
    }
}
