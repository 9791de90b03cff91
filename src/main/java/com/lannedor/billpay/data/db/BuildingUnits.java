/*
 * Persists building units through an ORMLite table keyed by the unit's server-side id, with static
 * helpers that reach the shared DAO through Static.getHelper. Lookups go through getBuildingUnit
 * and get, and createOrUpdate builds on get to either insert a new row or copy incoming values
 * onto the stored one before update. getUnitList loads every row, keeps those whose buildingId
 * matches the given building, and passes the list to ListBuildingUnitsFragment.sort before
 * returning it. Two nested enums describe who lives in a unit and the unit's approval state, each
 * with fixed Persian display text.
 */
package com.lannedor.billpay.data.db;

import android.content.Context;

import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.view.fragments.BuildingFragment.ListBuildingUnitsFragment;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = BuildingUnits.TABLE_NAME)
public class BuildingUnits {
    public static final String TABLE_NAME = "tbl_building_units";
    public static final String COL_JSON = "json_string";
    public static final String COL_LAST_UPDATE = "last_update_date";
    public static final String COL_UNIT_ID = "sp_unit_id";
    public static final String COL_BUILDING_ID = "building_id";
    public static final String COL_UNIT_TYPE = "unit_type";
    public static final String COL_NAME = "name";
    public static final String COL_CREDIT = "credit";
    public static final String OWNER_NAME = "owner_name";
    public static final String OWNER_MOBILE = "owner_mobile";
    public static final String OCCUPANT_NAME = "tenant_name";
    public static final String OCCUANT_MOBILE = "tenant_mobile";
    public static final String COL_PEOPLE_COUNT = "people_count";
    public static final String COL_AREA = "area";
    public static final String COL_ROOMS = "rooms";
    public static final String COL_NOTE = "note";
    public static final String COL_EMPTY = "empty";
    public static final String COL_PERMISSION_STATUS = "permission_status";
    public static final String COL_DEBT = "debt";
    public static final String COL_IMAGE_ID = "image_id";
    public static final String COL_IMAGE_URL = "image_url";

    /**
     * Raw JSON text for the unit; createOrUpdate leaves this and lastUpdate untouched on an
     * existing row, so they change only through the setters followed by update or create.
     */
    @DatabaseField(canBeNull = true, columnName = COL_JSON)
    public String jsonObjectString = null;

    @DatabaseField(canBeNull = true, columnName = COL_LAST_UPDATE)
    public Date lastUpdate = null;

    /**
     * Primary key of the table; get, getBuildingUnit and createOrUpdate all match rows on this
     * value.
     */
    @DatabaseField(canBeNull = false, columnName = COL_UNIT_ID, id = true)
    public long spUnitId = 0;

    /**
     * Links the unit to a Building; getUnitList compares it with Building.spBuildingId.
     */
    @DatabaseField(canBeNull = false, columnName = COL_BUILDING_ID)
    public long buildingId = 0;

    @DatabaseField(canBeNull = true, columnName = COL_UNIT_TYPE)
    public OccupantType occupantType = null;

    @DatabaseField(canBeNull = false, columnName = COL_NAME)
    public String name = null;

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

    @DatabaseField(canBeNull = true, columnName = COL_PEOPLE_COUNT)
    public String peopleCount = null;

    @DatabaseField(canBeNull = true, columnName = COL_AREA)
    public String area = null;

    @DatabaseField(canBeNull = true, columnName = COL_ROOMS)
    public String rooms = null;

    @DatabaseField(canBeNull = true, columnName = COL_DEBT)
    public long debt = 0;

    @DatabaseField(canBeNull = true, columnName = COL_NOTE)
    public String note = null;

    /**
     * New instances start as pending unless a setter or createOrUpdate replaces the value.
     */
    @DatabaseField(canBeNull = true, columnName = COL_PERMISSION_STATUS)
    public PermissionStatus permissionStatus = PermissionStatus.pending;

    @DatabaseField(canBeNull = true, columnName = COL_EMPTY)
    public boolean isEmpty = false;

