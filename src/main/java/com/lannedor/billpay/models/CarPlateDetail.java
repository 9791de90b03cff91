/*
 * Mutable pair of strings for a car plate, a county number and a car number, both null until their
 * setters are called.
 */
package com.lannedor.billpay.models;

public class CarPlateDetail {
    String countyNumber,carNumber;

    public String getCarNumber() {
        return carNumber;
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }

    public String getCountyNumber() {
        return countyNumber;
    }

    public void setCountyNumber(String countyNumber) {
        this.countyNumber = countyNumber;
    }
}
