/*
 * Checks that starting MainActivity reports init success to Unity with code 3 and failure with
 * code 4, against the server Harness starts. Two cases change shared static state before the
 * start. One blanks the channel extend info and clears FastSdk's proxy; the other sets the
 * server's initError. Each restores its change in finally, so later tests in the same JVM see the
 * originals.
 */
package com.game.channel.hl;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.belrevex.open.fastaccess.channel.ChannelInfo;
import com.belrevex.open.fastaccess.channel.FastSdk;
import com.belrevex.open.fastaccess.channel.application.OldProcessApplicationImpl;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class InitTest {
    @Test
    public void startInitsTheSdkAgainstTheServer() {
        Harness.startGame();
        assertNotNull(Harness.last(3));
        assertNull(Harness.last(4));
    }

    @Test
    public void channelWithoutExtendInfoStillInits() throws Exception {
        Field proxy = FastSdk.class.getDeclaredField("proxy");
        proxy.setAccessible(true);
        // The current proxy is saved so the finally block can put it back.
        Object before = proxy.get(null);
        ChannelInfo channel = OldProcessApplicationImpl.getBuildPackageInfo(RuntimeEnvironment.getApplication()).getChannelInfo();
        String extendInfo = channel.getExtendInfo();
        // The extend info is blanked on the same ChannelInfo object the build package returns, and
        // the old value is kept for restoring.
        channel.setExtendInfo("");
        // Clearing the static proxy keeps this start from reusing one left by an earlier start.
        proxy.set(null, null);
        try {
            Harness.startGame();
        } finally {
            channel.setExtendInfo(extendInfo);
            proxy.set(null, before);
        }
        assertNotNull(Harness.last(3));
    }

    @Test
    public void serverErrorFailsInit() {
        // The server must exist before settings() is changed, so it is started here.
        Harness.server();
        // With initError set, the init is expected to fail; the key is removed in finally because
        // the settings are shared with every later test.
        SdkServer.settings().put("initError", "CLOSED");
        try {
            Harness.startGame();
        } finally {
            SdkServer.settings().remove("initError");
        }
        assertNotNull(Harness.last(4));
        assertNull(Harness.last(3));
    }
}
