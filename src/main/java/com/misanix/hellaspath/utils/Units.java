package com.misanix.hellaspath.utils;

import android.content.Context;
import android.util.TypedValue;

import java.text.DecimalFormat;

/**
 * Conversions of display units to screen pixels, and of byte counts to short text.
 */
public class Units {

    static DecimalFormat format = new DecimalFormat("0.#");

    public static float dpToPixels(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static float spToPixels(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /**
     * Kilobytes are the smallest unit, so 0 gives "0KB". Each step divides by 1024, e.g.
     * 1572864 gives "1.5MB".
     */
    public static String bytesToHuman(long bytes) {
        String[] units = { "KB", "MB", "GB", "TB" };

        double value = bytes / 1024.0;
        int i = 0;
        while ( value >= 1024 && i < units.length - 1 ) {
            value /= 1024;
            i++;
        }

        return format.format(value) + units[i];
    }
}
