/*
 * Turns stored weather strings into ints without throwing; bad input gives 0.
 */
package com.bravimex.weathergo.settings;

/**
 * String checks for values read from stored weather, which may be null or not numbers.
 */
public class StringUtil {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * Whole numbers are read as they are, decimals are cut to their integer part ("21.7" gives
     * 21); null or other text gives 0.
     */
    public static int parseInt(String text) {
        if (isEmpty(text)) {
            return 0;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            try {
                // A number past the int range, such as "99999999999", fails the first parse but
                // not this one, and the cast clamps it to Integer.MAX_VALUE; "NaN" casts to 0.
                return (int) Float.parseFloat(text.trim());
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }
}
