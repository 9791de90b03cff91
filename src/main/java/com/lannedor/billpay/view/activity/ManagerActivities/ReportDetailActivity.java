/*
 * Shows a building's credit history for a date range the user picks, and can save that same range
 * as a PDF or Excel file. Two date fields share one bottom-sheet date selector, and the chosen
 * year, month and day are kept in int fields. The show button turns those into Dates and calls
 * getBuildingCreditLog, which fills a RecyclerView; the more button then fetches further pages.
 * The download buttons first check the storage permission and then call
 * downloadBuildingCreditLogFile, which writes the returned bytes to a file and opens it. An edit
 * saved in EditCreditActivity reloads the list from the first page.
 */
package com.lannedor.billpay.view.activity.ManagerActivities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.view.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.view.adapter.Manager_Adapters.BuildingReportAdapter;
import com.lannedor.billpay.view.material_components.DateSelectComponent;
import com.lannedor.billpay.view.material_components.MaterialSelectField;
import com.lannedor.billpay.models.BuildingPayment;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.network.BuildingApi.ApiBuilding;
import com.lannedor.billpay.utils.Utils;
import com.lannedor.billpay.utils.timeDate.TimeUtil;
import com.lannedor.billpay.view.custom.MessageToast;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses the building id passed in "this_building" for every request. It keeps the last chosen range
 * in startDate and endDate, so paging, downloads and reloads after an edit all reuse it.
 */
public class ReportDetailActivity extends BaseActivity {
    MaterialSelectField startDatePicker, endDatePicker;
    DateSelectComponent dateSelectComponent;

    View bg, getPdf, getExcel, date_bottomSheetLayout;
    TextView not_report, more;
    /**
     * Both dates start at 0 and the show button treats a year of 0 as not picked yet. Cancel
     * copies back whatever the date component reports after cancelSelect, so these fields can
     * change even when no date is chosen.
     */
    int startSelectedMonth = 0, startSelectedYear = 0, startSelectedDay = 0, endSelectedMonth = 0, endSelectedYear = 0, endSelectedDay = 0;
    /**
     * Paging offset sent to the server. It resets to 1 for each new search or reload and grows by
     * 20 for each more click.
     */
    int startNumber = 1;
    BottomSheetBehavior bottomSheetBehavior;
    RecyclerView recyclerViewReport;
    /**
     * Rows for every page loaded so far. It is replaced when offset 1 is fetched and appended to
     * for later offsets.
     */
    ArrayList<BuildingPayment> reportList = new ArrayList<>();
    Date startDate, endDate;
    /**
     * Remembers the requested format across the permission dialog, so onRequestPermissionsResult
     * can start the right download.
     */
    DownloadFileType downloadFileType = DownloadFileType.none;
    /**
     * Stays null when the intent has no "this_building" extra. It is passed unchanged to the API
     * calls and to EditCreditActivity.
     */
    Long mergedUnitBuildingId;
    /**
     * Request code for EditCreditActivity, checked in onActivityResult.
     */
    static final int EDIT_CREDIT_LOG = 6;
    @Override
    public void onStart() {
        // Assigned before super.onStart(), so the tag is already set during the base class call.
        activityTAG = "ReportDetailActivity";
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isMain = false;
        handleBackKey = false;
    }

