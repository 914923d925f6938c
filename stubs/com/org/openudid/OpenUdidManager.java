// Stand-in for the OpenUDID library (com.org.openudid.OpenUdidManager): the udid is a random UUID
// kept in memory; isInitialized is true once one has been made.
package com.org.openudid;

import java.util.UUID;

public class OpenUdidManager {
    private static String openUdid;

    public static boolean isInitialized() {
        return openUdid != null;
    }

    public static String getOpenUDID() {
        if (openUdid == null) {
            openUdid = UUID.randomUUID().toString();
        }
        return openUdid;
    }
}
