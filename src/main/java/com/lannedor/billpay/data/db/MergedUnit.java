/*
 * Maps one merged-unit row of table tbl_merged_unit through ORMLite annotations, and wraps its DAO
 * in static helpers that load, insert, upsert, delete and filter rows. Rows are looked up by
 * spMergedUnitId, not by the generated ID, so get is the first step of both createOrUpdate and
 * createIfNotExist. When a row already exists, createOrUpdate copies the incoming object's
 * persisted fields onto it and then calls update. Three nested enums describe the unit's kind,
 * building type and occupant type, and map their constants to icon resources; HouseType also
 * converts to and from numeric IDs. getJsonArray serializes every stored row with Gson.
 */
package com.lannedor.billpay.data.db;

import android.content.Context;

import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Column names are kept as constants so that the field annotations and the queryForEq calls in get
 * and the filter methods use the same strings.
 */
@DatabaseTable(tableName = MergedUnit.TABLE_NAME)
public class MergedUnit implements Serializable {
    public static final String TABLE_NAME = "tbl_merged_unit";
    public static final String COL_ID = "_id";
    public static final String COL_Merged_unit_ID = "sp_merged_unit_id";
    public static final String COL_TITLE = "title";
    public static final String COL_Merged_unit_TYPE = "merged_unit_type";
    public static final String COL_BUILDING_TYPE = "building_type";
    public static final String COL_ROOM_COUNT = "room_count";
    public static final String COL_OCCUPANTS = "house_occupants";
    public static final String COL_AREA = "area";
    public static final String COL_LATITUDE = "latitude";
    public static final String COL_LONGITUDE = "longitude";
    public static final String COL_BUILDING_ID = "building_id";
    public static final String COL_BUILDING_TITLE = "building_title";
    public static final String COL_DEBT = "debt";
    public static final String COL_PERMISSION_STATUS = "permission_status";
    public static final String COL_NOTE = "note";
    public static final String COL_JSON = "json";
    public static final String COL_UNPAIED_FACTOR_COUNT = "unpaied_factor_count";
    public static final String COL_LAST_UPDATE = "last_update";
    public static final String COL_UNIT_WATER = "unit_water";
    public static final String COL_UNIT_ELEC = "unit_elec";
    public static final String COL_UNIT_GAS = "unit_gas";
    public static final String COL_BUILDING_WATER = "building_water";
    public static final String COL_BUILDING_ELEC = "building_elec";
    public static final String COL_BUILDING_GAS = "building_gas";
    public static final String COL_UNIT_TYPE = "unit_type";
    public static final String COL_CREDIT = "credit";


    public static final String OWNER_NAME = "owner_name";
    public static final String OWNER_MOBILE  = "owner_mobile";
    public static final String OCCUPANT_NAME = "tenant_name";
    public static final String OCCUANT_MOBILE = "tenant_mobile";

    public static final String COL_WATER_IS_COMMON = "water_common";
    public static final String COL_ELEC_IS_COMMON = "elec_common";
    public static final String COL_GAS_IS_COMMON = "gas_common";
    public static final String COL_HOUSE_WATER_BILL = "house_water_bill";
    public static final String COL_HOUSE_ELEC_BILL = "house_elec_bill";
    public static final String COL_HOUSE_GAS_BILL = "house_gas_bill";

    /**
     * Key generated by the database on insert; it stays 0 on an object until create runs, and
     * update and delete find the row by this value.
     */
    @DatabaseField(columnName = COL_ID, generatedId = true)
    public int ID = 0;

    /**
     * Identifier that the lookup methods match on: get, createOrUpdate and createIfNotExist treat
     * a unit as already stored when some row holds this value.
     */
    @DatabaseField(canBeNull = false, columnName = COL_Merged_unit_ID)
    public long spMergedUnitId = 0;

    @DatabaseField(canBeNull = false, columnName = COL_TITLE)
    public String title = "";


