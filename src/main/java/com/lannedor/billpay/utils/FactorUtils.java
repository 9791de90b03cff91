/*
 * Static helpers for the lists behind charge selection and display. ResultFactor records a
 * selected charge, as an indexTag and an amount, for one unit. The helpers find such records by
 * tag or by tag and unit, drop another tag from the same unit, and sort them by unit id. The other
 * helpers look up FactorItems or BuildingCartableFixManager entries by title, find a UnitView by
 * unit id, and serialize UnitViews to JSON strings.
 */
package com.lannedor.billpay.utils;

import com.lannedor.billpay.models.BuildingCartableFixManager;
import com.lannedor.billpay.models.FactorItems;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class FactorUtils {


    /**
     * A match needs both indexTag and unitId to be equal. The search stops at the first match.
     */
    public static boolean isContain(ArrayList<ResultFactor> arrayList, ResultFactor tag) {
        boolean result = false;
        Iterator<ResultFactor> iterator = arrayList.iterator();
        while (iterator.hasNext()) {
            ResultFactor item = iterator.next();
            if (item.getIndexTag() == tag.getIndexTag() && item.getUnitId() == tag.getUnitId()) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Matches on indexTag alone, in any unit.
     */
    public static boolean isContain(ArrayList<ResultFactor> arrayList, int id) {
        boolean result = false;
        Iterator<ResultFactor> iterator = arrayList.iterator();
        while (iterator.hasNext()) {
            ResultFactor item = iterator.next();
            if (item.getIndexTag() == id) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Removes at most one entry: the last one with the same unit but a different tag. For list
     * [(unit 5, tag 1), (unit 5, tag 2)] and input (5, 3), only (5, 2) is removed.
     */
    public static void removeotherChargeTag(ArrayList<ResultFactor> arrayList, ResultFactor input) {
        ResultFactor removeItem = null;
        Iterator<ResultFactor> iterator = arrayList.iterator();
        while (iterator.hasNext()) {
            ResultFactor item = iterator.next();
            if (item.getIndexTag() != input.getIndexTag() && item.getUnitId() == input.getUnitId()) {
                removeItem = item;
            }
        }
        if (removeItem != null) {
            arrayList.remove(removeItem);
        }
    }



    /**
     * Java-serializable. The amount is kept as text.
     */
    public static class ResultFactor implements Serializable {
        private long unitId;
        private String amount;
        private int indexTag;

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public int getIndexTag() {
            return indexTag;
        }

        public void setIndexTag(int indexTag) {
            this.indexTag = indexTag;
        }


        public long getUnitId() {
            return unitId;
        }

        public void setUnitId(long unitId) {
            this.unitId = unitId;
        }

    }



    /**
     * Sorts the caller's list in place by ascending unitId and returns that same list.
     * Collections.sort is stable, so entries with equal unit ids keep their order.
     */
    public static List<ResultFactor> sortNumbers(List<ResultFactor> numbers) {
        List<ResultFactor> list = numbers;
        Collections.sort(list, new Comparator<ResultFactor>() {

            @Override
            public int compare(ResultFactor arg0, ResultFactor arg1) {
                return Long.compare(arg0.getUnitId(), arg1.getUnitId());
            }
        });
        return list;
    }

    /**
     * The loop never breaks, so the last entry with an equal title wins. Null means no match.
     */
    public static BuildingCartableFixManager contains(ArrayList<BuildingCartableFixManager> arrayList, BuildingCartableFixManager input) {
        BuildingCartableFixManager result = null;
        Iterator<BuildingCartableFixManager> iterator = arrayList.iterator();
        while (iterator.hasNext()) {
            BuildingCartableFixManager item = iterator.next();
            if (item.getTitle().equals(input.getTitle())) {
                result = item;
            }
        }
        return result;
    }

    public static FactorItems contains(ArrayList<FactorItems> arrayList, FactorItems input) {
        FactorItems result = null;
        Iterator<FactorItems> iterator = arrayList.iterator();
        while (iterator.hasNext()) {
            FactorItems item = iterator.next();
            if (item.getTitle().equals(input.getTitle())) {
                result = item;
            }
        }
        return result;
    }

    /**
     * Compares the boxed Long values with equals, so it matches by value. Like the title lookups,
     * it returns the last match or null.
     */
    public static UnitView contain(ArrayList<UnitView> arrayList, Long unitId) {
        UnitView result = null;
        Iterator<UnitView> iterator = arrayList.iterator();
        while (iterator.hasNext()) {
            UnitView item = iterator.next();
            if (item.getUnitId().equals(unitId)) {
                result = item;
            }
        }
        return result;
    }

    public static class UnitView {

        String unitName;
        ArrayList<FactorItems> items;
        Long unitId;

        public UnitView() {
        }

        public String getUnitName() {
            return unitName;
        }

        public void setUnitName(String unitName) {
            this.unitName = unitName;
        }

        public ArrayList<FactorItems> getItems() {
            return items;
        }

        public void setItems(ArrayList<FactorItems> items) {
            this.items = items;
        }

        public Long getUnitId() {
            return unitId;
        }

        public void setUnitId(Long unitId) {
            this.unitId = unitId;
        }
    }


    /**
     * Produces one JSON string per view, with snake_case keys such as "unit_name" and "unit_id".
     * The items are nested with the fields of FactorItems.
     */
    public static ArrayList<String> getJsonString(List<UnitView> inputList) {
        ArrayList<String> result = new ArrayList<>();
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        Iterator<UnitView> iterator = inputList.iterator();
        while (iterator.hasNext()) {
            UnitView item = iterator.next();
            result.add(gson.toJson(item));
        }
        return result;
    }

}
