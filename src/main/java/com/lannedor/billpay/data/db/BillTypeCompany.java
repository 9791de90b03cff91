package com.lannedor.billpay.data.db;

/**
 * A bill company offered in the SMS-bill screens: its name, its icon and the company it stands
 * for.
 */
public class BillTypeCompany {
    String name;
    int icon;
    Bill.BillCompany billCompany;

    public BillTypeCompany(String name, int icon, Bill.BillCompany billCompany) {
        this.name = name;
        this.icon = icon;
        this.billCompany = billCompany;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public Bill.BillCompany getBillCompany() {
        return billCompany;
    }
}
