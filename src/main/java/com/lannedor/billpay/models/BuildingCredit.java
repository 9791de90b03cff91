/*
 * Defines the kinds of building credit entries: money coming in, money going out, and the
 * direction of a change. Each budget-type enum maps its constant to Persian display text through
 * toString and getDescription and to a mipmap drawable through getIcon, so a picker can render
 * label, subtitle and icon from the constant alone.
 */
package com.lannedor.billpay.models;

import com.lannedor.billpay.R;

public class BuildingCredit {
    /**
     * Income categories. Because toString is overridden, string concatenation and String.valueOf
     * give the Persian label, while name() and valueOf(String) still use the identifier, e.g.
     * manual_charge.
     */
    public enum IncreaseBudgetType{manual_charge,creditor,other,first_credit;
        @Override
        public String toString() {
            if(this == manual_charge)
                return "مبلغ فاکتور به صورت دستی دریافت شده است";
            if(this == other)
                return "سایر درآمدهای ساختمان مانند: فروش اقلام و ...";
            if(this == IncreaseBudgetType.creditor)
                return "مرتبط با واحد";
            if(this == IncreaseBudgetType.first_credit)
                return "first_credit";
            return null;
        }

        /**
         * first_credit has no branch here, so its description is null, and callers that show it
         * must handle that.
         */
        public String getDescription() {
            if(this == manual_charge)
                return "مبلغ فاکتور به طور دستی دریافت شده است";
            else if(this == other)
                return "سایر درآمدهای ساختمان";
            else if(this == IncreaseBudgetType.creditor)
                return "دیگر پرداخت های واحد";
            return null;        }

        /**
         * Only creditor and manual_charge get their own icon; other and first_credit both fall
         * through to the generic budget-type icon.
         */
        public int getIcon() {
            if(this == IncreaseBudgetType.creditor)
                return R.mipmap.bottom_sheet_icon_budget_type_unit_charge;
            else if(this == IncreaseBudgetType.manual_charge)
                return R.mipmap.bottom_sheet_icon_budget_type_unit_factor_paid;
            else
                return R.mipmap.bottom_sheet_icon_budget_type_other;
        }
    }
    /**
     * Expense categories. toString, getDescription and getIcon each have one branch per constant,
     * so a newly added constant gets null text and the generic icon until branches are added for
     * it.
     */
    public enum DecreaseBudgetType{bill_payment, building_cost, installment, debt,other;
        @Override
        public String toString() {
            if(this == bill_payment)
                return "قبض ساختمان";
            if(this == building_cost)
                return "مخارج ساختمان";
            if(this == installment)
                return "اقساط";
            if(this == debt)
                return "بدهی";
            if(this == other)
                return "سایر";
            return null;
        }

        public String getDescription() {
            if(this == bill_payment)
                return "خارج از سبزپرداز پرداخت شده است";
            else if(this == building_cost)
                return "تعمیرات ساختمان، ترئینات ساختمان و ...";
            else if(this == installment)
                return "اقساط آب و فاضلاب، وام‌های ساختمانی و ...";
            else if(this == debt)
                return "بدهی به واحد و یا افراد خارج از ساختمان";
            else if(this == other)
                return "سایر هزینه های ساختمان";
            return null;
        }

        public int getIcon() {
            if(this == bill_payment)
                return R.mipmap.bottom_sheet_icon_bill;
            else if(this == building_cost)
                return R.mipmap.bottom_sheet_icon_budget_type_building_repairs;
            else if(this == installment)
                return R.mipmap.bottom_sheet_icon_budget_type_loan;
            else if(this == debt)
                return R.mipmap.bottom_sheet_icon_budget_type_debt;
            else
                return R.mipmap.bottom_sheet_icon_budget_type_other;
        }
    }
    public enum CreditAction{increase,decrease}
}
