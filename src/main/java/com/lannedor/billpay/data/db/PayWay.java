/*
 * Maps a payment way row: an optional display title, a non-null BillPayWay value defaulting to
 * manual, and a visibility flag defaulting to true, keyed by a generated id.
 */
package com.lannedor.billpay.data.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = PayWay.TABLE_NAME)
public class PayWay {

    public static final String TABLE_NAME = "tbl_payway";
    public static final String COL_ID = "_id";
    public static final String COL_TITLE = "title";
    public static final String COL_WAY = "way";
    public static final String COL_ISVISIBLE = "is_visible";

    @DatabaseField(generatedId = true, columnName = COL_ID)
    public int ID;

    @DatabaseField(canBeNull = true, columnName = COL_TITLE)
    public String Title = null;

    /**
     * With no dataType given, ORMLite stores an enum by its name, so renaming a BillPayWay
     * constant breaks reading existing rows.
     */
    @DatabaseField(canBeNull = false, columnName = COL_WAY)
    public BillPayWay Way = BillPayWay.manual;

    @DatabaseField(canBeNull = false, columnName = COL_ISVISIBLE)
    public boolean IsVisible = true;


}
