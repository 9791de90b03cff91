package com.lannedor.billpay.models;

import com.lannedor.billpay.data.db.Bill;

import java.util.ArrayList;

/**
 * One company's consumption over its bill periods, for a house's consumption chart: periods holds
 * the axis labels and values the consumption of the period at the same index.
 */
public class BillPeriodsConsumption {
    Bill.BillCompany billCompany;
    ArrayList<String> periods;
    ArrayList<Float> values;

    public BillPeriodsConsumption(Bill.BillCompany billCompany, ArrayList<String> periods, ArrayList<Float> values) {
        this.billCompany = billCompany;
        this.periods = periods;
        this.values = values;
    }

    public Bill.BillCompany getBillCompany() {
        return billCompany;
    }

    public ArrayList<String> getPeriods() {
        return periods;
    }

    public ArrayList<Float> getValues() {
        return values;
    }
}