    /**
     * Boxed so the column can hold null, but new instances start at -1 rather than null.
     */
    @DatabaseField(canBeNull = true, columnName = COL_IMAGE_ID)
    public Long imageSpId = -1L;
    @DatabaseField(canBeNull = true, columnName = COL_IMAGE_URL)
    public String imageUrl = null;


    /**
     * Both overloads return the unit DAO from the helper Static hands out; this one passes the
     * Context on, while every other static method here uses the no-argument form.
     */
    public static RuntimeExceptionDao<BuildingUnits, Integer> getDao(Context context) {
        return Static.getHelper(context).getBuildingUnitsDao();
    }

    public static RuntimeExceptionDao<BuildingUnits, Integer> getDao() {
        return Static.getHelper().getBuildingUnitsDao();
    }

    /**
     * Loads the whole table into memory; getUnitList and clearAll build on this.
     */
    public static List<BuildingUnits> all() {
        return getDao().queryForAll();
    }

    /**
     * Returns the match only when exactly one row comes back; zero rows or a null list give null,
     * so callers must check for null before use.
     */
    public static BuildingUnits get(long unitId) {
        List<BuildingUnits> result = getBuildingUnit(unitId);
        if (result != null && result.size() == 1)
            return result.get(0);
        else
            return null;
    }

    /**
     * Equality query on the key column, returned as a list that is empty when no unit has this id.
     */
    public static List<BuildingUnits> getBuildingUnit(long spUnitId) {
        return getDao().queryForEq(COL_UNIT_ID, spUnitId);
    }

    public void create() {
        getDao().create(this);
    }

    /**
     * Upsert keyed on spUnitId. When a stored row exists, every mapped field except the key,
     * jsonObjectString and lastUpdate is copied from the argument onto that row and written with
     * update, so the argument object itself is not stored; otherwise the argument is inserted as
     * given. Example: an argument with spUnitId 5 and a stored unit 5 updates the stored row,
     * while spUnitId 6 with no stored row creates a new one.
     */
    public static void createOrUpdate(BuildingUnits buildingUnit) {
        // get runs a query here and again on the next line, so the update path queries the table
        // twice.
        if (get(buildingUnit.spUnitId) != null) {
            BuildingUnits unit = get(buildingUnit.spUnitId);
            unit.occupantType = buildingUnit.occupantType;
            unit.name = buildingUnit.name;
            unit.buildingId = buildingUnit.buildingId;
            unit.credit = buildingUnit.credit;
            unit.ownerName = buildingUnit.ownerName;
            unit.ownerMobile = buildingUnit.ownerMobile;
            unit.occupantMobile = buildingUnit.occupantMobile;
            unit.occupantName = buildingUnit.occupantName;
            unit.peopleCount = buildingUnit.peopleCount;
            unit.area = buildingUnit.area;
            unit.rooms = buildingUnit.rooms;
            unit.debt = buildingUnit.debt;
            unit.note = buildingUnit.note;
            unit.permissionStatus = buildingUnit.permissionStatus;
            unit.isEmpty = buildingUnit.isEmpty;
            unit.imageSpId = buildingUnit.imageSpId;
            unit.imageUrl = buildingUnit.imageUrl;

            // Writes the copied values back through the DAO using the loaded row's key.
            unit.update();
        } else
            getDao().create(buildingUnit);
    }

    public void update() {
        getDao().update(this);
    }

    public void delete() {
        getDao().delete(this);
    }

    /**
     * Deletes row by row, one delete call per unit loaded by all.
     */
    public static void clearAll() {
        for (BuildingUnits unit : BuildingUnits.all()) {
            unit.delete();
        }
    }

    /**
     * Filters in memory rather than in SQL: every row is read and compared in turn. A null
     * building yields an empty list, which is still passed through sort.
     */
    public static List<BuildingUnits> getUnitList(Building building) {
        List<BuildingUnits> list = BuildingUnits.all();
        List<BuildingUnits> result = new ArrayList<>();
        if (building != null) {
            for (BuildingUnits buildingUnit : list) {
                if (buildingUnit.buildingId == building.spBuildingId)
                    result.add(buildingUnit);
            }
        }
        // Ordering is left to the fragment's sort, so the returned order is whatever that method
        // applies to the list.
        ListBuildingUnitsFragment.sort(result);
        return result;
    }

