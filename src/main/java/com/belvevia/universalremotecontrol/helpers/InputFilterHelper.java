/*
 * Builds InputFilter objects that test the text an edit would produce, computed by resultOf. A
 * filter keeps the edit by returning null or drops the typed text by returning an empty string.
 */
package com.belvevia.universalremotecontrol.helpers;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filters for the device setup fields. An edit is kept only when the whole resulting text
 * passes.
 */
public class InputFilterHelper {

    /**
     * A dotted IPv4 address or its beginning, each part 0 to 255.
     */
    public static InputFilter filterIpAddress() {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String result = resultOf(source, start, end, dest, dstart, dend);
                // The nested optional groups accept a partial address while typing, so "192.168."
                // passes, but "1..2", a fifth part and a dot after the fourth part do not.
                if (!result.isEmpty() && !result.matches("\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3})?)?)?)?)?)?")) {
                    return "";
                }
                for (String part : result.split("\\.")) {
                    // split drops trailing empty parts, so "192." checks only 192; typing 6 after
                    // "25" gives 256, which is dropped.
                    if (!part.isEmpty() && Integer.parseInt(part) > 255) {
                        return "";
                    }
                }
                return null;
            }
        };
    }

    /**
     * Digits up to 65535.
     */
    public static InputFilter filterPort() {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String result = resultOf(source, start, end, dest, dstart, dend);
                // The empty text passes so every digit can be deleted; "65535" is kept and "65536"
                // dropped, and five digits always fit in an int.
                if (!result.matches("\\d{0,5}") || (!result.isEmpty() && Integer.parseInt(result) > 65535)) {
                    return "";
                }
                return null;
            }
        };
    }

    private static String resultOf(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Inserting "2" at the end of "19" (dstart = dend = 2) gives "192".
        return dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
    }
}