    /**
     * ORMLite stores enum fields by constant name by default, so renaming a HouseType or
     * MergedUnitType constant changes the value that existing rows are matched against.
     */
    @DatabaseField(canBeNull = true, columnName = COL_BUILDING_TYPE)
    public HouseType houseType = HouseType.Residential;
    @DatabaseField(canBeNull = true, columnName = COL_Merged_unit_TYPE)
    public MergedUnitType mergedUnitType = MergedUnitType.house;
    @DatabaseField(canBeNull = true, columnName = COL_ROOM_COUNT)
    public int roomCount = 0;
    @DatabaseField(canBeNull = true, columnName = COL_OCCUPANTS)
    public int peopleCount = 0;
    @DatabaseField(canBeNull = true, columnName = COL_AREA)
    public String area = "";
    @DatabaseField(canBeNull = true, columnName = COL_LATITUDE)
    public String latitude = null;
    @DatabaseField(canBeNull = true, columnName = COL_LONGITUDE)
    public String longitude = null;

    @DatabaseField(canBeNull = true, columnName = COL_HOUSE_WATER_BILL)
    public String waterBillCode = null;

    @DatabaseField(canBeNull = true, columnName = COL_HOUSE_ELEC_BILL)
    public String elecBillCode = null;

    @DatabaseField(canBeNull = true, columnName = COL_HOUSE_GAS_BILL)
    public String gasBillCode = null;

    /**
     * Defaults to -1, so a unit whose building was never set is not returned by
     * getMergedUnitsOfBuilding for any non-negative building id.
     */
    @DatabaseField(canBeNull = true, columnName = COL_BUILDING_ID)
    public long buildingId = -1;

    @DatabaseField(canBeNull = true, columnName = COL_BUILDING_TITLE)
    public String buildingTitle = null;

    @DatabaseField(canBeNull = true, columnName = COL_UNIT_TYPE)
    public OccupantType occupantType = OccupantType.owner;

    @DatabaseField(canBeNull = true, columnName = COL_CREDIT)
    public String credit = null;

    @DatabaseField(canBeNull = true, columnName = OWNER_NAME)
    public String ownerName = null;

    @DatabaseField(canBeNull = true, columnName = OWNER_MOBILE)
    public String ownerMobile = null;

    @DatabaseField(canBeNull = true, columnName = OCCUPANT_NAME)
    public String occupantName = null;

    @DatabaseField(canBeNull = true, columnName = OCCUANT_MOBILE)
    public String occupantMobile = null;

    @DatabaseField(canBeNull = true, columnName = COL_DEBT)
    public long debt = 0;

    @DatabaseField(canBeNull = true, columnName = COL_NOTE)
    public String note = null;

    @DatabaseField(canBeNull = true, columnName = COL_WATER_IS_COMMON)
    public boolean waterIsCommon;

    @DatabaseField(canBeNull = true, columnName = COL_ELEC_IS_COMMON)
    public boolean elecIsCommon;

    @DatabaseField(canBeNull = true, columnName = COL_GAS_IS_COMMON)
    public boolean gasIsCommon;

    @DatabaseField(canBeNull = true, columnName = COL_JSON)
    public String jsonObjectString;

    @DatabaseField(canBeNull = true, columnName = COL_LAST_UPDATE)
    public Date lastUpdate;

    /**
     * New units start as accepted_new unless the caller or a later createOrUpdate sets another
     * status.
     */
    @DatabaseField(canBeNull = true, columnName = COL_PERMISSION_STATUS)
    public BuildingUnits.PermissionStatus permissionStatus = BuildingUnits.PermissionStatus.accepted_new;

    @DatabaseField(canBeNull = true, columnName = COL_UNPAIED_FACTOR_COUNT)
    public int unpaiedFactorCount = 0;

    @DatabaseField(canBeNull = true, columnName = COL_UNIT_WATER)
    public String unitWater = null;
    @DatabaseField(canBeNull = true, columnName = COL_UNIT_ELEC)
    public String unitElec = null;
    @DatabaseField(canBeNull = true, columnName = COL_UNIT_GAS)
    public String unitGas = null;

