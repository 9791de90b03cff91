/*
 * Defines the app's local SQLite database through ORMLite and gives the rest of the code one
 * cached DAO per stored entity type. On a fresh install onCreate builds every table that is
 * missing. On a version bump onUpgrade first runs the version-gated migrations in upgradeDataBase
 * and then reruns onCreate, so any table still missing gets created at the end. Some migration
 * steps reach beyond the database: they touch preferences, start a network request that refills
 * province SMS data, and call a settings sync. Static helpers copy the database file out, check
 * that it exists, or overwrite it from a bundled asset.
 */
package com.lannedor.billpay.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;
import android.widget.Toast;

import com.lannedor.billpay.Pref;
import com.lannedor.billpay.R;
import com.lannedor.billpay.SabzpardazApp;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.models.BuildingCartableManager;
import com.lannedor.billpay.utils.gson.CustomGson;
import com.lannedor.billpay.view.activity.sabzpardazActivities.GetUserDataActivity;
import com.lannedor.billpay.view.custom.MessageToast;
import com.lannedor.billpay.view.fragments.FragmentSetting;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.misc.SqlExceptionUtil;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The Context passed in at construction is kept because several upgrade steps need it for
 * preferences, string resources, toasts and the network client, not only for opening the file.
 */
public class _DatabaseHelper extends OrmLiteSqliteOpenHelper {


    /**
     * The same name serves as the SQLite file name, as the asset name read by copydatabase, and as
     * the lookup key for getDatabasePath in checkdatabase and copydatabase, so renaming it affects
     * all three.
     */
    public static final String DATABASE_NAME = "com.lannedor.billpay.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file and calls onUpgrade with
     * the stored value. The highest gate in upgradeDataBase is oldVersion < 46, so a new migration
     * needs both a bump here and a matching new gate there.
     */
    private static final int DATABASE_VERSION = 46;
    /**
     * Each cached DAO field starts null, is filled by its getter on first use and is reset to null
     * by close. The second type argument is the type of the entity's id; Card is the only one
     * keyed by String.
     */
    private RuntimeExceptionDao<Card, String> cardDao = null;

    private RuntimeExceptionDao<Bill, Long> billRuntimeDao = null;
    private RuntimeExceptionDao<PayBill, Integer> payBillRuntimeDao = null;
    private RuntimeExceptionDao<Provider, Integer> providerRuntimeDao = null;
    private RuntimeExceptionDao<HousesUnit, Integer> housesUnitRuntimeDao = null;
    private RuntimeExceptionDao<Consumption, Integer> consumptionsRuntimeDao = null;
    private RuntimeExceptionDao<ConsumptionMergedUnit, Integer> consumptionMergedUnitsRuntimeDao = null;
    private RuntimeExceptionDao<EnablingBill, Integer> enablingBillRuntimeDao = null;
    private RuntimeExceptionDao<BankCard, Integer> BankCardRuntimeDao = null;
    private RuntimeExceptionDao<OfflineAction, Integer> OfflineActionRuntimeDao = null;
    private RuntimeExceptionDao<ProvinceSmsData, Integer> ProvinceSmsDataRuntimeDao = null;
    private RuntimeExceptionDao<ProvinceSmsDataDisable, Integer> ProvinceSmsDataDisableRuntimeDao = null;
    private RuntimeExceptionDao<Province, Integer> ProvinceRuntimeDao = null;
    private RuntimeExceptionDao<BillTypes, Integer> BillTypesRuntimeDao = null;
    private RuntimeExceptionDao<SmsValidNumber, Integer> SmsValidNumberRuntimeDao = null;
    private RuntimeExceptionDao<Building, Integer> buildingRuntimeDao = null;
    private RuntimeExceptionDao<BuildingUnits, Integer> buildingUnitRuntimeDao = null;
    private RuntimeExceptionDao<BuildingUnitCharge, Integer> buildingUnitChargeRuntimeDao = null;
    private RuntimeExceptionDao<Merchant, Integer> merchantRuntimeDao = null;
    private RuntimeExceptionDao<DisableSmsBillCode, Long> disableSmsBillCodeRuntimeDao = null;
    private RuntimeExceptionDao<MobileBankPaymentError, Integer> MobileBankPaymentOfflineRuntimeDao = null;
    private RuntimeExceptionDao<HomeWidget, Integer> homeWidgetRuntimeDao = null;
    private RuntimeExceptionDao<MergedUnit, Long> mergedUnitRuntimeDao = null;
    private RuntimeExceptionDao<DashboardData, Long> dashboardDataRuntimeDao = null;
    private RuntimeExceptionDao<InquiryBillHistory, Long> inquiryBillHistoryDao = null;

    private RuntimeExceptionDao<MessageBox, Long> messageBoxDao = null;
    private RuntimeExceptionDao<UserProfile, Long> userProfileDao = null;
    private RuntimeExceptionDao<BuildingCartableManager, Long> buildingCartableManagerDao = null;
    private RuntimeExceptionDao<PlusMenuItem, Long> plusMenuItemDao = null;


