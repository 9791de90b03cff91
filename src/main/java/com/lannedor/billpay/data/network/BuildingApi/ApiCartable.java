/*
 * Cartable client. The shown code only defines FactorStatus, whose strings are the status values
 * an invoice can have.
 */
package com.lannedor.billpay.data.network.BuildingApi;

import android.content.Context;

import com.lannedor.billpay.data.network.ApiAccess;

public class ApiCartable extends ApiAccess {


    public ApiCartable(Context prmContex) {
        super(prmContex);
    }

    public enum FactorStatus{
        newFactor,paid,not_paid;

        /**
         * Maps each constant to its string. newFactor gives "new" instead of its name, and paid
         * and not_paid keep their names.
         */
        @Override
        public String toString() {
            if (this==newFactor)
                return "new";
            else if (this==paid)
                return "paid";
            else if (this==not_paid)
                return "not_paid";
            else
                return "new";
        }
    }
}
