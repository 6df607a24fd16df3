/*
 * Builds a pair of input filters for text fields. The first strips emoji and other symbol
 * characters from typed or pasted text. The second caps the remaining length.
 */
package com.syrifen.cloudcard.ui.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filters that drop emoji and keep the text within a length.
 */
public class LimitEmojiUtil {
    public static InputFilter[] emojiNumFilters(int maxLength) {
        InputFilter noEmoji = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder kept = new StringBuilder();
                boolean dropped = false;
                // Steps by code point rather than by char, so a surrogate pair is judged as one
                // character.
                for (int i = start; i < end; ) {
                    int cp = Character.codePointAt(source, i);
                    int type = Character.getType(cp);
                    // Any character outside the Basic Multilingual Plane, any other-symbol
                    // character and any lone surrogate is dropped. For example, typing "a😀b" keeps
                    // "ab".
                    if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL || Character.charCount(cp) > 1) {
                        dropped = true;
                    } else {
                        kept.appendCodePoint(cp);
                    }
                    i += Character.charCount(cp);
                }
                // Returning null tells Android to accept the input unchanged, so the text is
                // rebuilt only when something was removed.
                return dropped ? kept.toString() : null;
            }
        };
        // Filters run in array order, so the length limit counts the text after emoji were
        // removed.
        return new InputFilter[]{noEmoji, new InputFilter.LengthFilter(maxLength)};
    }
}