    public static String getTableName() {
        return TABLE_NAME;
    }

    public void setSpUnitId(long spUnitId) {
        this.spUnitId = spUnitId;
    }

    public void setBuildingId(long buildingId) {
        this.buildingId = buildingId;
    }

    public void setOccupantType(OccupantType occupantType) {
        this.occupantType = occupantType;
    }

    public void setName(String name) {
        this.name = name;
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

    public void setOccupantName(String tenantName) {
        this.occupantName = tenantName;
    }

    public void setOccupantMobile(String occupantMobile) {
        this.occupantMobile = occupantMobile;
    }

    public void setPeopleCount(String peopleCount) {
        this.peopleCount = peopleCount;
    }

    public long getDebt() {
        return debt;
    }

    public void setDebt(long debt) {
        this.debt = debt;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setRooms(String rooms) {
        this.rooms = rooms;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getJsonObjectString() {
        return jsonObjectString;
    }

    public void setJsonObjectString(String jsonObjectString) {
        this.jsonObjectString = jsonObjectString;
    }

    public Date getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(Date lastUpdateHome) {
        this.lastUpdate = lastUpdateHome;
    }

    public PermissionStatus getPermissionStatus() {
        return permissionStatus;
    }

    public void setPermissionStatus(PermissionStatus permissionStatus) {
        this.permissionStatus = permissionStatus;
    }

    public void setEmpty(boolean empty) {
        isEmpty = empty;
    }

    public Long getImageSpId() {
        return imageSpId;
    }

    public void setImageSpId(Long imageSpId) {
        this.imageSpId = imageSpId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Who occupies a unit; toString yields a Persian label used as display text, getDescription a
     * Persian line of explanation, and getIcon a mipmap resource.
     */
    public enum OccupantType {
        owner,
        tenant,
        landlord;

        @Override
        public String toString() {
            if (this == tenant)
                return "مستاجر";
            else if (this == owner)
                return "مالک";
            else if (this == landlord)
                return "صاحبخانه";
            // Reached by none of the three constants, since each is handled above.
            return null;
        }

        public String getDescription() {
            if (this == tenant)
                return "می\u200cتوانید صاحبخانه برای آن تعریف نمائید";
            else if (this == owner)
                return "صاحب ملک در آن سکونت دارد";
            else if (this == landlord)
                return "صاحبخانه";
            return null;
        }

        /**
         * Only tenant and owner have icons; landlord falls through to 0, which is not a valid
         * Android resource id, so callers must handle 0.
         */
        public int getIcon() {
            if (this == tenant)
                return R.mipmap.bottom_sheet_icon_tenant;
            else if (this == owner)
                return R.mipmap.bottom_sheet_icon_owner;
            return 0;
        }
    }

    /**
     * Approval state of a unit, stored in the COL_PERMISSION_STATUS column.
     */
    public enum PermissionStatus {
        deleted,
        accepted_new,
        accepted_merge,
        rejected_report,
        rejected,
        unsubscribe,
        pending,
        accepted_old;

        @Override
        public String toString() {
            // Returns the constant's name, the same as the inherited behaviour, so code relying on
            // toString sees the English identifiers while toPersianString supplies display text.
            return super.toString();
        }

        /**
         * Maps each state to Persian display text; accepted_new, accepted_merge and accepted_old
         * share one label, so the text alone can't tell them apart.
         */
        public String toPersianString() {
            switch (this) {
                case pending:
                    return "در انتظار تایید";
                case rejected:
                    return "تایید نشده";
                case rejected_report:
                    return "گزارش شده";
                case accepted_new:
                    return "تایید شده";
                case accepted_merge:
                    return "تایید شده";
                case accepted_old:
                    return "تایید شده";
                case deleted:
                    return "حذف شده";
                case unsubscribe:
                    return "رد شده";
                // Every current constant has a case above, so this fallback is reached only if a
                // constant is added without one.
                default:
                    return "نامشخص";
            }

        }
    }
}