    @DatabaseField(canBeNull = true, columnName = COL_BUILDING_WATER)
    public String buildingWater = null;
    @DatabaseField(canBeNull = true, columnName = COL_BUILDING_ELEC)
    public String buildingElec = null;
    @DatabaseField(canBeNull = true, columnName = COL_BUILDING_GAS)
    public String buildingGas = null;

    // not persisted
    public String dataFirst;
    /**
     * These four fields have no DatabaseField annotation, so ORMLite neither reads nor writes them
     * and createOrUpdate does not copy them. Gson in getJsonArray still writes any of them that
     * are non-null, but rows it loads from the table always have them null.
     */
    public String dataSecond;
    public String dataThird;
    public String boardMessage;


    /**
     * Both overloads return the DAO from Static's helper; every query and write in this class uses
     * the no-argument form.
     */
    public static RuntimeExceptionDao<MergedUnit, Long> getDao(Context context) {
        return Static.getHelper(context).getMergedUnitRuntimeDao();
    }

    public static RuntimeExceptionDao<MergedUnit, Long> getDao() {
        return Static.getHelper().getMergedUnitRuntimeDao();
    }

    /**
     * Loads every row into memory at once; clearAll and getJsonArray both build on this list.
     */
    public static List<MergedUnit> all() {
        return getDao().queryForAll();
    }

    public void create() {
        getDao().create(this);
    }

    /**
     * Upserts by spMergedUnitId: when a stored row exists, it is refreshed in place and keeps its
     * own generated ID; otherwise the argument itself is inserted.
     */
    public static void createOrUpdate(MergedUnit mergedUnit) {
        if (MergedUnit.get(mergedUnit.spMergedUnitId) != null) {
            MergedUnit unit = MergedUnit.get(mergedUnit.spMergedUnitId);
            if (unit == null) {
                mergedUnit.getDao().create(mergedUnit);
            } else {
                // Only the fields assigned below are refreshed.
                // A field added to this class stays stale here unless it is also added to this
                // list.
                unit.occupantType = mergedUnit.occupantType;
                unit.houseType = mergedUnit.houseType;
                unit.roomCount = mergedUnit.roomCount;
                unit.latitude = mergedUnit.latitude;
                unit.longitude = mergedUnit.longitude;
                unit.waterBillCode = mergedUnit.waterBillCode;
                unit.elecBillCode = mergedUnit.elecBillCode;
                unit.gasBillCode = mergedUnit.gasBillCode;
                unit.title = mergedUnit.title;
                unit.buildingId = mergedUnit.buildingId;
                unit.buildingTitle = mergedUnit.buildingTitle;
                unit.credit = mergedUnit.credit;
                unit.ownerName = mergedUnit.ownerName;
                unit.ownerMobile = mergedUnit.ownerMobile;
                unit.occupantMobile = mergedUnit.occupantMobile;
                unit.occupantName = mergedUnit.occupantName;
                unit.peopleCount = mergedUnit.peopleCount;
                unit.area = mergedUnit.area;
                unit.debt = mergedUnit.debt;
                unit.note = mergedUnit.note;
                unit.waterIsCommon = mergedUnit.waterIsCommon;
                unit.elecIsCommon = mergedUnit.elecIsCommon;
                unit.gasIsCommon = mergedUnit.gasIsCommon;
                unit.jsonObjectString = mergedUnit.jsonObjectString;
                unit.lastUpdate = mergedUnit.lastUpdate;
                unit.mergedUnitType = mergedUnit.mergedUnitType;
                unit.permissionStatus = mergedUnit.permissionStatus;
                unit.unpaiedFactorCount = mergedUnit.unpaiedFactorCount;
                unit.unitWater = mergedUnit.unitWater;
                unit.unitElec = mergedUnit.unitElec;
                unit.unitGas = mergedUnit.unitGas;
                unit.buildingWater = mergedUnit.buildingWater;
                unit.buildingElec = mergedUnit.buildingElec;
                unit.buildingGas = mergedUnit.buildingGas;
                // Only the stored copy is written; the argument is not saved, and its ID keeps
                // whatever value it had, for example 0 for a freshly built object.
                unit.update();
            }
        } else {
            // The insert assigns the generated ID to this argument object, so the caller can use
            // it afterwards for update or delete.
            mergedUnit.getDao().create(mergedUnit);
        }
    }

