/*
 * Persists payment requests as rows of action name, Java-serialized request parameters, time stamp
 * and linked object id, in a table separate from OfflineAction but shaped the same way. Rows are
 * written by create, read back by generated id or by an action plus an exact parameter set, and
 * changed through update and delete on a loaded instance. All queries go through the no-argument
 * getDao, which reads the shared database helper held by Static. Parameter matching uses
 * OfflineAction.serialize, so both tables compare parameters in the same byte form.
 */
package com.lannedor.billpay.data.db;

import android.content.Context;

import com.lannedor.billpay.Static;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.loopj.android.http.RequestParams;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = MobileBankPaymentError.TABLE_NAME)
public class MobileBankPaymentError{
    public static final String TABLE_NAME = "tbl_mobilebank_payment_offline";
    public static final String COL_ID = "_id";
    public static final String COL_TIME_STAMP = "time_stamp";
    public static final String COL_ACTION = "action";
    public static final String COL_PARAMETERS = "parameters";
    public static final String COL_OBJECT_ID = "object_id";


    @DatabaseField(generatedId = true, columnName = MobileBankPaymentError.COL_ID)
    public int ID = 0;

    /**
     * As a version field, an ORMLite update also matches on the stored time stamp and writes a new
     * one, so updating a stale copy of the row changes nothing.
     */
    @DatabaseField(dataType = DataType.DATE_LONG, columnName = MobileBankPaymentError.COL_TIME_STAMP, version = true)
    Date timeStamp;

    @DatabaseField(canBeNull = true, columnName = MobileBankPaymentError.COL_OBJECT_ID)
    long objectId = 0;

    @DatabaseField(canBeNull = false, columnName = MobileBankPaymentError.COL_ACTION)
    String urlAction;

    /**
     * Stored as the Java-serialized bytes of the parameter object, so the value must stay
     * serializable and SQL cannot filter on its contents.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE, canBeNull = false, columnName = MobileBankPaymentError.COL_PARAMETERS)
    RequestParams urlParameters;

    /**
     * Context variant for callers that need the helper bound to a given context; the other methods
     * here use the no-argument form.
     */
    public static RuntimeExceptionDao<MobileBankPaymentError,Integer>getDao(Context context){
        return Static.getHelper(context).getMobileBankPaymentOfflineRuntimeDao();
    }

    public static RuntimeExceptionDao<MobileBankPaymentError,Integer>getDao(){
        return Static.getHelper().getMobileBankPaymentOfflineRuntimeDao();
    }

    public static List<MobileBankPaymentError> all(){
        return getDao().queryForAll();
    }

    /**
     * Filters on action in SQL, then loads each matching row in full and re-serializes its
     * deserialized parameters to compare byte for byte with the wanted set. Returns the first
     * match in query order, or null when no row has the action or no parameters match.
     */
    public static MobileBankPaymentError get(String action,RequestParams parameters) throws SQLException {
        List<MobileBankPaymentError> sessions =
                getDao()
                        .queryBuilder()
                        .where()
                        .eq(MobileBankPaymentError.COL_ACTION, action)
                        .query();
        // Serialized once, outside the loop; an IOException here surfaces as SQLException.
        byte[] wanted = OfflineAction.serialize(parameters);
        for (MobileBankPaymentError session : sessions) {
            if (Arrays.equals(wanted, OfflineAction.serialize(session.urlParameters))) {
                return session;
            }
        }
        return null;
    }

    public static MobileBankPaymentError get(int ID){
        return getDao().queryForId(ID);
    }

    /**
     * The DAO create fills the generated ID into the returned instance, so callers can later
     * update or delete it.
     */
    public static MobileBankPaymentError create(String action, RequestParams parameters, Date timeStamp, long objectId){
        MobileBankPaymentError session = new MobileBankPaymentError();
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
