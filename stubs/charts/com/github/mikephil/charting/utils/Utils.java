// Stand-in for MPAndroidChart's Utils, written for this project.
package com.github.mikephil.charting.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Chart helper functions. */
public final class Utils {

    private Utils() {
    }

    /**
     * Formats a number with digitCount digits after the point ('.'), rounding halves away from
     * zero, and with ',' between groups of three integer digits when separateThousands is set.
     * The float is read as its shortest decimal form, so 2.675f gives "2.68" with two digits.
     * Not-a-number and infinite values are returned as Float.toString gives them.
     */
    public static String formatNumber(float number, int digitCount, boolean separateThousands) {
        if (Float.isNaN(number) || Float.isInfinite(number)) {
            return Float.toString(number);
        }
        BigDecimal rounded = new BigDecimal(Float.toString(number))
                .setScale(Math.max(digitCount, 0), RoundingMode.HALF_UP);
        String plain = rounded.abs().toPlainString();
        int point = plain.indexOf('.');
        String integerPart = point < 0 ? plain : plain.substring(0, point);
        String fractionPart = point < 0 ? "" : plain.substring(point);

        StringBuilder result = new StringBuilder();
        if (rounded.signum() < 0) {
            result.append('-');
        }
        for (int i = 0; i < integerPart.length(); i++) {
            int digitsLeft = integerPart.length() - i;
            if (separateThousands && i > 0 && digitsLeft % 3 == 0) {
                result.append(',');
            }
            result.append(integerPart.charAt(i));
        }
        return result.append(fractionPart).toString();
    }
}
