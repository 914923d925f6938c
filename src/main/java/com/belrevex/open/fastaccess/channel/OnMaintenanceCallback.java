package com.belrevex.open.fastaccess.channel;

/**
 * Passed with a login for channels that report server maintenance; this channel calls nothing on it.
 */
public interface OnMaintenanceCallback {
}
