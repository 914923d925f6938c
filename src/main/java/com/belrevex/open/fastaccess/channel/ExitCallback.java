package com.belrevex.open.fastaccess.channel;

/**
 * Result of ChannelInterface.exit; ExitCallbackProxy forwards it null-safely.
 */
public interface ExitCallback {
    /** The player confirmed the SDK's exit dialog; the game should quit now. */
    void onExitSuccess(String msg);

    /** The channel has no exit dialog; the game shows its own confirmation. */
    void onCustomExit(String msg);
}
