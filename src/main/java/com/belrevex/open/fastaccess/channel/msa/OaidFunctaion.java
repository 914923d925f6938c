package com.belrevex.open.fastaccess.channel.msa;

import android.content.Context;

import com.belrevex.open.fastaccess.channel.util.LogUtil;

/**
 * OAID lookup. No MSA SDK is in this build, so no OAID is fetched: this only logs.
 */
public class OaidFunctaion {

    /**
     * Starts no task and stores nothing; context is not read.
     */
    public static void setInitOaidTask(Context context) {
        LogUtil.i("OaidFunctaion: no MSA SDK, no oaid");
    }
}
