/*
 * Helpers for amounts in cents and for spacing strings of digits.
 */
package com.syrifen.cloudcard.ui.util;

public class TextUtil {

    public static String moneyFormat(int m) {
        double newMoney = m;
    	
        // Divides as double to keep the fraction: 1234 gives 12.34 and 5 gives 0.05; the decimal
        // mark follows the default locale.
        return String.format("%.2f", newMoney/100);
    }

    // 将字符串去掉空格
    public static String deleteSpace(String buf) {
        StringBuilder buffer = new StringBuilder(buf);
        int i = 0;
        while (i < buffer.length()) {
            if (buffer.charAt(i) == ' ') {
                buffer.deleteCharAt(i);
            } else {
                i++;
            }
        }
        return buffer.toString();
    }

    // 字符串每五个，添加空格
    public static String addSpace(String buf) {
        StringBuilder buffer = new StringBuilder(buf);
        for (int i = 0; i < buffer.length(); i++) {
            // Each insert shifts later characters, so the result is groups of four then a space:
            // 123456789012 gives 1234 5678 9012, with no trailing space.
            if ((i - 4) % 5 == 0) {
                buffer.insert(i, ' ');
            }
        }
        return buffer.toString();
    }
}