    /**
     * Inserts only when no row has this spMergedUnitId. When one exists, nothing is written, even
     * if the argument's other fields differ, and the argument's ID is left unset.
     */
    public static void createIfNotExist(MergedUnit mergedUnits) {
        if (get(mergedUnits.spMergedUnitId) == null)
            getDao().create(mergedUnits);
    }

    /**
     * Writes every persisted field to the row whose ID matches; an object that was never created
     * still has ID 0 and so matches no row.
     */
    public void update() {
        getDao().update(this);
    }

    public void delete() {
        getDao().delete(this);
    }

    /**
     * Loads all rows first and then issues one delete per row; an empty table does nothing.
     */
    public static void clearAll() {
        for (MergedUnit m : all()) {
            m.delete();
        }
    }

    /**
     * Returns the first row whose spMergedUnitId equals the argument, or null when none matches.
     * If several rows share the value, only the first from the query is returned.
     */
    public static MergedUnit get(long spMergedUnitId) {
        if (getDao().queryForEq(COL_Merged_unit_ID, spMergedUnitId).size() > 0)
            return getDao().queryForEq(COL_Merged_unit_ID, spMergedUnitId).get(0);
        else
            return null;
    }

    /**
     * Returns every unit attached to the given building id; the result is empty when none match.
     */
    public static List<MergedUnit> getMergedUnitsOfBuilding(long buildingId) {
        return getDao().queryForEq(COL_BUILDING_ID, buildingId);
    }

    /**
     * These two filters split units by kind, house versus building_unit; a row whose kind column
     * is null appears in neither list.
     */
    public static List<MergedUnit> getHouseMergedUnits() {
        return getDao().queryForEq(COL_Merged_unit_TYPE, MergedUnitType.house);
    }

    public static List<MergedUnit> getBuildingMergedUnits() {
        return getDao().queryForEq(COL_Merged_unit_TYPE, MergedUnitType.building_unit);
    }

    /**
     * Residential and OldResidential share icon 1, and Commercial and StoreHouse share icon 4. A
     * null type throws NullPointerException at the switch.
     */
    public static int getHouseIconWithType(HouseType type) {
        switch (type) {
            case Residential:
                return R.mipmap.bottom_sheet_icon_house_type_1;
            case OldResidential:
                return R.mipmap.bottom_sheet_icon_house_type_1;
            case Commercial:
                return R.mipmap.bottom_sheet_icon_house_type_4;
            case Administrative:
                return R.mipmap.bottom_sheet_icon_house_type_3;
            case StoreHouse:
                return R.mipmap.bottom_sheet_icon_house_type_4;
            case Apartment:
                return R.mipmap.bottom_sheet_icon_house_type_2;
            default:
                return R.mipmap.bottom_sheet_icon_house_type_1;
        }
    }