    /**
     * exportDatabase below builds this same directory path inline instead of reading this
     * constant.
     */
    public static final String DATABASE_PATH =
            "/data/data/com.lannedor.billpay/databases/";
    /**
     * Used by the upgrade path after construction: getStaticDataFromServer, the fingerprint
     * preference copy and FragmentSetting.syncData all receive this same Context.
     */
    private final Context context;


    /**
     * A null CursorFactory makes SQLite use its default cursors.
     */
    public _DatabaseHelper(Context context) {
        super(context, DATABASE_NAME,
                null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Each table is created in its own try block, so one failing table only prints a stack trace
     * and the rest are still built. A table that fails here shows up later as an error from its
     * DAO. Because every call is createTableIfNotExists, onUpgrade can rerun this whole method and
     * existing tables are left as they are.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource
            connectionSource) {
        try {
            // The first nine and the four building and merchant tables catch Throwable, while the
            // others catch only SQLException. A RuntimeException from one of the latter leaves
            // onCreate, and the tables after it are not created.
            TableUtils.createTableIfNotExists(connectionSource, Bill.class);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            TableUtils.createTableIfNotExists(connectionSource, PayBill.class);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            TableUtils.createTableIfNotExists(connectionSource, Provider.class);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            TableUtils.createTableIfNotExists(connectionSource, Card.class);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            TableUtils.createTableIfNotExists(connectionSource, HousesUnit.class);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            TableUtils.createTableIfNotExists(connectionSource, Consumption.class);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            TableUtils.createTableIfNotExists(connectionSource, ConsumptionMergedUnit.class);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            TableUtils.createTableIfNotExists(connectionSource, EnablingBill.class);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            TableUtils.createTableIfNotExists(connectionSource, BankCard.class);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            TableUtils.createTableIfNotExists(connectionSource, OfflineAction.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        try {
            TableUtils.createTableIfNotExists(connectionSource, ProvinceSmsData.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        try {
            TableUtils.createTableIfNotExists(connectionSource, ProvinceSmsDataDisable.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        try {
            TableUtils.createTableIfNotExists(connectionSource, SmsValidNumber.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        try {
            TableUtils.createTableIfNotExists(connectionSource, Province.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        try {
            TableUtils.createTableIfNotExists(connectionSource, BillTypes.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        try {
            TableUtils.createTableIfNotExists(connectionSource, Building.class);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            TableUtils.createTableIfNotExists(connectionSource, BuildingUnits.class);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            TableUtils.createTableIfNotExists(connectionSource, BuildingUnitCharge.class);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            TableUtils.createTableIfNotExists(connectionSource, Merchant.class);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            TableUtils.createTableIfNotExists(connectionSource, DisableSmsBillCode.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        try {
            TableUtils.createTableIfNotExists(connectionSource, MobileBankPaymentError.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        try {
            TableUtils.createTableIfNotExists(connectionSource, HomeWidget.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        try {
            TableUtils.createTableIfNotExists(connectionSource, MergedUnit.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        try {
            TableUtils.createTableIfNotExists(connectionSource, DashboardData.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // This runs after the DashboardData table step so that the table already exists when the
        // default DashboardData object is passed to createIfNotExists; the version-27 upgrade step
        // repeats the same pair in the same order.
        DashboardData.createIfNotExists(new DashboardData());
        // Everything in this block shares one try. SQLite rejects ADD COLUMN for a column that
        // already exists, so the first statement that throws skips the rest of the ALTERs and the
        // four nested table calls. The same four tables are also created by the separate steps
        // above.
        try {
            Log.v("_DatabaseHelper", "upgrade version 20");

            // This block runs on every onCreate, including the rerun at the end of onUpgrade. Its
            // outcome therefore depends on which of these columns the tables already have at that
            // moment.
            database.execSQL("ALTER TABLE tbl_paybill ADD COLUMN ad_way string;");
            database.execSQL("ALTER TABLE tbl_paybill ADD COLUMN sp_bill_id string;");

            database.execSQL("ALTER TABLE tbl_house ADD COLUMN sp_house_id string;");
            database.execSQL("ALTER TABLE tbl_paybill ADD COLUMN bank_response string;");
            database.execSQL("ALTER TABLE tbl_paybill ADD COLUMN pay_card_nember string;");
            try {
                TableUtils.createTableIfNotExists(connectionSource, BankCard.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {
                TableUtils.createTableIfNotExists(connectionSource, OfflineAction.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {
                TableUtils.createTableIfNotExists(connectionSource, Province.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {
                TableUtils.createTableIfNotExists(connectionSource, BillTypes.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        // These last five tables sit outside the ALTER block, so they are created even when that
        // block stops at its first failing statement.
        try {
            TableUtils.createTableIfNotExists(connectionSource, InquiryBillHistory.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        try {
            TableUtils.createTableIfNotExists(connectionSource, MessageBox.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        try {
            TableUtils.createTableIfNotExists(connectionSource, UserProfile.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        try {
            TableUtils.createTableIfNotExists(connectionSource, BuildingCartableManager.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        try {
            TableUtils.createTableIfNotExists(connectionSource, PlusMenuItem.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * On a version change SQLiteOpenHelper calls this with the stored version as oldVersion. The
     * migrations run first, against the existing tables, and onCreate runs last to add any table
     * the migrations did not create.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
                          int oldVersion, int newVersion) {
        // db starts as the database handed in. It is replaced only when that handle is null or
        // closed and a writable one can be opened.
        SQLiteDatabase db = database;
        try {
            if (database == null || !database.isOpen()) {
                db = this.getWritableDatabase();
            }


        } catch (android.database.SQLException e) {
            try {
                // The SQLException built here is caught right below, so the only effect of a
                // failed reopen is a printed stack trace, and db keeps the handle that was passed
                // in.
                throw SqlExceptionUtil.create("Unable to get writable database", e);

            } catch (SQLException e1) {

                e1.printStackTrace();
            }
        }
        // An exception that escapes a migration step also skips the onCreate call below. Such an
        // exception can come from an unwrapped execSQL or a RuntimeException from a step.
        upgradeDataBase(db, connectionSource, oldVersion);
        // Rerunning onCreate after the migrations creates the tables of entities added in later
        // versions. For example, PlusMenuItem comes from the <46 gate and again from here, so a
        // table that failed in one place can still be created in the other.
        onCreate(db, connectionSource);

    }

    /**
     * The version-16 step is a separate if. The chain from version 17 to 21 is a single
     * if/else-if, so at most one of its branches runs for a given oldVersion. Every check from
     * version 24 on is a separate if, and all checks
     * that match run in ascending order. Example: oldVersion 30 runs the steps for 32 through 46.
     */
    public void upgradeDataBase(SQLiteDatabase database,
                                ConnectionSource connectionSource,
                                int oldVersion) {
        // The statements under this gate and in the 17 to 21 chain are not wrapped in try. A
        // duplicate column throws out of upgradeDataBase, and every later gate is skipped.
        if (oldVersion < 16) {
            database.execSQL("ALTER TABLE tbl_house ADD COLUMN house_province string;");
            database.execSQL("ALTER TABLE tbl_bill ADD COLUMN sms_enabled string;");
            database.execSQL("ALTER TABLE tbl_bill ADD COLUMN bill_province string;");

        }
        if (oldVersion < 17) {
            database.execSQL("ALTER TABLE tbl_house ADD COLUMN house_water_bill string;");
            database.execSQL("ALTER TABLE tbl_house ADD COLUMN house_elec_bill string;");
            database.execSQL("ALTER TABLE tbl_house ADD COLUMN house_gas_bill string;");
            database.execSQL("ALTER TABLE tbl_house ADD COLUMN house_phone_bill string;");
            // MoveData runs only after the four bill-code columns have been added to tbl_house,
            // because HousesUnit.update writes into those columns.
            MoveData();
        } else if (oldVersion < 18) {
            // Reached only when oldVersion is 17, because 16 and below took the branch above. With
            // oldVersion 16 this ALTER is not run by upgradeDataBase; ad_way is then left to the
            // ALTER block in onCreate.
            database.execSQL("ALTER TABLE tbl_paybill ADD COLUMN ad_way string;");
        } else if (oldVersion < 20) {
            // Reached for oldVersion 18 or 19. Version 20 goes to the next branch, and 17 and
            // below took earlier ones.
            database.execSQL("ALTER TABLE tbl_paybill ADD COLUMN sp_bill_id string;");
            database.execSQL("ALTER TABLE tbl_house ADD COLUMN sp_house_id string;");
            try {
                TableUtils.createTableIfNotExists(connectionSource, BankCard.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {
                TableUtils.createTableIfNotExists(connectionSource, OfflineAction.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {
                TableUtils.createTableIfNotExists(connectionSource, ProvinceSmsData.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {
                TableUtils.createTableIfNotExists(connectionSource, Province.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {
                TableUtils.createTableIfNotExists(connectionSource, BillTypes.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {
                TableUtils.createTableIfNotExists(connectionSource, SmsValidNumber.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else if (oldVersion < 21) {
            // Reached only for oldVersion 20.
            database.execSQL("ALTER TABLE tbl_paybill ADD COLUMN bank_response string;");
            database.execSQL("ALTER TABLE tbl_paybill ADD COLUMN pay_card_nember string;");

        }
        // There are no gates for 22 or 23, so oldVersion 21, 22 and 23 all start here. For
        // example, oldVersion 22 runs this step and every later one.
        if (oldVersion < 24) {
            // The request is only queued here and upgradeDataBase continues at once. Its response
            // is handled on the callback after the upgrade, and onCreate may already have
            // finished.
            getStaticDataFromServer(context);
        }
        if (oldVersion < 25) {
            try {
                TableUtils.createTableIfNotExists(connectionSource, Building.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {
                TableUtils.createTableIfNotExists(connectionSource, BuildingUnits.class);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            try {
                TableUtils.createTableIfNotExists(connectionSource, BuildingUnitCharge.class);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            try {
                TableUtils.createTableIfNotExists(connectionSource, Merchant.class);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            try {
                TableUtils.createTableIfNotExists(connectionSource, DisableSmsBillCode.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // These two ALTERs are not wrapped, unlike the table calls above them. A failure here
            // ends the upgrade before the 26 and later steps.
            database.execSQL("ALTER TABLE tbl_paybill ADD COLUMN building_id string;");
            database.execSQL("ALTER TABLE tbl_paybill ADD COLUMN is_building_admin string;");
        }
        if (oldVersion < 26) {
            try {
                TableUtils.createTableIfNotExists(connectionSource, MobileBankPaymentError.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (oldVersion < 27) {
            try {
                TableUtils.createTableIfNotExists(connectionSource, HomeWidget.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {
                TableUtils.createTableIfNotExists(connectionSource, MergedUnit.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {
                TableUtils.createTableIfNotExists(connectionSource, DashboardData.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            DashboardData.createIfNotExists(new DashboardData());
            // Unwrapped as well. The tbl_building and tbl_building_units pairs below each have
            // their own try, so a failure in one pair skips only the second column of that pair.
            database.execSQL("ALTER TABLE tbl_consumption ADD COLUMN bill_type string;");
            database.execSQL("ALTER TABLE tbl_consumption ADD COLUMN house_type string;");

            try {
                database.execSQL("ALTER TABLE tbl_building ADD COLUMN json_data string;");
                database.execSQL("ALTER TABLE tbl_building ADD COLUMN last_update_building string;");
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
            try {
                database.execSQL("ALTER TABLE tbl_building_units ADD COLUMN json_string string;");
                database.execSQL("ALTER TABLE tbl_building_units ADD COLUMN last_update_date string;");
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
            try {
                TableUtils.createTableIfNotExists(connectionSource, ProvinceSmsDataDisable.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // No gate exists for 28, so oldVersion 27 and 28 both enter here.
        if (oldVersion < 29) {
            try {
                database.execSQL("ALTER TABLE tbl_merged_unit ADD COLUMN unpaied_factor_count string;");
                database.execSQL("ALTER TABLE tbl_merged_unit ADD COLUMN unit_water string;");
                database.execSQL("ALTER TABLE tbl_merged_unit ADD COLUMN unit_elec string;");
                database.execSQL("ALTER TABLE tbl_merged_unit ADD COLUMN unit_gas string;");
                database.execSQL("ALTER TABLE tbl_merged_unit ADD COLUMN building_water string;");
                database.execSQL("ALTER TABLE tbl_merged_unit ADD COLUMN building_elec string;");
                database.execSQL("ALTER TABLE tbl_merged_unit ADD COLUMN building_gas string;");
                database.execSQL("ALTER TABLE tbl_building_units ADD COLUMN permission_status string;");
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
            try {
                // This table call catches Throwable, so even a RuntimeException from it lets the
                // later gates run.
                TableUtils.createTableIfNotExists(connectionSource, ConsumptionMergedUnit.class);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // No gates exist for 30 or 31, so oldVersion 29 through 31 all start here.
        if (oldVersion < 32) {
            // The fingerprint preference is set to true only when HAS_PASSWORD is already true.
            // Otherwise fingerprint keeps whatever value it had.
            if (Pref.get(context, "HAS_PASSWORD", false)) {
                Pref.set(context, "fingerprint", true);
            }
            try {
                database.execSQL("ALTER TABLE tbl_charges ADD COLUMN deadline_day string;");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // This is called from inside the upgrade, while the helper is still in onUpgrade. It
            // receives the helper's Context, a null second argument and false.
            FragmentSetting.syncData(context, null, false);
        }
        if (oldVersion < 33) {
            try {
                database.execSQL("ALTER TABLE tbl_building_units ADD COLUMN rooms string;");
                database.execSQL("ALTER TABLE tbl_building_units ADD COLUMN empty string;");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // From here on, the ALTER and table steps are each wrapped, so a failing step only prints
        // its stack trace and the next gate still runs.
        if (oldVersion < 34) {
            try {
                TableUtils.createTableIfNotExists(connectionSource, InquiryBillHistory.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (oldVersion < 35) {
            try {
                database.execSQL("ALTER TABLE tbl_paybill ADD COLUMN bill_issuance_year string;");
                database.execSQL("ALTER TABLE tbl_paybill ADD COLUMN bill_issuance_month string;");
                database.execSQL("ALTER TABLE tbl_paybill ADD COLUMN bill_pay_way string;");

                database.execSQL("ALTER TABLE tbl_building_units ADD COLUMN image_id string;");
                database.execSQL("ALTER TABLE tbl_building_units ADD COLUMN image_url string;");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                TableUtils.createTableIfNotExists(connectionSource, MessageBox.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {
                TableUtils.createTableIfNotExists(connectionSource, UserProfile.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }

        }
        if (oldVersion < 37) {
            try {
                database.execSQL("ALTER TABLE tbl_building ADD COLUMN not_verified_factor string;");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (oldVersion < 38) {
            try {
                TableUtils.createTableIfNotExists(connectionSource, BuildingCartableManager.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (oldVersion < 39) {
            try {
                database.execSQL("ALTER TABLE tbl_factor ADD COLUMN col_title string;");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The col_title and col_description columns get separate gates. With oldVersion 39 only
        // the description column is added, because the title gate needs oldVersion below 39.
        if (oldVersion < 40) {
            try {
                database.execSQL("ALTER TABLE tbl_factor ADD COLUMN col_description string;");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (oldVersion < 41) {
            // The Province rows are inserted once, for any oldVersion up to 40. Later versions
            // skip this gate.
            addNewDataToProvinceTable();
        }
        if (oldVersion < 42) {
            try {
                database.execSQL("ALTER TABLE tbl_paybill ADD COLUMN bill_transaction_id string;");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (oldVersion < 43) {
            try {
                database.execSQL("ALTER TABLE tbl_message_box ADD COLUMN is_web_view string;");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (oldVersion < 44) {
            try {
                database.execSQL("ALTER TABLE tbl_paybill ADD COLUMN bill_archive string;");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // There is no gate for 45, so oldVersion 45 runs only this step.
        if (oldVersion < 46) {
            try {
                TableUtils.createTableIfNotExists(connectionSource, PlusMenuItem.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Copies each bill's code into the house it belongs to, choosing the column by the company
     * that Bill.getAutoBillCompany derives from the code. Bills with HouseID 0, bills whose house
     * is not found, and companies other than the four handled ones are skipped. Any exception ends
     * the loop, and updates already written are kept.
     */
    private void MoveData() {
        try {
            List<Bill> billList = Bill.getDao().queryForAll();
            HousesUnit ojHousesUnit;
            for (Bill ojBill : billList) {
                if (ojBill.HouseID != 0) {
                    ojHousesUnit = HousesUnit.get(ojBill.HouseID);
                    if (ojHousesUnit != null) {
                        // Switching on a null enum throws NullPointerException. A null from
                        // getAutoBillCompany therefore ends the whole loop through the catch
                        // below, not just this bill.
                        switch (Bill.getAutoBillCompany(ojBill.BillCode)) {
                            case Water:
                                ojHousesUnit.setWaterBillCode(ojBill.BillCode);
                                // Each matching bill triggers its own update. When two bills of
                                // the same company point at one house, the one that comes later in
                                // queryForAll order leaves its code in the column.
                                ojHousesUnit.update();
                                break;
                            case Electricy:
                                ojHousesUnit.setElecBillCode(ojBill.BillCode);
                                ojHousesUnit.update();
                                break;
                            case Gas:
                                ojHousesUnit.setGasBillCode(ojBill.BillCode);
                                ojHousesUnit.update();
                                break;
                            case Phone:
                                ojHousesUnit.setPhoneBillCode(ojBill.BillCode);
                                ojHousesUnit.update();
                                break;
                        }

                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * After the parent closes the connection, every cached DAO field is cleared. The next getter
     * call then builds a fresh DAO instead of handing out one tied to the closed source.
     */
    @Override
    public void close() {
        super.close();
        cardDao = null;
        payBillRuntimeDao = null;
        merchantRuntimeDao = null;
        buildingUnitChargeRuntimeDao = null;
        disableSmsBillCodeRuntimeDao = null;
        billRuntimeDao = null;
        providerRuntimeDao = null;
        housesUnitRuntimeDao = null;
        buildingRuntimeDao = null;
        buildingUnitRuntimeDao = null;
        consumptionsRuntimeDao = null;
        consumptionMergedUnitsRuntimeDao = null;
        enablingBillRuntimeDao = null;
        BankCardRuntimeDao = null;
        OfflineActionRuntimeDao = null;
        ProvinceRuntimeDao = null;
        BillTypesRuntimeDao = null;
        ProvinceSmsDataRuntimeDao = null;
        ProvinceSmsDataDisableRuntimeDao = null;
        SmsValidNumberRuntimeDao = null;
        MobileBankPaymentOfflineRuntimeDao = null;
        homeWidgetRuntimeDao = null;
        mergedUnitRuntimeDao = null;
        dashboardDataRuntimeDao = null;
        inquiryBillHistoryDao = null;
        messageBoxDao = null;
        plusMenuItemDao = null;
        userProfileDao = null;
        buildingCartableManagerDao = null;
    }

    /**
     * All getters follow the same lazy pattern, and none is synchronized. Two threads that call a
     * getter for the first time together may each call getRuntimeExceptionDao, and the last
     * assignment is the one kept.
     */
    public RuntimeExceptionDao<InquiryBillHistory, Long> getInquiryBillHistoryDao() {
        if (inquiryBillHistoryDao == null)
            inquiryBillHistoryDao = this.getRuntimeExceptionDao(InquiryBillHistory.class);
        return inquiryBillHistoryDao;
    }

    public RuntimeExceptionDao<MessageBox, Long> getMessageBoxDao() {
        if (messageBoxDao == null)
            messageBoxDao = this.getRuntimeExceptionDao(MessageBox.class);
        return messageBoxDao;
    }

    public RuntimeExceptionDao<PlusMenuItem, Long> getPlusMenuItemDao() {
        if (plusMenuItemDao == null)
            plusMenuItemDao = this.getRuntimeExceptionDao(PlusMenuItem.class);
        return plusMenuItemDao;
    }

    public RuntimeExceptionDao<UserProfile, Long> getuserProfileDao() {
        if (userProfileDao == null)
            userProfileDao = this.getRuntimeExceptionDao(UserProfile.class);
        return userProfileDao;
    }

    public RuntimeExceptionDao<BuildingCartableManager, Long> getBuildingCartableManagerDao() {
        if (buildingCartableManagerDao == null)
            buildingCartableManagerDao = this.getRuntimeExceptionDao(BuildingCartableManager.class);
        return buildingCartableManagerDao;
    }

    /**
     * Returns the RuntimeExceptionDao (Database Access Object) version
     * of a Dao for the Card class. It will
     * create it or just give the cached value. RuntimeExceptionDao only
     * throws RuntimeExceptions.
     */

    public RuntimeExceptionDao<Card, String> getCardDao() {
        if (cardDao == null) {
            cardDao = this.getRuntimeExceptionDao(Card.class);
        }
        return cardDao;
    }

    public RuntimeExceptionDao<Bill, Long> getBillDao() {
        if (billRuntimeDao == null) {
            billRuntimeDao = this.getRuntimeExceptionDao(Bill.class);
        }
        return billRuntimeDao;
    }

    public RuntimeExceptionDao<PayBill, Integer> getPayBillDao() {
        if (payBillRuntimeDao == null) {
            payBillRuntimeDao = this.getRuntimeExceptionDao(PayBill.class);
        }
        return payBillRuntimeDao;
    }

    public RuntimeExceptionDao<Provider, Integer> getProviderDao() {
        if (providerRuntimeDao == null) {
            providerRuntimeDao = this.getRuntimeExceptionDao(Provider.class);
        }
        return providerRuntimeDao;
    }

    public RuntimeExceptionDao<HousesUnit, Integer> getHousesUnitDao() {
        if (housesUnitRuntimeDao == null) {
            housesUnitRuntimeDao = this.getRuntimeExceptionDao(HousesUnit.class);
        }
        return housesUnitRuntimeDao;
    }

    public RuntimeExceptionDao<Building, Integer> getBuildingDao() {
        if (buildingRuntimeDao == null) {
            buildingRuntimeDao = this.getRuntimeExceptionDao(Building.class);
        }
        return buildingRuntimeDao;
    }

    public RuntimeExceptionDao<BuildingUnits, Integer> getBuildingUnitsDao() {
        if (buildingUnitRuntimeDao == null) {
            buildingUnitRuntimeDao = this.getRuntimeExceptionDao(BuildingUnits.class);
        }
        return buildingUnitRuntimeDao;
    }

    public RuntimeExceptionDao<BuildingUnitCharge, Integer> getBuildingUnitChargeDao() {
        if (buildingUnitChargeRuntimeDao == null) {
            buildingUnitChargeRuntimeDao = this.getRuntimeExceptionDao(BuildingUnitCharge.class);
        }
        return buildingUnitChargeRuntimeDao;
    }

    public RuntimeExceptionDao<Merchant, Integer> getMerchantDao() {
        if (merchantRuntimeDao == null) {
            merchantRuntimeDao = this.getRuntimeExceptionDao(Merchant.class);
        }
        return merchantRuntimeDao;
    }

    public RuntimeExceptionDao<DisableSmsBillCode, Long> getDisableSmsBillCodeRuntimeDao() {
        if (disableSmsBillCodeRuntimeDao == null) {
            disableSmsBillCodeRuntimeDao = this.getRuntimeExceptionDao(DisableSmsBillCode.class);
        }
        return disableSmsBillCodeRuntimeDao;
    }

    public RuntimeExceptionDao<Consumption, Integer> getConsumptionDao() {
        if (consumptionsRuntimeDao == null) {
            consumptionsRuntimeDao = this.getRuntimeExceptionDao(Consumption.class);
        }
        return consumptionsRuntimeDao;
    }

    public RuntimeExceptionDao<ConsumptionMergedUnit, Integer> getConsumptionMergedUnitDao() {
        if (consumptionMergedUnitsRuntimeDao == null) {
            consumptionMergedUnitsRuntimeDao = this.getRuntimeExceptionDao(ConsumptionMergedUnit.class);
        }
        return consumptionMergedUnitsRuntimeDao;
    }

    public RuntimeExceptionDao<EnablingBill, Integer> getEnablingBillDao() {
        if (enablingBillRuntimeDao == null) {
            enablingBillRuntimeDao = this.getRuntimeExceptionDao(EnablingBill.class);
        }
        return enablingBillRuntimeDao;
    }


    public RuntimeExceptionDao<BankCard, Integer> getBankCardRuntimeDao() {
        if (BankCardRuntimeDao == null) {
            BankCardRuntimeDao = this.getRuntimeExceptionDao(BankCard.class);
        }
        return BankCardRuntimeDao;
    }

    public RuntimeExceptionDao<OfflineAction, Integer> getOfflineActionRuntimeDao() {
        if (OfflineActionRuntimeDao == null) {
            OfflineActionRuntimeDao = this.getRuntimeExceptionDao(OfflineAction.class);
        }
        return OfflineActionRuntimeDao;
    }

    public RuntimeExceptionDao<Province, Integer> getProvinceRuntimeDao() {
        if (ProvinceRuntimeDao == null) {
            ProvinceRuntimeDao = this.getRuntimeExceptionDao(Province.class);
        }
        return ProvinceRuntimeDao;
    }

    public RuntimeExceptionDao<BillTypes, Integer> getBillTypesRuntimeDao() {
        if (BillTypesRuntimeDao == null) {
            BillTypesRuntimeDao = this.getRuntimeExceptionDao(BillTypes.class);
        }
        return BillTypesRuntimeDao;
    }

    public RuntimeExceptionDao<ProvinceSmsData, Integer> getProvinceSmsDataRuntimeDao() {
        if (ProvinceSmsDataRuntimeDao == null) {
            ProvinceSmsDataRuntimeDao = this.getRuntimeExceptionDao(ProvinceSmsData.class);
        }
        return ProvinceSmsDataRuntimeDao;
    }

    public RuntimeExceptionDao<ProvinceSmsDataDisable, Integer> getProvinceSmsDataDisableRuntimeDao() {
        if (ProvinceSmsDataDisableRuntimeDao == null) {
            ProvinceSmsDataDisableRuntimeDao = this.getRuntimeExceptionDao(ProvinceSmsDataDisable.class);
        }
        return ProvinceSmsDataDisableRuntimeDao;
    }

    public RuntimeExceptionDao<SmsValidNumber, Integer> getSmsValidNumberRuntimeDao() {
        if (SmsValidNumberRuntimeDao == null) {
            SmsValidNumberRuntimeDao = this.getRuntimeExceptionDao(SmsValidNumber.class);
        }
        return SmsValidNumberRuntimeDao;
    }

    public RuntimeExceptionDao<MobileBankPaymentError, Integer> getMobileBankPaymentOfflineRuntimeDao() {
        if (MobileBankPaymentOfflineRuntimeDao == null) {
            MobileBankPaymentOfflineRuntimeDao = this.getRuntimeExceptionDao(MobileBankPaymentError.class);
        }
        return MobileBankPaymentOfflineRuntimeDao;
    }

    public RuntimeExceptionDao<HomeWidget, Integer> getHomeWidgetRuntimeDao() {
        if (homeWidgetRuntimeDao == null) {
            homeWidgetRuntimeDao = this.getRuntimeExceptionDao(HomeWidget.class);
        }
        return homeWidgetRuntimeDao;
    }

    public RuntimeExceptionDao<MergedUnit, Long> getMergedUnitRuntimeDao() {
        if (mergedUnitRuntimeDao == null) {
            mergedUnitRuntimeDao = this.getRuntimeExceptionDao(MergedUnit.class);
        }
        return mergedUnitRuntimeDao;
    }

    /**
     * The misspelled name is part of the public method signature, so callers must use it as
     * written.
     */
    public RuntimeExceptionDao<DashboardData, Long> getDashnboardDataRuntimeDao() {
        if (dashboardDataRuntimeDao == null) {
            dashboardDataRuntimeDao = this.getRuntimeExceptionDao(DashboardData.class);
        }
        return dashboardDataRuntimeDao;
    }


    /**
     * When ApiAccess.forceOnline(context, 0, true) returns true, no request is sent. Otherwise the
     * static-data request is queued, and its callback refills the ProvinceSmsData table or shows a
     * toast on failure. Nothing is returned to the caller, and the upgrade does not wait for the
     * result.
     */
    private void getStaticDataFromServer(final Context context) {

        if (ApiAccess.forceOnline(context, 0, true)) {
            return;
        }

        RetrofitClient.getApiService(context).getStaticData().enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                // A 2xx response with a null body falls to the else branch. There errorBody() is
                // null, the resulting NullPointerException is caught, and the toast shows the
                // try_again string.
                if (response.isSuccessful() && response.body() != null) {
                    // The table is cleared before parsing starts. If any step below throws, the
                    // catch only prints, and ProvinceSmsData stays empty until a later refill.
                    ProvinceSmsData.clearAll();
                    try {

                        // The body arrives as a generic Object, so it is written back to JSON with
                        // CustomGson and read again with org.json. The path followed is data, then
                        // all_province_sms_data. A missing key or a value of another type throws
                        // and ends in the catch.
                        JSONObject object = new JSONObject(CustomGson.getGson().toJson(response.body()));
                        JSONObject data = (JSONObject) object.get("data");
                        JSONArray provinceSmsData = (JSONArray) data.get("all_province_sms_data");
                        GetUserDataActivity.parseProvinceSmsData(provinceSmsData);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    String message;
                    try {
                        // The server's error text is taken from the msg field of the error body.
                        // If the body cannot be read or parsed, the localized try_again string is
                        // used instead.
                        message = (String) new JSONObject(response.errorBody().string()).get("msg");

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        message = context.getString(R.string.try_again);

                    }
                    MessageToast messageToast = new MessageToast(context, message);
                    messageToast.show(Toast.LENGTH_SHORT);
                }

            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // Network and conversion failures always show the same try_again toast. No table
                // is changed, so ProvinceSmsData keeps its earlier rows.
                String message = context.getString(R.string.try_again);
                MessageToast messageToast = new MessageToast(context, message);
                messageToast.show(Toast.LENGTH_SHORT);
            }
        });


    }

    /**
     * Copies the database file into a "sabzpardaz" folder in the app's own files directory, which
     * other apps cannot read, and overwrites any earlier copy.
     */
    public static void exportDatabase() throws IOException {
        File sd = new File(SabzpardazApp.getInstance().getFilesDir()
                + "/sabzpardaz");
        // mkdir creates only the last folder. The files directory itself always exists for the
        // app, so success here depends only on that one folder. If mkdir fails, the method returns
        // without copying and without throwing.
        boolean success = true;
        if (!sd.exists()) {
            success = sd.mkdir();
        }
        if (success) {
            String inFileName = "/data/data/com.lannedor.billpay/databases/"
                    + DATABASE_NAME;
            File dbFile = new File(inFileName);
            // The streams are closed only at the end of the normal path. An IOException from read
            // or write leaves both open and reaches the caller.
            FileInputStream fis = new FileInputStream(dbFile);
            // The copy is saved under a name that differs from DATABASE_NAME, so it sits next to
            // nothing the helper opens.
            String outFileName = SabzpardazApp.getInstance().getFilesDir()
                    + "/sabzpardaz/com.lannedor.billpay.data.db";
            OutputStream output = new FileOutputStream(outFileName);
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of file, which ends the loop. For example, a 2500-byte file
            // is copied in chunks of 1024, 1024 and 452 bytes.
            while ((length = fis.read(buffer)) > 0) {
                output.write(buffer, 0, length);
            }
            output.flush();
            output.close();
            fis.close();
        }

    }

    /**
     * Returns true only if the database file exists where the helper opens it
     * (Context.getDatabasePath). It does not open the file or check its contents.
     */
    public static boolean checkdatabase(Context context) {
        boolean checkdb = false;
        try {
            File dbfile = context.getDatabasePath(DATABASE_NAME);
            checkdb = dbfile.exists();
        } catch (SQLiteException e) {
            System.out.println("Database doesn't exist");
        }
        return checkdb;
    }

    /**
     * Overwrites the database file where the helper opens it (Context.getDatabasePath) with the
     * bundled asset of the same name. The stream truncates any existing file, so the current data
     * is replaced.
     */
    public static void copydatabase(Context context) throws IOException {
        String outputfilename = context.getDatabasePath(DATABASE_NAME).getPath();

        // Open your local db as the input stream using context getAssets
        InputStream myInput = context.getAssets().open(DATABASE_NAME);
        // Transfer bytes from the inputfile to the outputfile

        File df = new File(outputfilename);
        // On a fresh install the databases folder may not exist yet, so it is created first. The
        // createNewFile result is ignored because the stream below creates or truncates the file
        // either way.
        df.getParentFile().mkdirs();
        df.createNewFile();
        OutputStream myOutput = new FileOutputStream(outputfilename);
        byte[] buffer = new byte[1024];
        int length;
        // This uses the same 1024-byte chunk loop as exportDatabase, and the streams are likewise
        // closed only when no exception occurs.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    /**
     * Inserts eleven fixed Province rows for the version-41 step. All inserts share one try, so
     * the first create that throws stops the rest, and the rows created before it stay in the
     * table.
     */
    private void addNewDataToProvinceTable() {
        try {
            (new Province(261, 4, 2, "البرز")).create();
            (new Province(35, 6, 41, "نامشخص")).create();
            (new Province(264, 8, 36, "کل کشور")).create();
            (new Province(515, 8, 36, "کل کشور")).create();
            (new Province(959, 1, 41, "نامشخص")).create();
            (new Province(528, 8, 36, "کل کشور")).create();
            (new Province(441, 2, 41, "نامشخص")).create();
            (new Province(38, 6, 41, "نامشخص")).create();
            (new Province(938, 3, 41, "نامشخص")).create();
            (new Province(409, 6, 41, "نامشخص")).create();
            (new Province(211, 4, 1, "تهران")).create();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
