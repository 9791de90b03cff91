/*
 * Lets the user write a new notice for a building's board, or edit an existing one, and sends it
 * to the server. ui_init loads the building from the "this_building" extra, binds the title and
 * body fields, and switches to edit mode when a BuildingBoard arrives under BOARD. onResume then
 * fills the fields once from that board. A shared TextWatcher enables the continue button only
 * while the body field has text. A click calls addMessageToBoard or editMessageToBoard, which show
 * progress, send through ApiBoard and finish the activity on success.
 */
package com.lannedor.billpay.activity.managerActivities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.drawerlayout.widget.DrawerLayout;

import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.db.Building;
import com.lannedor.billpay.dialog.MaterialMessageDialog;
import com.lannedor.billpay.models.BuildingBoard;
import com.lannedor.billpay.remote_api.ApiAccess;
import com.lannedor.billpay.remote_api.BuildingApi.ApiBoard;
import com.lannedor.billpay.utils.animation.MessageToast;
import com.lannedor.billpay.widget.WizzardButtonView;

public class NewBoardActivity extends BaseActivity {

    /**
     * Resolved from the "this_building" long extra; onResume reads its title for the action bar.
     */
    Building thisBuilding;
    /**
     * True when the intent carries BOARD; it selects editMessageToBoard over addMessageToBoard and
     * allows the one-time field fill in onResume.
     */
    boolean updateMood = false;
    boolean boardFieldsFilled = false;
    WizzardButtonView btnContinue;

    EditText editTetx , edittext_title ;
    /**
     * Intent extra key for a Parcelable BuildingBoard; its presence alone puts the activity in
     * edit mode.
     */
    public static final String BOARD = "board";
    BuildingBoard thisBuildingBoard ;

    @Override
    public void onStart() {
        // Assigned before super.onStart() so the name is already set when the base onStart runs.
        activityTAG = "NewBoardActivity";
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isMain = false;
        handleBackKey = false;


    }

    @Override
    public void onResume() {
        super.onResume();

        // The title and drawer lock are applied on every resume, so they are set again after
        // returning from another screen.
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.building_board) + " "+ thisBuilding.title);
            actionBar.getMenuIcon().setVisibility(View.GONE);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        // The fields are filled from the board's stored title and description on the first resume
        // only, so edits survive later resumes. Calling setText also fires textWatcher, so the
        // button state follows the restored description.
        if (updateMood && !boardFieldsFilled){
            boardFieldsFilled = true;
            editTetx.setText(thisBuildingBoard.getDescription());
            edittext_title.setText(thisBuildingBoard.getTitle());

        }



    }

    @Override
    protected void ui_init() {
        super.ui_init();

        setContentView(R.layout.activity_new_board);

        // A missing extra gives -1; if no building comes back, the activity finishes and none of
        // the views or listeners below are set up.
        thisBuilding = Building.get(getIntent().getExtras().getLong("this_building", -1));
        if (thisBuilding == null) {
            finish();
        } else {
            editTetx = (EditText) findViewById(R.id.edittetx_feedback);
            editTetx.setTypeface(Static.Fonts.getfontMedium());
            editTetx.addTextChangedListener(textWatcher);


            edittext_title = (EditText) findViewById(R.id.edittext_title);
            edittext_title.setTypeface(Static.Fonts.getfontMedium());
            edittext_title.addTextChangedListener(textWatcher);


            btnContinue = (WizzardButtonView) findViewById(R.id.btn_continue);
            btnContinue.getTextView().setText("انتشار در تابلوی اعلانات");
            // The button starts disabled until the watcher sees body text, or until the edit-mode
            // fill in onResume restores it.
            disableContinue();
            btnContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // In both calls the body field's text is passed before the title.
                    if (updateMood){
                        editMessageToBoard(thisBuildingBoard ,editTetx.getText().toString() , edittext_title.getText().toString());
                    }else {

                        addMessageToBoard(thisBuilding, editTetx.getText().toString(), edittext_title.getText().toString());

                    }

                }
            });
        }

        // Checked after the view setup but before onResume, which depends on updateMood and
        // thisBuildingBoard being set.
        if (getIntent().hasExtra(BOARD)){
            updateMood = true;
            thisBuildingBoard = getIntent().getParcelableExtra(BOARD);
        }

    }


    /**
     * Both fields share this watcher, yet it checks only the body field: title "x" with an empty
     * body keeps the button disabled, while an empty title with body "hi" enables it.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (editTetx.getText().length() > 0) {
                enableContinue();
            } else
                disableContinue();

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    private void enableContinue() {
        btnContinue.setValid();
        btnContinue.setEnabled(true);
    }

    private void disableContinue() {
        btnContinue.setInvalid();
        btnContinue.setEnabled(false);
    }


    /**
     * Progress is shown first and stopped on each exit path: the forceOnline early return, the API
     * callback, or a thrown exception.
     */
    public void addMessageToBoard(Building building, String messge, String description) {

        startProgress(layoutProgressBar);

        try {
            // When forceOnline returns true, the request is not sent.
            if (ApiAccess.forceOnline(this, 0, true)) {
                stopProgress(layoutProgressBar);
                return;
            }

            ApiBoard apiBoard = new ApiBoard(this);
            apiBoard.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int resultCode, String result, Object resultValue) {
                    NewBoardActivity.stopProgress(layoutProgressBar);
                    // The server's result text is toasted on success and on failure; only success
                    // finishes the activity, and failure also opens an error dialog.
                    new MessageToast(NewBoardActivity.this, result).show(0);
                    if (resultCode == ApiAccess.ResultCode_Success){
                        finish();
                    }
                    else {
                        new MaterialMessageDialog(NewBoardActivity.this, getResources().getString(R.string.error), result, true).show();
                    }
                }
            });
            apiBoard.addBuildingBoardMessage(building, messge, description);
        } catch (Exception ignore) {
            stopProgress(layoutProgressBar);
            new MessageToast(this, getString(R.string.try_again)).show(0);        }
    }

    /**
     * Same flow as addMessageToBoard, but the existing board entry is identified by its getSpId()
     * value instead of by the building.
     */
    public void editMessageToBoard(BuildingBoard buildingBoard, String messge, String description) {

        startProgress(layoutProgressBar);

        try {
            if (ApiAccess.forceOnline(this, 0, true)) {
                stopProgress(layoutProgressBar);
                return;
            }

            ApiBoard apiBoard = new ApiBoard(this);
            apiBoard.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int resultCode, String result, Object resultValue) {
                    NewBoardActivity.stopProgress(layoutProgressBar);
                    new MessageToast(NewBoardActivity.this, result).show(0);
                    if (resultCode == ApiAccess.ResultCode_Success){
                        finish();
                    }
                    else {
                        new MaterialMessageDialog(NewBoardActivity.this, getResources().getString(R.string.error), result, true).show();
                    }
                }
            });
            apiBoard.editBuildingBoardMessage(buildingBoard.getSpId() , messge, description);
        } catch (Exception ignore) {
            stopProgress(layoutProgressBar);
            new MessageToast(this, getString(R.string.try_again)).show(0);        }
    }

}
