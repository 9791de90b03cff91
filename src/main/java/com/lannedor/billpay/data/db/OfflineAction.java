/*
 * Persists requests as rows of action name, Java-serialized request parameters, time stamp and
 * linked object id, and finds a stored row again by its action and exact parameter set. create
 * inserts a row, get reads one back by id or by action plus parameters, and update and delete act
 * on a loaded instance. Matching compares raw serialized bytes; the serialize helper that produces
 * them is also used by MobileBankPaymentError for its own lookup. All DAO access goes through the
 * shared helper held by Static.
 */
package com.lannedor.billpay.data.db;

import android.content.Context;

import com.lannedor.billpay.Static;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = OfflineAction.TABLE_NAME)
public class OfflineAction {
    public static final String TABLE_NAME = "tbl_offline_action";
    public static final String COL_ID = "_id";
    public static final String COL_TIME_STAMP = "time_stamp";
    public static final String COL_ACTION = "action";
    public static final String COL_PARAMETERS = "parameters";
    public static final String COL_OBJECT_ID = "object_id";


    @DatabaseField(generatedId = true, columnName = OfflineAction.COL_ID)
    public int ID = 0;

    /**
     * As a version field, an ORMLite update matches on the stored time stamp and writes a new one,
     * so updating a stale copy changes no row.
     */
    @DatabaseField(dataType = DataType.DATE_LONG, columnName = OfflineAction.COL_TIME_STAMP, version = true)
    Date timeStamp;

    @DatabaseField(canBeNull = true, columnName = OfflineAction.COL_OBJECT_ID)
    long objectId = 0;

    @DatabaseField(canBeNull = false, columnName = OfflineAction.COL_ACTION)
    String urlAction;

    /**
     * Holds the serialized bytes that get reads raw and compares with serialize output.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE, canBeNull = false, columnName = OfflineAction.COL_PARAMETERS)
    RequestParams urlParameters;

    public static RuntimeExceptionDao<OfflineAction,Integer>getDao(Context context){
        return Static.getHelper(context).getOfflineActionRuntimeDao();
    }

    public static RuntimeExceptionDao<OfflineAction,Integer>getDao(){
        return Static.getHelper().getOfflineActionRuntimeDao();
    }

    public static List<OfflineAction> all(){
        return getDao().queryForAll();
    }

    /**
     * Reads only the id and raw parameter bytes of rows with this action, so no row is
     * deserialized during the search. The first row whose stored bytes equal the freshly
     * serialized wanted parameters is then loaded in full by id; null when nothing matches.
     */
    public static OfflineAction get(String action,RequestParams parameters) throws SQLException {
        byte[] wanted = serialize(parameters);
        List<Object[]> rows =
                getDao()
                        .queryRaw("SELECT " + OfflineAction.COL_ID + ", " + OfflineAction.COL_PARAMETERS
                                        + " FROM " + OfflineAction.TABLE_NAME
                                        + " WHERE " + OfflineAction.COL_ACTION + " = ?",
                                new DataType[]{DataType.INTEGER, DataType.BYTE_ARRAY}, action)
                        .getResults();
        for (Object[] row : rows) {
            if (Arrays.equals(wanted, (byte[]) row[1])) {
                return get((Integer) row[0]);
            }
        }
        return null;
    }

    /** The bytes the serializable parameters column holds for these parameters. */
    static byte[] serialize(RequestParams parameters) throws SQLException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(parameters);
            // Closing flushes the stream's buffered block data; calling toByteArray before this
            // could return incomplete bytes.
            out.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            // Wrapped so callers handle a single checked exception type alongside their DAO
            // queries.
            throw new SQLException("Could not serialize parameters", e);
        }
    }
    public static OfflineAction get(int ID){
        return getDao().queryForId(ID);
    }

    /**
     * The DAO create fills the generated ID into the returned instance, so it can later be updated
     * or deleted.
     */
    public static OfflineAction create(String action, RequestParams parameters, Date timeStamp, long objectId){
        OfflineAction session = new OfflineAction();
        session.setUrlAction(action);
        session.setUrlParameters(parameters);
        session.setTimeStamp(timeStamp);
        session.setObjectId(objectId);
        getDao().create(session);
        return session;
    };

    public void update(){
        getDao().update(this);
    }

    public void delete(){
        getDao().delete(this);
    }

    public String getUrlAction() {
        return urlAction;
    }

    public void setUrlAction(String urlAction) {
        this.urlAction = urlAction;
    }

    public Date getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(Date timeStamp) {
        this.timeStamp = timeStamp;
    }

    public RequestParams getUrlParameters() {
        return urlParameters;
    }

    public void setUrlParameters(RequestParams urlParameters) {
        this.urlParameters = urlParameters;
    }

    public long getObjectId() {
        return objectId;
    }

    public void setObjectId(long objectId) {
        this.objectId = objectId;
    }
}
