/*
 * Calls MainActivity's Unity-facing device methods and checks what reaches Android: calendar rows
 * in CalendarProvider, WebView visibility and URLs, recorded activity starts, the clipboard, and
 * media-store inserts. Replies to Unity are read through Harness by message code. Work that
 * finishes later is awaited with waitUnity or waitFor, which pump the main looper. The started
 * helper drains recorded starts up to the first with the wanted action, consuming earlier ones.
 * The gallery test serves its image from a local HTTP server.
 */
package com.game.channel.hl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** The game shell's device helpers as Unity calls them: calendar, web views, apk, apps, notifications, clipboard, gallery, ids. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

    /** The next started activity whose action is this one, or null. */
    private static Intent started(String action) {
        Intent intent;
        // Each getNextStartedActivity call removes the intent from the queue, so skipped intents
        // are lost and a later call sees only newer starts; null once the queue is empty.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    private static List<Long> eventIds(CalendarProvider calendar, String title) {
        List<Long> ids = new ArrayList<>();
        // Reads the provider's table directly, not through a content resolver, so the check does
        // not depend on the provider's id handling.
        try (Cursor c = calendar.db.query("events", new String[]{"_id"}, "title=?", new String[]{title}, null, null, null)) {
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
            }
        }
        return ids;
    }

    @Test
    public void calendarEventsAreReplacedByTitleAndDeletedById() {
        // The provider is registered under the calendar authority before the game starts, so the
        // game's calendar calls resolve to it.
        CalendarProvider calendar = Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        MainActivity game = Harness.startGame();
        // Two events share one title and a third has another; the assertions expect the second
        // call for the shared title to replace the first.
        game.AddCalendarEvent("签到", "first", 1000L, 10);
        game.AddCalendarEvent("签到", "second", 2000L, 15);
        game.AddCalendarEvent("活动", "party", 3000L, 5);

        List<Long> signIn = eventIds(calendar, "签到");
        assertEquals(1, signIn.size());
        // Joining reminders to the surviving event checks that it holds the second call's
        // description, start 2000 and reminder minutes 15.
        try (Cursor c = calendar.db.rawQuery("SELECT description, dtstart, minutes FROM events JOIN reminders"
                + " ON reminders.event_id = events._id WHERE events._id = " + signIn.get(0), null)) {
            assertTrue(c.moveToFirst());
            assertEquals("second", c.getString(0));
            assertEquals(2000L, c.getLong(1));
            assertEquals(15, c.getInt(2));
        }

        // DeleteCalendarEvent takes ids joined by a comma; after deleting both remaining ids, the
        // events table must be empty.
        game.DeleteCalendarEvent(signIn.get(0) + "," + eventIds(calendar, "活动").get(0));
        assertEquals(0, DatabaseUtils.queryNumEntries(calendar.db, "events"));
    }

    @Test
    public void webViewsShowTheirPageAndCloseHidesAll() {
        MainActivity game = Harness.startGame();
        ViewGroup content = game.findViewById(android.R.id.content);
        List<WebView> views = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof WebView) {
                views.add((WebView) content.getChildAt(i));
            }
        }
        assertEquals(3, views.size()); // created in onCreate in this order: Center, Lottery, HomePage

        game.WV_LoadURL_Center("http://127.0.0.1/center");
        game.WV_LoadURL_Lottery("http://127.0.0.1/lottery");
        game.WV_LoadURL_HomePage("http://127.0.0.1/home");
        String[] urls = {"http://127.0.0.1/center", "http://127.0.0.1/lottery", "http://127.0.0.1/home"};
        // The child order noted above is what lets index i pair each view with the URL of the
        // matching load call.
        for (int i = 0; i < 3; i++) {
            assertEquals(View.VISIBLE, views.get(i).getVisibility());
            assertEquals(urls[i], shadowOf(views.get(i)).getLastLoadedUrl());
        }

        game.WV_Close();
        for (WebView view : views) {
            assertEquals(View.GONE, view.getVisibility());
        }
    }

    @Test
    public void installApkCopiesTheFileAndStartsTheInstaller() throws Exception {
        MainActivity game = Harness.startGame();
        File apk = new File(game.getCacheDir(), "update.apk");
        Files.write(apk.toPath(), "apk bytes".getBytes(StandardCharsets.UTF_8));
        game.InstallApk(apk.getPath());
        // The copy finishes later, so the test waits for the code 14 "end" reply, which waitUnity
        // gets by pumping the main looper.
        assertEquals("end", Harness.waitUnity(14).getString("msg"));

        File copy = new File(game.getFilesDir(), "slm_release.apk");
        // The copy sits in the files directory under a fixed name and must be byte-identical to
        // the source.
        assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(copy.toPath()));
        Intent install = started(Intent.ACTION_VIEW);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent's data is a content URI under the app's file-provider authority, not
        // a plain file path.
        assertEquals("com.game.channel.hl.fileprovider", install.getData().getAuthority());
    }

    @Test
    public void installApkOfAMissingFileStartsNothingButStillEnds() {
        MainActivity game = Harness.startGame();
        game.InstallApk(new File(game.getCacheDir(), "missing.apk").getPath());
        // A missing source still ends with code 14 "end", but no view intent is started.
        assertEquals("end", Harness.waitUnity(14).getString("msg"));
        assertNull(started(Intent.ACTION_VIEW));
    }

    @Test
    public void isAppInstalledAnswersAndStartAnotherAppLaunchesIt() {
        MainActivity game = Harness.startGame();
        // Registers another package with a launcher activity, so the package manager can resolve a
        // launch intent for it.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.game";
        shadowOf(game.getPackageManager()).installPackage(other);
        ComponentName main = new ComponentName("com.other.game", "com.other.game.Main");
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(main, launcher);

        game.IsAppInstalled("com.other.game");
        // Harness.last returns the newest code 12 message, so the second assertion reads the
        // second answer, not the first.
        assertEquals("YES", Harness.last(12).getString("msg"));
        game.IsAppInstalled("com.not.there");
        assertEquals("NO", Harness.last(12).getString("msg"));

        game.StartAnotherApp("com.other.game");
        // The launch intent must name the registered launcher activity; started skips any other
        // intents queued before it.
        assertEquals(main, started(Intent.ACTION_MAIN).getComponent());
    }

    @Test
    public void notifyStateAndSettingsScreen() {
        MainActivity game = Harness.startGame();
        game.GetIsNotifyEnabled();
        // Notifications start enabled on the shadow manager, giving "YES" on code 15; disabling
        // them gives "NO".
        assertEquals("YES", Harness.last(15).getString("msg"));
        shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        game.GetIsNotifyEnabled();
        assertEquals("NO", Harness.last(15).getString("msg"));

        game.OpenToNotificationSetting();
        Intent settings = started(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        // The settings intent names this app through EXTRA_APP_PACKAGE.
        assertEquals(game.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void copyTextToClipboard() {
        MainActivity game = Harness.startGame();
        game.CopyTextToClipboard("邀请码 ABC123");
        ClipboardManager cm = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        // The primary clip's first item must hold the text unchanged.
        assertEquals("邀请码 ABC123", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void saveImageToGalleryFetchesAndSavesTheImage() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 by 8 PNG is encoded on the JVM with ImageIO, to be served as the download.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 lets the system choose a free port, which is read back when building the URL.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/pic.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png.toByteArray());
            }
        });
        http.start();
        try {
            MainActivity game = Harness.startGame();
            ShadowContentResolver resolver = shadowOf(game.getContentResolver());
            // Seeds the insert id counter, so the game's media-store insert yields the URI ending
            // in /1 whose output stream is captured next.
            resolver.setNextDatabaseIdForInserts(0);
            ByteArrayOutputStream saved = new ByteArrayOutputStream();
            resolver.registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), saved);

            game.SaveImageToGallery("http://127.0.0.1:" + http.getAddress().getPort() + "/pic.png");
            // Saving runs after other work on the looper, so the test waits until more than two
            // bytes have been written before checking the header.
            assertTrue(Harness.waitFor(() -> saved.size() > 2, 10000));
            // A PNG was served, but the stored bytes must start with 0xFF 0xD8, so the image is
            // re-encoded before saving.
            assertEquals((byte) 0xFF, saved.toByteArray()[0]); // a JPEG
            assertEquals((byte) 0xD8, saved.toByteArray()[1]);
            // The newest insert statement is taken as the game's own insert.
            ShadowContentResolver.InsertStatement insert = resolver.getInsertStatements().get(resolver.getInsertStatements().size() - 1);
            assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
            assertEquals("image/jpeg", insert.getContentValues().getAsString(MediaStore.Images.Media.MIME_TYPE));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            http.stop(0);
        }
    }

    @Test
    public void udidAndTTChannelRunWithoutHumeSdk() {
        MainActivity game = Harness.startGame();
        game.GetUdid();
        game.GetTTChannel();
        // Neither call is expected to send Unity any code 18 message.
        assertNull(Harness.last(18));
    }
}