    @Override
    protected void ui_init() {
        super.ui_init();
        setContentView(R.layout.activity_report_detail);
        setSelectedSlidingBarItem(null);
        if (actionBar != null) {
            actionBar.getTitleView().setText("تاریخچه صورتحساب");
            actionBar.getMenuIcon().setVisibility(View.GONE);
        }
        // Locked closed, so the side drawer cannot be opened on this screen.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        if (getIntent().hasExtra("this_building"))
            mergedUnitBuildingId = getIntent().getExtras().getLong("this_building");
        getPdf = findViewById(R.id.get_pdf);
        getExcel = findViewById(R.id.get_excel);
        more = (TextView) findViewById(R.id.more);
        dateSelectComponent = findViewById(R.id.date_snak);
        startDatePicker = (MaterialSelectField) findViewById(R.id.start_picker);
        startDatePicker.getTextInputEditText().setTextSize(12);
        // setTextDirection exists only from API 17, so older devices get only the left gravity.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
            startDatePicker.getTextInputEditText().setTextDirection(View.TEXT_DIRECTION_LTR);
        startDatePicker.getTextInputEditText().setGravity(Gravity.LEFT);
        endDatePicker = (MaterialSelectField) findViewById(R.id.end_picker);
        endDatePicker.getTextInputEditText().setTextSize(12);
        endDatePicker.getTextInputEditText().setGravity(Gravity.LEFT);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
            endDatePicker.getTextInputEditText().setTextDirection(View.TEXT_DIRECTION_LTR);
        not_report = (TextView) findViewById(R.id.not_report);
        //date picker bottom sheet
        startDatePicker.getClickableView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both date fields share one DateSelectComponent. Each click rebinds its ok and
                // cancel listeners, so the sheet writes back only to the field that opened it.
                MaterialSelectField.toggleBottomSheetComplete(bottomSheetBehavior);
                dateSelectComponent.getCancel().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                        dateSelectComponent.cancelSelect(getContext());
                        startDatePicker.getTextInputEditText().setText("");
                        startSelectedMonth = dateSelectComponent.getSelectedMonth();
                        startSelectedYear = dateSelectComponent.getSelectedYear();
                        startSelectedDay = dateSelectComponent.getSelectedDay();
                    }
                });
                dateSelectComponent.getOk().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                        dateSelectComponent.okSelect(getContext());
                        // Shown as "year / month / day". For example, year 1402, month 7 and day 3
                        // display as "1402 / 7 / 3".
                        startDatePicker.getTextInputEditText().setText(dateSelectComponent.getSelectedYear() + " / " + dateSelectComponent.getSelectedMonth() + " / " + dateSelectComponent.getSelectedDay());
                        startSelectedMonth = dateSelectComponent.getSelectedMonth();
                        startSelectedYear = dateSelectComponent.getSelectedYear();
                        startSelectedDay = dateSelectComponent.getSelectedDay();
                    }
                });
            }
        });
        endDatePicker.getClickableView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MaterialSelectField.toggleBottomSheetComplete(bottomSheetBehavior);
                dateSelectComponent.getCancel().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                        dateSelectComponent.cancelSelect(getContext());
                        endDatePicker.getTextInputEditText().setText("");
                        endSelectedMonth = dateSelectComponent.getSelectedMonth();
                        endSelectedYear = dateSelectComponent.getSelectedYear();
                        endSelectedDay = dateSelectComponent.getSelectedDay();
                    }
                });
                dateSelectComponent.getOk().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                        dateSelectComponent.okSelect(getContext());
                        endDatePicker.getTextInputEditText().setText(dateSelectComponent.getSelectedYear() + " / " + dateSelectComponent.getSelectedMonth() + " / " + dateSelectComponent.getSelectedDay());
                        endSelectedMonth = dateSelectComponent.getSelectedMonth();
                        endSelectedYear = dateSelectComponent.getSelectedYear();
                        endSelectedDay = dateSelectComponent.getSelectedDay();
                    }
                });
            }
        });
        bg = findViewById(R.id.bg);
        date_bottomSheetLayout = findViewById(R.id.date_layout);
        // The sheet starts hidden and appears only when a date field is tapped.
        bottomSheetBehavior = BottomSheetBehavior.from(date_bottomSheetLayout);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // The background view dims the screen while the sheet moves. It is hidden again
                // only once the sheet reaches STATE_HIDDEN.
                if (newState == BottomSheetBehavior.STATE_HIDDEN)
                    bg.setVisibility(View.GONE);
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                bg.setVisibility(View.VISIBLE);
            }
        });
        // Tapping the dimmed background closes the sheet, just like cancel but without changing
        // the field.
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
        recyclerViewReport = findViewById(R.id.report_recycleview);
        recyclerViewReport.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerViewReport.setItemAnimator(new DefaultItemAnimator());
        findViewById(R.id.btn_show).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the years are checked for 0, so the request runs once both dates have been
                // confirmed. The month is reduced by one before TimeUtil.getDate, so a selected
                // month 7 is passed as 6.
                if (startSelectedYear != 0 && endSelectedYear != 0) {
                    startDate = TimeUtil.getDate(startSelectedYear, startSelectedMonth - 1, startSelectedDay).getTime();
                    endDate = TimeUtil.getDate(endSelectedYear, endSelectedMonth - 1, endSelectedDay).getTime();
                    // A new search starts again from offset 1, so a later more click asks for 21
                    // and not an offset left from the previous range.
                    startNumber = 1;
                    getBuildingCreditLog(getContext(), mergedUnitBuildingId, startDate, endDate, 1);
                }
            }
        });
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps the offset by one page of 20, from 1 to 21 to 41. It uses the startDate
                // and endDate stored by the last show click.
                startNumber = startNumber + 20;
                getBuildingCreditLog(getContext(), mergedUnitBuildingId, startDate, endDate, startNumber);
            }
        });
        getPdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadPdf();
            }
        });
        getExcel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadExcel();
            }
        });

    }

    /**
     * Shows the progress bar and builds an ApiBuilding whose callback parses the JSON reply into
     * BuildingPayment rows and binds a new adapter. It then sends the range as yyyy-MM-dd strings
     * with the given offset. With start 1 the list is rebuilt; any other start appends to the rows
     * already shown.
     */
    public void getBuildingCreditLog(Context context, Long buildingId, Date startDate, Date endDate, int start) {
        startProgress(layoutProgressBar);

        try {
            // When forceOnline returns true, no request is sent and the spinner is stopped right
            // away.
            if (ApiAccess.forceOnline(context, 0, true)) {
                stopProgress(layoutProgressBar);
                return;
            }

            ApiBuilding apiBuilding = new ApiBuilding(context);
            // The listener is set before the request is sent, so the result callback is in place
            // when the reply arrives.
            apiBuilding.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int resultCode, String resultMessage, Object resultData) {
                    stopProgress(layoutProgressBar);
                    if (resultCode == ApiAccess.ResultCode_Success) {
                        // Only the first page replaces reportList. Later pages add to the existing
                        // list, so earlier rows stay visible.
                        if (start == 1)
                            reportList = new ArrayList<>();
                        try {
                            // The reply bytes are decoded as UTF-8 twice, once for each field
                            // read. The more button shows only when "is_continue" is exactly the
                            // string "true".
                            String isContinue = new JSONObject(new String((byte[]) (byte[]) resultData, "UTF-8")).getString("is_continue");
                            more.setVisibility(isContinue.equals("true") ? View.VISIBLE : View.GONE);
                            JSONArray jsonArray = (JSONArray) new JSONObject(new String((byte[]) (byte[]) resultData, "UTF-8")).get("data");
                            // The empty message and the hidden download buttons apply only to the
                            // first page. An empty later page leaves the list and buttons as they
                            // are.
                            if (jsonArray.length() == 0 && start == 1) {
                                not_report.setVisibility(View.VISIBLE);
                                not_report.setText(getResources().getString(R.string.empty_data));
                                getPdf.setVisibility(View.GONE);
                                getExcel.setVisibility(View.GONE);
                            } else {
                                not_report.setVisibility(View.GONE);
                                getPdf.setVisibility(View.VISIBLE);
                                getExcel.setVisibility(View.VISIBLE);
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                                BuildingPayment buildingPayment = new BuildingPayment();
                                buildingPayment.setTitle(jsonObject.getString("description"));
                                buildingPayment.setId(jsonObject.getString("id"));
                                // "editable" is optional. It counts as true only when its value is
                                // 1, and a missing key leaves the BuildingPayment default.
                                if (jsonObject.has("editable"))
                                    buildingPayment.setEditable(jsonObject.getInt("editable") == 1);
                                // An action other than "increase" or "decrease" leaves the status
                                // unset.
                                switch (jsonObject.getString("action")) {
                                    case "increase":
                                        buildingPayment.setStatus(BuildingPayment.Status.incoming);
                                        break;
                                    case "decrease":
                                        buildingPayment.setStatus(BuildingPayment.Status.payment);
                                        break;
                                }

                                // Server timestamps look like "2023-01-05 14:30:00". A parse
                                // failure is only printed, and the row is still added without a
                                // date.
                                DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.ENGLISH);
                                try {
                                    buildingPayment.setDate(sdf.parse(jsonObject.getString("log_date")));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                buildingPayment.setPrice(jsonObject.getString("amount"));
                                buildingPayment.setBalance(jsonObject.getString("current_balance"));
                                reportList.add(buildingPayment);
                            }
                            // A new adapter is built over the whole list on every reply. A more
                            // click therefore redraws all rows rather than inserting only the new
                            // ones.
                            BuildingReportAdapter buildingReportAdapter = new BuildingReportAdapter(getContext(), reportList);
                            // A member's report (is_editable false) is read-only; the manager's
                            // edit button opens EditCreditActivity on the log, and an edit saved
                            // there reloads the list.
                            if (!getIntent().getBooleanExtra("is_editable", true))
                                buildingReportAdapter.forceDisableEdit();
                            buildingReportAdapter.setActionListener(new BuildingReportAdapter.OnActionListener() {
                                @Override
                                public void onEditSelected(BuildingPayment item) {
                                    Intent intent = new Intent(getContext(), EditCreditActivity.class);
                                    // The id is sent as a String even though this screen received
                                    // it as a long. A null id is sent as the text "null".
                                    intent.putExtra("this_building", String.valueOf(mergedUnitBuildingId));
                                    intent.putExtra("factor_id", item.id);
                                    intent.putExtra("amount", item.getPrice());
                                    intent.putExtra("description", item.title);
                                    // The row's date is reformatted as yyyy/MM/dd with US digits
                                    // for the edit screen.
                                    intent.putExtra("date", new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(item.date));
                                    startActivityForResult(intent, EDIT_CREDIT_LOG);
                                }

                                @Override
                                public void onDeleteSelected(BuildingPayment item) {
                                }
                            });
                            recyclerViewReport.setAdapter(buildingReportAdapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else
                        new MessageToast(context, resultMessage).show(Toast.LENGTH_SHORT);
                }
            });
            // Locale.US keeps the date digits Western whatever the device locale is, for example
            // "2023-01-05".
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            String startDateString = format.format(startDate);
            String endDateString = format.format(endDate);
            // DownloadFileType.none marks this as a list request. The download path calls the same
            // endpoint with pdf or excel instead.
            apiBuilding.getBuildingCreditLog(buildingId, startDateString, endDateString, start, DownloadFileType.none);


        } catch (Exception ex) {
            stopProgress(layoutProgressBar);
            new MessageToast(context, context.getString(R.string.try_again)).show(Toast.LENGTH_SHORT);
        }
    }

    /**
     * Sends the same range request as the list but with a file type, then writes the raw reply
     * bytes to external storage and opens the file. The start argument is accepted but not used in
     * the request.
     */
    public void downloadBuildingCreditLogFile(Context context, Long buildingId, Date startDate, Date endDate, int start, DownloadFileType downloadFileType) {
        startProgress(layoutProgressBar);
        try {
            if (ApiAccess.forceOnline(context, 0, true)) {
                stopProgress(layoutProgressBar);
                return;
            }

            ApiBuilding apiBuilding = new ApiBuilding(context);
            apiBuilding.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int resultCode, String resultMessage, Object resultData) {
                    stopProgress(layoutProgressBar);
                    if (resultCode == ApiAccess.ResultCode_Success) {
                        // Default name used if the type check below is not reached. With building
                        // id 42 it is "report_42_.pdf".
                        String extension = "report_" + String.valueOf(buildingId) + "_" + ".pdf";
                        try {
                            // An Excel request gives "report_42_.xlsx". Any other type, including
                            // none, falls back to the .pdf name.
                            extension = downloadFileType.equals(DownloadFileType.excel) ? "report_" + String.valueOf(buildingId) + "_" + ".xlsx" : "report_" + String.valueOf(buildingId) + "_" + ".pdf";
                            File file = new File(Environment.getExternalStorageDirectory(), extension);
                            // An earlier file with the same name is deleted before the new bytes
                            // are written, so each download replaces the last one for that
                            // building.
                            if (file.exists())
                                file.delete();
                            FileOutputStream fos = new FileOutputStream(file.getPath());
                            fos.write((byte[]) resultData);
                            fos.close();
                            // The path is handed to Utils.openFile once the stream is closed. The
                            // success toast follows only if opening did not throw.
                            Utils.openFile(context, file.getPath());
                            new MessageToast(context, "فایل با موفقیت دانلود شد.").show(Toast.LENGTH_SHORT);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A write or open failure is reported with the same retry message as a
                            // failed request.
                            new MessageToast(context, context.getString(R.string.try_again)).show(Toast.LENGTH_SHORT);
                        }
                    } else
                        new MessageToast(context, resultMessage).show(Toast.LENGTH_SHORT);
                }
            });
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            String startDateString = format.format(startDate);
            String endDateString = format.format(endDate);
            // The file is always asked for from offset 1; start pages only the list on screen.
            apiBuilding.getBuildingCreditLog(buildingId, startDateString, endDateString, 1, downloadFileType);
        } catch (Exception ex) {
            stopProgress(layoutProgressBar);
            new MessageToast(context, context.getString(R.string.try_again)).show(Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open date sheet and leaves the screen only when the sheet is
        // already hidden.
        if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN)
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        else
            super.onBackPressed();
    }

    //////////////download file////////////////////////////////////
    private void downloadPdf() {
        // The type is stored before the permission check, because a granted permission resumes the
        // download from onRequestPermissionsResult rather than from here.
        downloadFileType = DownloadFileType.pdf;
        // Request code 5 is matched in onRequestPermissionsResult. Without the permission, nothing
        // is downloaded until the user grants it.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
        else
            downloadBuildingCreditLogFile(getContext(), mergedUnitBuildingId, startDate, endDate, startNumber, downloadFileType);

    }

    private void downloadExcel() {
        // Same flow as downloadPdf, but it records excel so the reply is saved with the .xlsx
        // name.
        downloadFileType = DownloadFileType.excel;
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
        else
            downloadBuildingCreditLogFile(getContext(), mergedUnitBuildingId, startDate, endDate, startNumber, downloadFileType);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A saved edit reloads from offset 1, so rows paged in earlier are dropped and the first
        // page is fetched again with the current range.
        if (requestCode == EDIT_CREDIT_LOG && resultCode == RESULT_OK) {
            startNumber = 1;
            getBuildingCreditLog(getContext(), mergedUnitBuildingId, startDate, endDate, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked. A denial does nothing and the user must tap a
        // download button again.
        if (requestCode == 5 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            downloadBuildingCreditLogFile(getContext(), mergedUnitBuildingId, startDate, endDate, startNumber, downloadFileType);
    }

    /**
     * excel and pdf choose the file download and its extension. none marks a plain list request in
     * getBuildingCreditLog.
     */
    public enum DownloadFileType {
        excel, pdf, none
    }
}
