/*
 * Checks that a freshly opened database can store a PayBill and return it by its bill code and pay
 * code.
 */
package com.lannedor.billpay.data.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SabzpardazApp opens _DatabaseHelper at start, which creates the tables a fresh install needs. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void payBillSavedThroughItsDaoReadsBackWithItsDeadline() {
        // A fixed instant, so the comparison shows the deadline comes back to the millisecond.
        Date deadline = new Date(1700000000000L);
        PayBill bill = new PayBill();
        bill.billCode = 1234567890123L;
        bill.payCode = 5000123L;
        bill.ExpiredTime = deadline;
        PayBill.createOrUpdate(bill);

        // The lookup uses the same two codes that were saved, so it finds the row just written.
        PayBill back = PayBill.get(1234567890123L, 5000123L);
        assertNotNull(back);
        assertEquals(deadline, back.ExpiredTime);
    }
}