    /**
     * The setters and getters below only assign or return a field; none of them persists anything,
     * so a change reaches the table only after update, create or createOrUpdate.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setHouseType(HouseType houseType) {
        this.houseType = houseType;
    }

    public void setRoomCount(int roomCount) {
        this.roomCount = roomCount;
    }

    public void setPeopleCount(int peopleCount) {
        this.peopleCount = peopleCount;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }


    public void setBuildingId(long buildingId) {
        this.buildingId = buildingId;
    }

    public void setOccupantType(OccupantType occupantType) {
        this.occupantType = occupantType;
    }

    public OccupantType getOccupantType() {
        return this.occupantType;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public void setOwnerMobile(String ownerMobile) {
        this.ownerMobile = ownerMobile;
    }

    public void setOccupantName(String occupantName) {
        this.occupantName = occupantName;
    }

    public void setOccupantMobile(String occupantMobile) {
        this.occupantMobile = occupantMobile;
    }

    public void setDebt(long debt) {
        this.debt = debt;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setSpMergedUnitId(long spMergedUnitId) {
        this.spMergedUnitId = spMergedUnitId;
    }

    public void setBuildingTitle(String buildingTitle) {
        this.buildingTitle = buildingTitle;
    }

    public String getJsonObjectString() {
        return jsonObjectString;
    }

    public void setJsonObjectString(String jsonObjectString) {
        this.jsonObjectString = jsonObjectString;
    }

    public MergedUnitType getMergedUnitType() {
        return mergedUnitType;
    }

    public void setMergedUnitType(MergedUnitType mergedUnitType) {
        this.mergedUnitType = mergedUnitType;
    }

    public Date getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getDataFirst() {
        return dataFirst;
    }

    public void setDataFirst(String dataFirst) {
        this.dataFirst = dataFirst;
    }

    public String getDataSecond() {
        return dataSecond;
    }

    public void setDataSecond(String dataSecond) {
        this.dataSecond = dataSecond;
    }

    public String getDataThird() {
        return dataThird;
    }

    public void setDataThird(String dataThird) {
        this.dataThird = dataThird;
    }

    public String getBoardMessage() {
        return boardMessage;
    }

    public void setBoardMessage(String boardMessage) {
        this.boardMessage = boardMessage;
    }

    public BuildingUnits.PermissionStatus getPermissionStatus() {
        return permissionStatus;
    }

    public void setPermissionStatus(BuildingUnits.PermissionStatus permissionStatus) {
        this.permissionStatus = permissionStatus;
    }

    /**
     * Builds one JSON string per stored row, in the order all returns them. An empty table gives
     * an empty list.
     */
    public static ArrayList<String> getJsonArray() {

        // Field names are converted from camel case to lower case with underscores, so
        // spMergedUnitId is written as sp_merged_unit_id and unpaiedFactorCount as
        // unpaied_factor_count. Static constants are not written, and Gson's default skips null
        // fields.
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        ArrayList<String> result = new ArrayList<>();
        for (MergedUnit MergedUnit : all()) {
            String json = gson.toJson(MergedUnit);
            result.add(json);
        }
        return result;
    }

    public int getUnpaiedFactorCount() {
        return unpaiedFactorCount;
    }

    public void setUnpaiedFactorCount(int unpaiedFactorCount) {
        this.unpaiedFactorCount = unpaiedFactorCount;
    }


    public String getUnitWater() {
        return unitWater;
    }

    public void setUnitWater(String unitWater) {
        this.unitWater = unitWater;
    }

    public String getUnitElec() {
        return unitElec;
    }

    public void setUnitElec(String unitElec) {
        this.unitElec = unitElec;
    }

    public String getUnitGas() {
        return unitGas;
    }

    public void setUnitGas(String unitGas) {
        this.unitGas = unitGas;
    }

    public String getBuildingWater() {
        return buildingWater;
    }

    public void setBuildingWater(String buildingWater) {
        this.buildingWater = buildingWater;
    }

    public String getBuildingElec() {
        return buildingElec;
    }

    public void setBuildingElec(String buildingElec) {
        this.buildingElec = buildingElec;
    }

    public String getBuildingGas() {
        return buildingGas;
    }

    public void setBuildingGas(String buildingGas) {
        this.buildingGas = buildingGas;
    }

    /**
     * Returns the same constant that the DatabaseTable annotation uses, so callers can name the
     * table without repeating the string.
     */
    public static String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Kind of merged unit. getIconRes maps house to the dashboard building icon and building_unit
     * to the homepage building icon.
     */
    public enum MergedUnitType {
        house,
        building_unit;

