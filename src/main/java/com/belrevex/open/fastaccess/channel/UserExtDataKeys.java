package com.belrevex.open.fastaccess.channel;

/**
 * Keys of the SDK's own event reports (EquipmentDataSender).
 */
public class UserExtDataKeys {

    /**
     * Sent by name() as "action", so renaming a constant changes the reported value.
     */
    public enum Action {
        login_page,
        login_channel,
        get_verification_code,
        sdk_pay,
        exit_manual,
        exit_manual_notLogin,
        exit_stop,
        exit_stop_notLogin,
        exit_crash
    }
}
