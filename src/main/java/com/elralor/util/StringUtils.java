package com.elralor.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Various static utility methods,
 */

public class StringUtils {

    private static Pattern wordPattern  = Pattern.compile("[A-Za-z0-9_]+");
    private static Pattern nonSpacePattern = Pattern.compile("[\\S]+");
    private static Pattern alnumPattern = Pattern.compile("[A-Za-z0-9]+");
    /**
     * US symbols keep the grouping separator a comma whatever the device locale, matching the
     * comma removed by stripGrouping.
     */
    private static DecimalFormatSymbols formatSymbols =  new DecimalFormatSymbols(Locale.US);

    private static String numberFormatPattern = "#,###,###,##0";
    private static DecimalFormat numberFormat = new DecimalFormat(numberFormatPattern, formatSymbols);

    /** Truncated left */

    public static String left(String s, int first) {

        // Blank or null input, or a length at or past the end, returns s unchanged.
        if (isBlank(s) || first >= s.length()) return s;
        return s.substring(0, first);

    }

    /** Truncated right */

    public static String right(String s, int last) {

        if (isBlank(s) || last >= s.length()) return s;
        return s.substring(s.length() - last);

    }

    // case-insensitive comparison; false if either string is null

    public static boolean isSameIgnoreCase(String a, String b) {

        if (b == null || a == null) return false;
        return b.equalsIgnoreCase(a);

    }

    /** Return TRUE if the string is alphanumeric */

    public static boolean isAlnum(String c) {

        // matches() needs the whole string to match, so an empty string gives false.
        return alnumPattern.matcher(c).matches();

    }

    /** Return TRUE if the string consists of word characters */

    public static boolean isWord(String c) {

        return wordPattern.matcher(c).matches();

    }

    /** Return TRUE if the string is blank */

    public static boolean isBlank(String s) {

        return (s == null || s.trim().length() == 0);

    }

    /** Return TRUE if the string contains no whitespace */

    public static boolean isNonSpace(String c) {

        return nonSpacePattern.matcher(c).matches();

    }

    /** Parse a string, return zero instead of throwing exception on input error */

    public static int parseIntOrZero(String s) {

        // Null, empty, non-numeric or out-of-int-range input all give 0; a leading sign is
        // accepted.
        int i = 0;

        try {

            i = Integer.valueOf(s);

        } catch (NumberFormatException ne) {

            // silently ignore

        }

        return i;

    }

    /** replace 'T' and 'Z' with spaces */
    public static String replaceDateSeparators(String s) {
        if  (!isBlank(s)) {
            return (s.replaceAll("Z"," ").replaceAll("T", " "));
        }
        return "";
    }

    /** remove decimal and anything behind */
    public static String stripFraction(String s) {
        if  (!isBlank(s)) {
            int fractionIndex = s.indexOf(".");
            // Only an index above 0 counts, so ".5" is returned unchanged.
            if (fractionIndex > 0) {
                return s.substring(0, fractionIndex);
            }
            return s;
        } else {
            return "";
        }
    }

    /** remove comma */
    public static String stripGrouping(String s) {
        if  (!isBlank(s)) {
            return (s.replaceAll(",",""));
        } else {
            return "";
        }
    }

    /**
     * The fraction is truncated, not rounded: "1,234.99" gives "1,234". Values outside int range,
     * and whitespace-only input, format as "0".
     */
    public static String formatGrouped(String s) {
        String rtn = "0";
        if (s.length() > 0) {
            int n = parseIntOrZero(stripGrouping(stripFraction(s)));
            rtn = numberFormat.format(n);
        }
        return rtn;
    }
}