        public int getIconRes() {
            switch (this) {
                case house:
                    return R.mipmap.icon_dashboard_building;
                case building_unit:
                    return R.mipmap.homepage_icon_building;
                default:
                    return R.mipmap.icon_dashboard_building;
            }
        }

        /**
         * Returns the constant's name, the same as the default enum toString, so the result is
         * house or building_unit.
         */
        @Override
        public String toString() {
            return super.toString();
        }
    }

    /**
     * Building type of a unit. Numeric IDs from getHouseIDWithType are 1 to 6 in the order
     * Residential, OldResidential, Commercial, Administrative, StoreHouse, Apartment.
     */
    public enum HouseType {

        Residential,
        OldResidential,
        Apartment,
        Commercial,
        Administrative,
        StoreHouse;

        /**
         * Returns four of the six constants, leaving out OldResidential and StoreHouse;
         * Arrays.asList gives a fixed-size list.
         */
        public static List<HouseType> getAsList() {
            return Arrays.asList(Residential, Apartment, Commercial, Administrative);
        }


        /**
         * Parses the string as an integer. For example, "3" gives Commercial and "9" falls to the
         * default, Residential. A non-numeric or null argument throws NumberFormatException.
         */
        public static HouseType getHouseTypeWithID(String ID) {
            switch (Integer.valueOf(ID)) {
                case 1:
                    return Residential;
                case 2:
                    return Residential;
                case 3:
                    return Commercial;
                case 4:
                    return Administrative;
                case 5:
                    return StoreHouse;
                case 6:
                    return Apartment;
                default:
                    return Residential;
            }
        }

        /**
         * Returns the constant name, such as StoreHouse, unlike toString, which returns a fixed
         * display label.
         */
        public String toEnglishString() {

            return name();
        }


        /**
         * Returns a fixed label string for each constant; Residential and OldResidential return
         * the same label.
         */
        @Override
        public String toString() {
            if (this == Residential || this == OldResidential) {
                return "\u0645\u0633\u06a9\u0648\u0646\u06cc \u0645\u0633\u062a\u0642\u0644";
            } else if (this == Apartment) {
                return "\u0645\u0633\u06a9\u0648\u0646\u06cc \u0622\u067e\u0627\u0631\u062a\u0645\u0627\u0646\u06cc";
            } else if (this == Commercial) {
                return "\u062a\u062c\u0627\u0631\u06cc";
            } else if (this == Administrative) {
                return "\u0627\u062f\u0627\u0631\u06cc";
            } else if (this == StoreHouse) {
                return "\u0627\u0646\u0628\u0627\u0631";
            } else {
                return null;
            }
        }

        /**
         * Inverse mapping of getHouseTypeWithID, but not a full round trip: OldResidential gives
         * 2, and getHouseTypeWithID("2") gives back Residential.
         */
        public int getHouseIDWithType() {
            switch (this) {
                case Residential:
                    return 1;
                case OldResidential:
                    return 2;
                case Commercial:
                    return 3;
                case Administrative:
                    return 4;
                case StoreHouse:
                    return 5;
                case Apartment:
                    return 6;
                default:
                    return -1;
            }
        }
    }

    /**
     * Who holds the unit. It is persisted in the unit_type column and defaults to owner.
     */
    public enum OccupantType {
        owner,
        tenant,
        landlord;

        /**
         * Returns a fixed label string for each of the three constants.
         */
        @Override
        public String toString() {
            if (this == tenant)
                return "\u0645\u0633\u062a\u0627\u062c\u0631";
            else if (this == owner)
                return "\u0645\u0627\u0644\u06a9";
            else if (this == landlord)
                return "\u0635\u0627\u062d\u0628\u062e\u0627\u0646\u0647";
            return null;

        }

        /**
         * Only tenant and owner have an icon; landlord returns 0, which is not a resource id.
         */
        public int getIcon() {
            if (this == tenant)
                return R.mipmap.form_field_icon_blue_building_tenant_name_focus;
            else if (this == owner)
                return R.mipmap.form_field_icon_blue_building_owner_name_focus;
            return 0;
        }
    }

}
