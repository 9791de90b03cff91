/*
 * Response wrapper that Gson fills with the list found under the data key.
 */
package com.lannedor.billpay.models;

import java.util.ArrayList;

public class OnlinePaymentResponse {
    public ArrayList<OnlinePayment> data;
}
