/*
 * Declares the two calls that start a heartbeat for a logged-in user with its channel config, and
 * stop it.
 */
package com.belrevex.sdk.beat;

import android.content.Context;

import com.belrevex.open.fastaccess.channel.UserLoginResponse;
import com.belrevex.sdk.model.BELREVEXChannelInfo;

public interface BeatInterface {

    void startBeat(Context context, UserLoginResponse loginResponse, BELREVEXChannelInfo channelInfo);

    void stopBeat();

}
