/*
 * Stores one row per house or building in an ORMLite table, holding its title, type, heating,
 * size, occupants, coordinates, the identifier SpHouseId and the bill codes tied to it. Static
 * finders and creators reach the table through getDao(), which takes the DAO from the shared
 * helper in Static, while the instance methods update() and delete() write this object back
 * through that DAO. createOrUpdate matches on SpHouseId and either overwrites the matching row or
 * inserts the given object, whereas createIfNotExists and get(long) match their argument against
 * the _id column. The nested HouseType and HeatingType enums translate between constants, numeric
 * type codes, icon and text resources, and display labels.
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
import java.util.List;

import org.apache.http.NameValuePair;

@DatabaseTable(tableName = HousesUnit.TABLE_NAME)
public class HousesUnit implements Serializable {
    public static final String COL_ID = "_id";
    public static final String COL_TITLE = "title";
    public static final String COL_BUILDING_TYPE = "building_type";
    public static final String COL_HEATING_TYPE = "heating_type";
    public static final String COL_HOUSE_ICON = "house_icon";
    public static final String COL_METER = "house_meter";
    public static final String COL_USE_TYPE = "use_type";
    public static final String COL_ROOM_COUNT = "room_count";
    public static final String COL_OCCUPANTS = "house_occupants";
    public static final String COL_LATITUDE = "latitude";
    public static final String COL_LONGITUDE = "longitude";
    public static final String COL_HOUSE_ID = "house_id";
    public static final String COL_SP_HOUSE_ID = "sp_house_id";
    public static final String COL_HOUSE_PROVINCE = "house_province";
    public static final String COL_HOUSE_WATER_BILL = "house_water_bill";
    public static final String COL_HOUSE_ELEC_BILL = "house_elec_bill";
    public static final String COL_HOUSE_GAS_BILL = "house_gas_bill";
    public static final String COL_HOUSE_PHONE_BILL = "house_phone_bill";
    public static final String TABLE_NAME = "tbl_house";
    Context context;

    @DatabaseField(columnName = COL_ID, generatedId = true)
    public int ID = 0;

    /**
     * The column is NOT NULL, so inserting with Title null is rejected by the database, and
     * RuntimeExceptionDao rethrows that failure as a RuntimeException.
     */
    @DatabaseField(columnName = COL_TITLE, canBeNull = false)
    public String Title = null;

    @DatabaseField(columnName = COL_BUILDING_TYPE, canBeNull = true)
    public HouseType BuildingType = HouseType.Residential;

    /**
     * Has no default and stays null until set; neither create nor createOrUpdate assigns it.
     */
    @DatabaseField(columnName = COL_HEATING_TYPE, canBeNull = true)
    public HeatingType BuildingHeatingType;

    @DatabaseField(columnName = COL_HOUSE_ICON, canBeNull = true)
    public int HouseIcon = -1;

    /**
     * Meter, RoomCount and PersonCount default to -1; -1 satisfies their NOT NULL columns, so a
     * row can be stored before real values are known.
     */
    @DatabaseField(columnName = COL_METER, canBeNull = false)
    public int Meter = -1;

    /**
     * Stored in the use_type column; getUseTypeID maps true to 1 and false to 2.
     */
    @DatabaseField(columnName = COL_USE_TYPE, canBeNull = true)
    public boolean isSingle = true;

    @DatabaseField(columnName = COL_ROOM_COUNT, canBeNull = false)
    public int RoomCount = -1;

    @DatabaseField(columnName = COL_OCCUPANTS, canBeNull = false)
    public int PersonCount = -1;

    /**
     * Latitude and Longitude must be non-null strings when the row is inserted, or the NOT NULL
     * constraint rejects it.
     */
    @DatabaseField(columnName = COL_LATITUDE, canBeNull = false)
    public String Latitude = null;

    @DatabaseField(columnName = COL_LONGITUDE, canBeNull = false)
    public String Longitude = null;

    @DatabaseField(columnName = COL_HOUSE_ID, canBeNull = true)
    public long HouseID = 0;

    /**
     * The key that createOrUpdate and getHousesBySphouseId match on; it defaults to 0, so every
     * row never given a value shares 0, and createOrUpdate with 0 updates the first of them.
     */
    @DatabaseField(columnName = COL_SP_HOUSE_ID, canBeNull = true)
    public long SpHouseId = 0;

    @DatabaseField(columnName = COL_HOUSE_PROVINCE, canBeNull = true)
    public String HouseProvince = null;

    /**
     * The bill codes default to 0; createOrUpdate copies WaterBillCode, ElecBillCode and
     * GasBillCode but leaves PhoneBillCode as stored.
     */
    @DatabaseField(columnName = COL_HOUSE_WATER_BILL, canBeNull = true)
    public long WaterBillCode = 0;

    @DatabaseField(columnName = COL_HOUSE_ELEC_BILL, canBeNull = true)
    public long ElecBillCode = 0;

    @DatabaseField(columnName = COL_HOUSE_GAS_BILL, canBeNull = true)
    public long GasBillCode = 0;

    @DatabaseField(columnName = COL_HOUSE_PHONE_BILL, canBeNull = true)
    public long PhoneBillCode = 0;



    final String commandLink = "http://billpay.example:8080/BillPayment/bp";

    List<NameValuePair> nameValuePair;
    HouseType houseType;
    String titleVal, longi, lati, roomVal, personVal, meterVal;
    long elec, gas, water;
    ArrayList<Long> phoneList;
    HousesUnit houses;

    public HousesUnit() {
    }

    public static RuntimeExceptionDao<HousesUnit, Integer> getDao(Context context) {
        return Static.getHelper(context).getHousesUnitDao();
    }

    public static RuntimeExceptionDao<HousesUnit, Integer> getDao() {
        return Static.getHelper().getHousesUnitDao();
    }

    /**
     * @return all Houses
     */
    public static List<HousesUnit> all() {
        List<HousesUnit> houseList = getDao().queryForAll();
        return houseList;
    }

    /**
     * @param ID of houses
     * @return house for specific ID
     */
    public static HousesUnit get(int ID) {
        HousesUnit houseUnite = getDao().queryForId(ID);
        return houseUnite;
    }

    /**
     * get houseUnite for specific _id if not exists return null
     *
     * @param sp_id :long
     * @return :housesUnite
     */
    public static HousesUnit get(long sp_id) {
        // Returns the row only when exactly one matches and null for zero or several; since _id is
        // the generated key, at most one row can match.
        List<HousesUnit> housesUnites = getHouses(sp_id);
        if (housesUnites != null && housesUnites.size() == 1) {
            return housesUnites.get(0);
        } else {
            return null;
        }
    }

    /**
     * get all housesUnite for specific _id
     *
     * @param sp_id :long
     * @return :list of housesUnite
     */
    public static List<HousesUnit> getHouses(long sp_id) {
        // Compares the long argument with the integer _id column, not with SpHouseId.
        List<HousesUnit> housesUnites = getDao().queryForEq(COL_ID, sp_id);
        return housesUnites;
    }

    /**
     * get all housesUnite for specific sp_house_id
     *
     * @param sp_house_id :long
     * @return :list of housesUnite
     */
    public static List<HousesUnit> getHousesBySphouseId(long sp_house_id) {
        // Matches the SpHouseId column; several rows may share a value, and all of them are
        // returned.
        List<HousesUnit> housesUnites = getDao().queryForEq(COL_SP_HOUSE_ID, sp_house_id);
        return housesUnites;
    }

    /**
     * create new housesUnite if not exists else return exist housesUnite
     *
     * @param tittle       :String
     * @param buildingType :HouseType
     * @param houseicon    :int
     * @param use_type     :boolean
     * @param meter        :int
     * @param roomcount    :int
     * @param person_count :int
     * @param latitude     :String
     * @param longitude    :String
     * @param sp_id        :int
     * @return :housesUnite
     */
    public static HousesUnit createIfNotExists(String tittle, HouseType buildingType, int houseicon, boolean use_type, int meter, int roomcount, int person_count, String latitude, String longitude, int sp_id) {
        // If a row with _id equal to sp_id exists, it is returned unchanged and every other
        // argument is ignored; otherwise a new row is created with sp_id stored in SpHouseId.
        List<HousesUnit> housesUnites = getHouses(sp_id);

        for (HousesUnit bill : housesUnites) {
            return bill;
        }
        return create(tittle, buildingType, houseicon, use_type, meter, roomcount, person_count, latitude, longitude, sp_id);
    }

    /**
     * create and store a new housesUnite
     *
     * @param tittle       :String
     * @param buildingType :HouseType
     * @param houseicon    :int
     * @param use_type     :boolean
     * @param meter        :int
     * @param roomcount    :int
     * @param person_count :int
     * @param latitude     :String
     * @param longitude    :String
     * @param sp_id        :int
     * @return :housesUnite
     */
    public static HousesUnit create(String tittle, HouseType buildingType, int houseicon, boolean use_type, int meter, int roomcount, int person_count, String latitude, String longitude, int sp_id) {
        // Heating type, province, HouseID and all bill codes keep their defaults (null and 0);
        // getDao().create fills ID with the generated key.
        HousesUnit houseUnite = new HousesUnit();
        houseUnite.Title = tittle;
        houseUnite.BuildingType = buildingType;
        houseUnite.HouseIcon = houseicon;
        houseUnite.isSingle = use_type;
        houseUnite.Meter = meter;
        houseUnite.RoomCount = roomcount;
        houseUnite.PersonCount = person_count;
        houseUnite.Latitude = latitude;
        houseUnite.Longitude = longitude;
        houseUnite.SpHouseId = sp_id;
        getDao().create(houseUnite);

        return houseUnite;
    }

    public static void createOrUpdate(HousesUnit housesUnit) {
        // Matches on SpHouseId, not _id; when several rows share that value, only the first
        // returned is updated.
        List<HousesUnit> houseUnits = getHousesBySphouseId(housesUnit.SpHouseId);
        if(houseUnits!=null && houseUnits.size()>0){
            HousesUnit house = houseUnits.get(0);
            if(house == null){
                HousesUnit.createNewHouse(housesUnit);
            }else {
                // Copies title, type, size, counts, coordinates, the three bill codes and
                // SpHouseId; HouseIcon, isSingle, heating type, province, HouseID and
                // PhoneBillCode keep their stored values.
                house.Title = housesUnit.Title;
                house.BuildingType = housesUnit.BuildingType;
                house.Meter = housesUnit.Meter;
                house.RoomCount = housesUnit.RoomCount;
                house.PersonCount = housesUnit.PersonCount;
                house.Latitude = housesUnit.Latitude;
                house.Longitude = housesUnit.Longitude;
                house.WaterBillCode = housesUnit.WaterBillCode;
                house.ElecBillCode = housesUnit.ElecBillCode;
                house.GasBillCode = housesUnit.GasBillCode;
                house.SpHouseId = housesUnit.SpHouseId;
                house.update();
            }
        }else {
            // When no row matches, the passed object itself is inserted, so its ID becomes the
            // generated key and every column is stored as the caller set it.
            HousesUnit.createNewHouse(housesUnit);
        }
    }

    public static void createNewHouse(HousesUnit housesUnit) {
        // Inserts with no duplicate check on SpHouseId or _id.
        getDao().create(housesUnit);
    }

    /**
     * @return List<String> from all houseUnites
     */
    public static ArrayList<String> getJsonArray() {
        ArrayList<String> houses = new ArrayList<>();
        List<HousesUnit> houseUnitses = all();
        for (HousesUnit houseUnits : houseUnitses) {
            // Builds a Gson per row with LOWER_CASE_WITH_UNDERSCORES naming, so a field such as
            // WaterBillCode appears as water_bill_code; by Gson's defaults static constants are
            // skipped and null fields are omitted. An empty table yields an empty list.
            Gson gson = new GsonBuilder()
                    .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    .create();
            String jsonString = gson.toJson(houseUnits);
            houses.add(jsonString);
        }
        return houses;
    }

    /**
     * delete all houses
     */
    public static void clearAll() {
        // Loads every row, then deletes each by its ID, making one DAO call per row; an empty
        // table does nothing.
        List<HousesUnit> houseUnits = all();
        for (HousesUnit unit : houseUnits) {
            unit.delete();
        }
    }

    /**
     * Residential and OldResidential share the house icon, StoreHouse and Commercial share the
     * shop icon; a null type throws NullPointerException at the switch.
     */
    public static int getHouseIconWithType(HouseType type) {
        int icon = 0;
        switch (type) {
            case Residential:
                icon = R.mipmap.icon_building_house_blue;
                break;
            case OldResidential:
                icon = R.mipmap.icon_building_house_blue;
                break;
            case StoreHouse:
                icon = R.mipmap.icon_building_shop_blue;
                break;
            case Commercial:
                icon = R.mipmap.icon_building_shop_blue;
                break;
            case Administrative:
                icon = R.mipmap.icon_building_office_blue;
                break;
            case Apartment:
                icon = R.mipmap.icon_building_apartment_blue;
                break;
            default:
                icon = R.mipmap.icon_building_house_blue;
        }

        return icon;
    }

    @Override
    public String toString() {
        // Returns null, not an empty string, when Title is null or empty, so callers printing it
        // must handle null.
        if (Title != null && Title.length() > 0)
            return Title;
        else
            return null;
    }

    public void update() {
        getDao().update(this);
    }

    public void delete() {
        getDao().delete(this);
    }


    public enum HouseType {
        Residential, OldResidential, Apartment, Commercial, Administrative, StoreHouse;

        /**
         * Returns only four of the six constants, leaving out OldResidential and StoreHouse, so
         * choices built from this list never offer those two.
         */
        public static List<HouseType> getAsList() {
            return Arrays.asList(Residential, Apartment, Commercial, Administrative);
        }

        /**
         * Parses the code with Integer.valueOf, so null or non-numeric text throws
         * NumberFormatException. Codes 1 and 2 both give Residential, 3 Commercial, 4
         * Administrative, 5 StoreHouse, 6 Apartment, and any other number Residential; for
         * example, OldResidential's code 2 from getHouseIDWithType comes back as Residential.
         */
        public static HouseType getHouseTypeWithID(String typeID) {
            HouseType houseType = Residential;
            int typeId = Integer.valueOf(typeID);
            switch (typeId) {
                case 2:
                case 1:
                    houseType = Residential;
                    break;
                case 3:
                    houseType = Commercial;
                    break;
                case 4:
                    houseType = Administrative;
                    break;
                case 5:
                    houseType = StoreHouse;
                    break;
                case 6:
                    houseType = Apartment;
                    break;

                default:
                    houseType = Residential;
            }
            return houseType;
        }

        /**
         * Parses and groups codes like getHouseTypeWithID but returns a string resource id for a
         * description; numbers outside 1 to 6 keep the value assigned before the switch.
         */
        public static int getHouseDescWithID(String typeID) {
            int desc = R.mipmap.building_house;
            int typeId = Integer.valueOf(typeID);
            switch (typeId) {
                case 2:
                case 1:
                    desc = R.string.house_desc;
                    break;
                case 3:
                    desc = R.string.commercial_desc;
                    break;
                case 4:
                    desc = R.string.work_desc;
                    break;
                case 5:
                    desc = R.string.store_desc;
                    break;
                case 6:
                    desc = R.string.apartment_desc;
                    break;

                default:

            }
            return desc;
        }

        /**
         * Returns the constant name, such as Apartment, unaffected by the overridden toString.
         */
        public String toEnglishString() {
            return name();
        }

        /**
         * Gives a fixed display label per constant, with Residential and OldResidential sharing
         * one; because toString is overridden, concatenation and String.valueOf show this label
         * instead of the constant name.
         */
        public String toString() {
            if (this == Residential || this == OldResidential) return "مسکونی مستقل";
            else if (this == Apartment) return "مسکونی آپارتمانی";
            else if (this == Commercial) return "تجاری";
            else if (this == Administrative) return "\u0645\u0627\u062f\u0627\u0631\u06cc";
            else if (this == StoreHouse) return "انبار";
            else return null;
        }

        /**
         * Reverses the code mapping: Residential 1, OldResidential 2, Commercial 3, Administrative
         * 4, StoreHouse 5, Apartment 6.
         */
        public int getHouseIDWithType() {
            int id = -1;
            switch (this) {

                case Residential:
                    id = 1;
                    break;
                case OldResidential:
                    id = 2;
                    break;
                case StoreHouse:
                    id = 5;
                    break;
                case Commercial:
                    id = 3;
                    break;
                case Administrative:
                    id = 4;
                    break;
                case Apartment:
                    id = 6;
                    break;
                default:
                    id = -1;
                    break;
            }
            return id;
        }

        /**
         * True only for Apartment and Administrative.
         */
        public boolean isShared() {
            return this == Apartment || this == Administrative;
        }
    }

    /**
     * Ignores this object's fields; true, isSingle's default, gives 1 and false gives 2.
     */
    public int getUseTypeID(boolean useType) {
        return useType ? 1 : 2;
    }

    public enum HeatingType {
        BoilerHouse, Fireplaces, FloorHeating;

        /**
         * The result depends only on the argument, not on the constant it is called on:
         * BoilerHouse gives 1, Fireplaces 2, FloorHeating 3, and a null argument throws
         * NullPointerException at the switch.
         */
        public int getHouseHeatingID(HeatingType heatingType) {
            int heatID = -1;
            switch (heatingType) {
                case BoilerHouse:
                    heatID = 1;
                    break;
                case FloorHeating:
                    heatID = 3;
                    break;
                case Fireplaces:
                    heatID = 2;
                    break;
            }
            return heatID;
        }

        /**
         * Gives a fixed display label per constant, used wherever a heating type is turned into
         * text.
         */
        public String toString() {
            if (this == BoilerHouse) return "شوفاژ خانه";
            else if (this == Fireplaces) return "بخاری یا شومینه";
            else if (this == FloorHeating) return "گرمایش از کف";
            else return null;
        }
    }

    /**
     * These setters only change the object in memory; nothing reaches the table until update() or
     * a create method runs.
     */
    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public int getHouseIcon() {
        return HouseIcon;
    }

    public void setHouseIcon(int houseIcon) {
        HouseIcon = houseIcon;
    }

    public static String getTableName() {
        return TABLE_NAME;
    }

    /**
     * The bill code accessors read and write the fields directly without validation; call update()
     * afterwards to persist a change.
     */
    public long getWaterBillCode() {
        return WaterBillCode;
    }

    public void setWaterBillCode(long billCode) {
        this.WaterBillCode = billCode;
    }

    public long getElecBillCode() {
        return ElecBillCode;
    }

    public void setElecBillCode(long billCode) {
        this.ElecBillCode = billCode;
    }

    public long getGasBillCode() {
        return GasBillCode;
    }

    public void setGasBillCode(long billCode) {
        this.GasBillCode = billCode;
    }

    public long getPhoneBillCode() {
        return PhoneBillCode;
    }

    public void setPhoneBillCode(long billCode) {
        this.PhoneBillCode = billCode;
    }
}
