package com.alipay.mobile.nebula.util;

import java.util.regex.Pattern;

/**
 * Stand-in for the H5 container's pattern helper.
 */
public class H5PatternHelper {
    /** Whether the regex is found in the text; a bad regex matches nothing. */
    public static boolean matchRegex(String regex, String text) {
        if (regex == null || text == null) {
            return false;
        }
        try {
            return Pattern.compile(regex).matcher(text).find();
        } catch (Exception e) {
            return false;
        }
    }
}
