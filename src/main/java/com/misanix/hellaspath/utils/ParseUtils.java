/*
 * Parses text as a float, returning the caller's default when parsing fails.
 */
package com.misanix.hellaspath.utils;

public class ParseUtils {
    public static float parseFloat(String val, float defVal) {
        try {
            return Float.parseFloat(val) ;
        }
        catch ( NumberFormatException e ) {
            return defVal ;
        }


    }
}
