/*
 * Turns a list of result factors into a list of JSON strings, one per factor, in input order.
 */
package com.lannedor.billpay.models;

import com.lannedor.billpay.utils.FactorUtils;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

public class Factor {
    public static ArrayList<String> getJsonString(List<FactorUtils.ResultFactor> factors) {
        ArrayList<String> factorJsonList=new ArrayList<>();
        // Underscore naming maps a camelCase field such as unitAmount to unit_amount, unless the
        // field carries its own serialized name.
        Gson gson=new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        for (FactorUtils.ResultFactor f: factors)
            factorJsonList.add(gson.toJson(f));
        return factorJsonList;
    }
}
