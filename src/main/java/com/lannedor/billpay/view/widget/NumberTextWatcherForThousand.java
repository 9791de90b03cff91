/*
 * Formats an EditText's content with comma thousands separators as the user types.
 * afterTextChanged strips existing commas, regroups the integer part with
 * getDecimalFormattedString and puts the cursor at the end, while trimCommaOfString turns a
 * displayed value back into a plain number string.
 */
package com.lannedor.billpay.view.widget;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.StringTokenizer;

public class NumberTextWatcherForThousand implements TextWatcher {

    EditText editText;

    @Override
    public void afterTextChanged(Editable editable) {
        try {
            // Detaching first stops the setText calls below from re-entering this method; the
            // watcher is reattached on both the normal and the exception path.
            editText.removeTextChangedListener(this);
            String value = editText.getText().toString();

            if (value != null && !value.equals("")) {

                if (value.startsWith(".")) {
                    // A leading dot becomes "0.", and the text read next sees this replacement
                    // rather than value.
                    editText.setText("0.");
                }

                String str = editText.getText().toString().replaceAll(",", "");
                if (!value.equals(""))
                    editText.setText(getDecimalFormattedString(str));

                editText.setSelection(editText.getText().toString().length());
            }
            editText.addTextChangedListener(this);
            return;
        } catch (Exception e){
            e.printStackTrace();
        }
        editText.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public NumberTextWatcherForThousand(EditText et) {
        editText = et;
    }


    /**
     * Splits on '.', then walks the integer part from its last digit leftwards, putting a comma
     * before every fourth digit; for example "1234567.89" gives "1,234,567.89". With only one
     * token the whole value is the integer part.
     */
    public static String getDecimalFormattedString(String value) {
        StringTokenizer lst = new StringTokenizer(value, ".");
        String integerPart = value;
        String fractionPart = "";
        if (lst.countTokens() > 1) {
            integerPart = lst.nextToken();
            fractionPart = lst.nextToken();
        }
        String formatted = "";
        int i = 0;
        int j = -1 + integerPart.length();
        // Keeps a trailing dot, so "12." stays "12." and the user can go on typing decimals.
        if (integerPart.charAt(-1 + integerPart.length()) == '.') {
            j--;
            formatted = ".";
        }
        for (int k = j; ; k--) {
            if (k < 0) {
                if (fractionPart.length() > 0)
                    formatted = formatted + "." + fractionPart;
                return formatted;
            }
            if (i == 3) {
                formatted = "," + formatted;
                i = 0;
            }
            formatted = integerPart.charAt(k) + formatted;
            i++;
        }
    }

    public static String trimCommaOfString(String string) {
        if (string == null || TextUtils.isEmpty(string))
            return string;
        if (string.contains(","))
            return string.replace(",", "");
        return string;
    }
}
