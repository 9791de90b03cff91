/*
 * Serializable pairing of per-unit result factors with one fix manager and a fix flag, plus a
 * helper that turns a list of them into one JSON string each.
 */
package com.lannedor.billpay.models;

import com.lannedor.billpay.utils.FactorUtils;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewFactor implements Serializable {

    ArrayList<FactorUtils.ResultFactor> unitamounts;
    BuildingCartableFixManager fixManager;


    public BuildingCartableFixManager getFixManager() {
        return fixManager;
    }

    public void setFixManager(BuildingCartableFixManager fixManager) {
        this.fixManager = fixManager;
    }

    public ArrayList<FactorUtils.ResultFactor> getUnitamounts() {
        return unitamounts;
    }

    public void setUnitamounts(ArrayList<FactorUtils.ResultFactor> unitamounts) {
        this.unitamounts = unitamounts;
    }

    public static ArrayList<String> getJsonString(List<NewFactor> factors) {
        ArrayList<String> factorJsonList=new ArrayList<>();
        // Underscore naming gives the keys unitamounts, fix_manager and is_fix; the private isFix
        // field is included because Gson reads fields, not getters.
        Gson gson=new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        for (NewFactor f: factors)
            factorJsonList.add(gson.toJson(f));
        return factorJsonList;
    }

    /**
     * Defaults to false, so a factor counts as a fix only after setFix(true).
     */
    private boolean isFix = false;

    public boolean isFix() {
        return isFix;
    }

    public void setFix(boolean fix) {
        isFix = fix;
    }
}
