/*
 * Holds app-wide settings for Persian text and passes strings through PersianReshaper when
 * reshaping is on. Callers go through the shared Instance: init records the application context
 * and the RTL flag once. The getText methods return their input untouched while reshape is false,
 * and init leaves it false.
 */
package com.lannedor.billpay.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;

public class PersianText
{

    /**
     * Shared instance; PersianReshaper reads its RTL field directly while shaping.
     */
    public static PersianText Instance = new PersianText();

    boolean initialized = false;

    boolean reshape = false;
    boolean reverse_letters = false;
    boolean reverse_numbers = false;
    boolean reorder_words = false;// harfaye be ham motasel ke ba lang yeki hastand be jaye ham ba orientation khodeshoon taghir nakone
    boolean RTL = true;
    Context mContext;

    /**
     * Only the first call has any effect; later calls return true without reading their arguments.
     */
    public boolean init(Context context, Typeface typeface, boolean RTL)
    {
        if (initialized)
        {
            return true;
        }

        mContext = context.getApplicationContext();
        this.RTL = RTL;
        initialized = true;

        // On API 11 and later, reshaping stays off and only the digit pattern is compiled, which
        // is what reshapeNumbers needs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            reshape = false;
            PersianReshaper.init(true);
            return true;
        }

        return true;
    }


    public String getText(String input)
    {
        if (!reshape)
        {
            return input;
        }
        String result = PersianReshaper.reshapeString(input, reverse_letters, reverse_numbers,
                reorder_words);

        return result;
    }

    /**
     * Forces the part-reordering path of reshapeString whatever the stored flags are.
     */
    public String getTextForDraw(String input)
    {
        if (!reshape)
        {
            return input;
        }
        //for draw putting letters
        String result = PersianReshaper.reshapeString(input, true, false,
                false);

        return result;
    }

    public String getText(String input, boolean setLetterByLetter)
    {
        // With reshaping off, RTL mode still converts ASCII digits to Persian ones through
        // reshapeNumbers.
        if (!reshape)
        {
            if (RTL)
            {
                return PersianReshaper.reshapeNumbers(input);
            }
            else
            {
                return input;
            }
        }

        String result = PersianReshaper.reshapeString(input, reverse_letters, reverse_numbers,
                reorder_words);

        return result;
    }

    public boolean isInitialized()
    {
        return initialized;
    }

}
