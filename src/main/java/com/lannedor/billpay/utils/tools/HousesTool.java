/*
 * Finds one company's bills whose codes no MergedUnit references, and which of those have payment
 * records. getAssigned collects the codes stored in the matching field of each merged unit, and
 * getUnassigned subtracts them from the company's bills. The two public checks then keep only
 * codes for which PayBill.get returns a non-empty list.
 */
package com.lannedor.billpay.utils.tools;

import com.lannedor.billpay.data.db.Bill;
import com.lannedor.billpay.data.db.MergedUnit;
import com.lannedor.billpay.data.db.PayBill;

import java.util.ArrayList;
import java.util.List;

public class HousesTool {

    public static boolean isAnyUnassignPayBill(Bill.BillCompany billCompany ) {
        boolean found = false;
        // getUnassigned is computed once for the size check and again for the loop, so the tables
        // are read twice; the loop sets found but does not stop at the first hit.
        if(getUnassigned(billCompany).size() > 0) {
            for (Long code: getUnassigned(billCompany)
                 ) {
                if (PayBill.get(code).size()>0) {
                    found = true;
                }

            }
        }

        return found;
    }

    public static ArrayList<Bill> getUnassignedBillsWithPayBills(Bill.BillCompany billCompany) {
        ArrayList<Bill> mBills =new ArrayList<>();
        if(getUnassigned(billCompany).size() > 0) {
            for (Long code: getUnassigned(billCompany)
            ) {
                if (PayBill.get(code).size()>0) {
                    mBills.add(Bill.get(code));
                }

            }
        }

        return mBills;
    }

    /**
     * Set difference by bill code: with bills 10, 20 and 30 and assigned codes [20], the result is
     * [10, 30]. Each assigned code removes at most one bill, and codes with no matching bill are
     * ignored.
     */
    public static List<Long> getUnassigned(Bill.BillCompany billCompany) {
        List<Long> mUnassignedBills =new ArrayList<>();
        List<Bill> allBills =Bill.filterWithCompany(billCompany);
        List<Long> assignedBills =getAssigned(billCompany);
        for (Long i:assignedBills ) {
            for (Bill item : allBills) {
                if (item.BillCode == i) {
                    // Breaking right after remove ends the for-each before its iterator sees the
                    // changed list, where it could throw ConcurrentModificationException.
                    allBills.remove(item);
                    break;
                }
            }
        }
        for (Bill item : allBills) {
            mUnassignedBills.add(item.BillCode);
        }
        return mUnassignedBills;
    }


    /**
     * Unit fields hold codes as strings. Null fields are skipped, a non-numeric value throws
     * NumberFormatException, and a code found on several units is added once per unit.
     */
    public static List<Long> getAssigned(Bill.BillCompany billCompany) {
        List<Long> assignedBills =new ArrayList<>();
        for(MergedUnit item:MergedUnit.all()) {
            switch (billCompany) {
                case Gas:
                    if(item.unitGas != null) {
                        assignedBills.add(Long.parseLong(item.unitGas));
                    }

                    break;
                case Water:
                    if(item.unitWater != null) {
                        assignedBills.add(Long.parseLong(item.unitWater));
                    }

                    break;
                case Electricy:
                    if(item.unitElec != null) {
                        assignedBills.add(Long.parseLong(item.unitElec));
                    }

                    break;
            }

        }
        return assignedBills;
    }
}
