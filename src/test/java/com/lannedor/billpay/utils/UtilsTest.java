package com.lannedor.billpay.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Rial amounts as every list shows them, and bill codes as they are copied and sent by SMS. */
public class UtilsTest {

    @Test
    public void amountsAreGroupedInThrees() {
        assertEquals("1,500,000", Utils.addThousandsSeparator(1500000L));
        // a unit's debt is passed in as a negative credit
        assertEquals("-2,500", Utils.addThousandsSeparator(-2500L));
        assertEquals("999", Utils.addThousandsSeparator(999L));
    }

    @Test
    public void persianAndArabicDigitsBecomeAsciiDigits() {
        assertEquals("8123 0012", Utils.arabicToDecimal("۸۱۲۳ ٠٠١2"));
    }
}
