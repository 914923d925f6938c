/*
 * Converts dp and sp to pixels with the display density, adding 0.5 before truncating to round to
 * nearest; for example 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
 */
package com.belrevex.sdk.pay.util;

import android.content.Context;

public class Utils {

    public static int dipToPx(Context context, int dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int spToPx(Context context, int sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
