package com.belrevex.open.fastaccess.channel.permission;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One permission request. The permissions to ask for are registered beforehand with
 * setPermissions; PermissionUtil takes them, hands them to setPermissionsDetails and calls
 * callBack() when the request is over, granted or not.
 */
public abstract class Permission {

    /** permission name -> detail text (may be null) */
    static final Map<String, String> permissions = new LinkedHashMap<String, String>();

    /**
     * A repeated name replaces its detail but keeps its first position, as LinkedHashMap does.
     */
    public static void setPermissions(String permission, String detail) {
        // Locked on the map itself, the same lock PermissionUtil holds while it takes and clears
        // the map.
        synchronized (permissions) {
            permissions.put(permission, detail);
        }
    }

    protected abstract void setPermissionsDetails(Map<String, String> permissionsDetails);

    public abstract void callBack();
}
