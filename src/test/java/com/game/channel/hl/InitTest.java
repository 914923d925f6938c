package com.game.channel.hl;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
    public void serverErrorFailsInit() {
        Harness.server();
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
