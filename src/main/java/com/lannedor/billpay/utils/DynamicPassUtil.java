/*
 * Pulls a numeric one-time code out of a message. It returns a code only if the text contains one
 * of several fixed keywords and a run of 4 to 8 digits; otherwise it returns an empty string.
 */
package com.lannedor.billpay.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DynamicPassUtil {

    public static String getDynamicPass(String str) {
        // The check is case-sensitive, so "OTP" or "Code" in upper case does not match the Latin
        // keywords.
        if ((!str.contains("\u06a9\u062f")) && (!str.contains("\u0631\u0645\u0632")) && (!str.contains("\u06cc\u06a9\u0628\u0627\u0631")) && (!str.contains("\u067e\u0648\u06cc\u0627")) && (!str.contains("\u0628\u0627\u0646\u06a9")) && (!str.contains("otp")) && (!str.contains("code"))) {
            return "";
        } else {
            // The leftmost digit run wins, and at each position the longest length is tried first.
            // For example, "code 1234567890" yields "12345678", and a three-digit run is ignored.
            Pattern pattern = Pattern.compile("(\\d{8})|(\\d{7})|(\\d{6})|(\\d{5})|(\\d{4})");
            Matcher matcher = pattern.matcher(str);
            if (matcher.find())
                return matcher.group(0);
            else
                return "";
        }
    }
}
