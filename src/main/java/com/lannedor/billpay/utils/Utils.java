package com.lannedor.billpay.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.webkit.MimeTypeMap;

import com.lannedor.billpay.data.db.PayBill;
import com.lannedor.billpay.receiver.MobileBankBillPaymentReceiver;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Utils {

    public static String repeat(String str, int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append(str);
        }
        return builder.toString();
    }

    /**
     * Groups the digits of a Rial amount in threes with commas, e.g. 1500000 gives "1,500,000"
     * and -2500 gives "-2,500". The digits are ASCII whatever the default locale is.
     */
    public static String addThousandsSeparator(long value) {
        return new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    /**
     * Turns Persian (۰-۹) and Arabic-Indic (٠-٩) digits into ASCII digits; every other character
     * is kept as it is.
     */
    public static String arabicToDecimal(String number) {
        char[] chars = new char[number.length()];
        for (int i = 0; i < number.length(); i++) {
            char ch = number.charAt(i);
            if (ch >= '\u06F0' && ch <= '\u06F9')
                ch = (char) ('0' + (ch - '\u06F0'));
            else if (ch >= '\u0660' && ch <= '\u0669')
                ch = (char) ('0' + (ch - '\u0660'));
            chars[i] = ch;
        }
        return new String(chars);
    }

    /**
     * Splits str into groups of count characters joined by separator; a shorter last group is
     * kept.
     */
    private static String seprate(String str, int count, String separator) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < str.length(); i += count) {
            if (i > 0)
                builder.append(separator);
            builder.append(str, i, Math.min(i + count, str.length()));
        }
        return builder.toString();
    }

    /**
     * "6037991234567890" with 4 gives "6037 9912 3456 7890".
     */
    public static String seprateByNumbersOfChar(String str, int count) {
        return seprate(str, count, " ");
    }

    /**
     * The wide form for the large card view: groups are set apart by three spaces.
     */
    public static String seprateLargeByNumbersOfChar(String str, int count) {
        return seprate(str, count, "   ");
    }

    /**
     * The form the card number field types: "6037991234567890" with 4 gives
     * "6037-9912-3456-7890".
     */
    public static String seprateByNumbersOfCharWithLine(String str, int count) {
        return seprate(str, count, "-");
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The manifest's versionName, or "" when it cannot be read.
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * The manifest's versionCode, or 0 when it cannot be read.
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * Manufacturer and model, e.g. "samsung SM-A505F".
     */
    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getOsName() {
        return "Android";
    }

    /**
     * The Android release, e.g. "10".
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Opens a saved file (e.g. a PDF receipt) in an app that views its type. With no such app the
     * failure is printed and nothing else happens.
     */
    public static void openFile(Context context, String path) {
        try {
            File file = new File(path);
            String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A bill paid elsewhere is no longer offered for payment by the mobile bank: the bank is told
     * that it may not enable this bill.
     */
    public static void removeFromTejarat(Context context, PayBill payBill) {
        Intent intent = new Intent(MobileBankBillPaymentReceiver.ACTION_ENABLING_PAY);
        intent.putExtra(MobileBankBillPaymentReceiver.EXTRA_BILL_ID, payBill.billCode);
        intent.putExtra(MobileBankBillPaymentReceiver.EXTRA_PAY_ID, payBill.payCode);
        intent.putExtra(MobileBankBillPaymentReceiver.EXTRA_CAN_ENABLE, false);
        context.sendBroadcast(intent);
    }
}
