/*
 * Immutable description of a province bill: alias, format, number and title are set once in the
 * constructor and have only getters.
 */
package com.lannedor.billpay.models;

public class ProvinceBill {
    private String alias;
    private String format;
    private String number;
    private String title; //for user's reference

    public ProvinceBill(String alias, String format, String number, String title) {
        this.alias = alias;
        this.format = format;
        this.number = number;
        this.title = title;
    }

    public String getAlias() {
        return alias;
    }

    public String getFormat() {
        return format;
    }

    public String getNumber() {
        return number;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the alias, so wherever the object becomes text, such as in concatenation, the alias
     * is shown rather than the title.
     */
    @Override
    public String toString() {
        return alias;
    }
}
