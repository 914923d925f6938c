/*
 * Exercises ShareUtils' WeChat and QQ share calls inside a started game under Robolectric. A
 * single callback records the latest outcome, which the QQ tests assert on. The WeChat tests first
 * expect a toast while no WeChat package exists. They then install a package carrying the
 * signature the WeChat SDK compares against and inspect the intent sent to it. The QQ tests choose
 * the next share's result through the Tencent class, or leave it unset, and read the flag
 * QqShareUtils kept through reflection.
 */
package com.belrevex.sdk.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;

import com.belrevex.sdk.SdkSteps;
import com.belrevex.sdk.callback.ShareCallback;
import com.belrevex.sdk.share.qqshare.QqShareUtils;
import com.game.channel.hl.MainActivity;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Sharing through ShareUtils: WeChat through its SDK, once a test installs it; QQ through its stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Toast text the WeChat paths are expected to show while the WeChat package is absent; it is
     * compared with assertEquals, so it must match the shown text character for character.
     */
    private static final String NO_WECHAT = "未安装微信，请稍后再试！";

    /** What the share callback heard: "success:...", "fail:..." or "cancel". */
    private final String[] heard = new String[1];

    /**
     * Every method prefixes its result, so one string comparison tells both which callback ran and
     * its payload; onSuccess("{\"ret\":0}") stores "success:{\"ret\":0}".
     */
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
    public void weChatSharesNeedWeChatAndCarryAThumbnail() throws Exception {
        MainActivity game = SdkSteps.startGame();
        // Before any WeChat package is installed, text, image and URL shares are each expected to
        // stop at the toast rather than send anything.
        ShareUtils.shareText(game, "a13b 文字", 1, callback);
        assertEquals(NO_WECHAT, ShadowToast.getTextOfLatestToast());
        ShareUtils.shareImage(game, Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888), 2, null, callback);
        assertEquals(NO_WECHAT, ShadowToast.getTextOfLatestToast());
        ShareUtils.shareUrl(game, "a13b", "链接", "http://127.0.0.1:18080/a13b", 1, null, callback);
        assertEquals(NO_WECHAT, ShadowToast.getTextOfLatestToast());
        // Three shares and a count of 3 show that each call raised exactly one toast.
        assertEquals(3, ShadowToast.shownToastCount());

        installWeChat();
        // A fresh game is started after installing, so the next share runs against an activity
        // created once the package is present.
        game = SdkSteps.startGame();
        ShareUtils.shareImage(game, Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888), 1, null, callback);
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        // The intent must carry non-empty thumbnail bytes under this extra, taken from the 300 by
        // 300 bitmap.
        assertTrue(sent.getByteArrayExtra("_wxobject_thumbdata").length > 0);
    }

    @Test
    public void weChatImageFromAFileThatIsNoImageGoesWithoutThumbnail() throws Exception {
        installWeChat();
        MainActivity game = SdkSteps.startGame();
        File notImage = new File(game.getExternalFilesDir(null), "a13c.png");
        try (FileWriter w = new FileWriter(notImage)) {
            w.write("not an image");
        }
        ShadowBitmapFactory.setAllowInvalidImageData(false); // decodes as Android does: no image, no bitmap
        // The bitmap is null and the path names a text file, so no thumbnail can be decoded; the
        // only expectation is that the intent still targets the WeChat package.
        ShareUtils.shareImage(game, null, 1, notImage.getPath(), callback);
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
    }

    /** WeChat on the device, signed as the WeChat SDK checks. */
    private static void installWeChat() throws Exception {
        // The private static WX_APP_SIGNATURE is read by reflection, so the installed package is
        // signed with exactly the value the SDK compares against.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = wechat.packageName;
        wechat.signatures = new Signature[] {new Signature((String) signature.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    @Test
    public void qqShareCompletes() {
        MainActivity game = SdkSteps.startGame();
        // Sets the Tencent class to report the next share as done; qqShareCancelled leaves this
        // unset and expects "cancel" instead.
        Tencent.setNextShareDone(true);
        ShareUtils.shareQqImageText(game, "http://127.0.0.1:18080/a13b", "a13b", "图文", "", "/sdcard/a13b.png", 1, 2, callback);
        assertEquals("success:{\"ret\":0}", heard[0]);
    }

    @Test
    public void qqSpaceFlagIsThatOfEachShare() {
        MainActivity game = SdkSteps.startGame();
        // Two shares differ only in their last argument, 1 then 2; mExtraFlag must end at 2, so
        // each share's flag replaces the earlier one.
        ShareUtils.shareQqImageText(game, "http://127.0.0.1:18080/a13c", "a13c", "图文", "", "/sdcard/a13c.png", 1, 1, callback);
        ShareUtils.shareQqImageText(game, "http://127.0.0.1:18080/a13c", "a13c", "图文", "", "/sdcard/a13c.png", 1, 2, callback);
        assertEquals(2, (int) ReflectionHelpers.getField(QqShareUtils.getInstance(), "mExtraFlag"));
    }

    @Test
    public void qqShareCancelled() {
        MainActivity game = SdkSteps.startGame();
        // Without setNextShareDone, the share is expected to end in onCancel.
        ShareUtils.shareQqImageText(game, "http://127.0.0.1:18080/a13b", "a13b", "图文", "", "/sdcard/a13b.png", 1, 2, callback);
        assertEquals("cancel", heard[0]);
    }
}
