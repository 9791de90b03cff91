/*
 * Lets the user post a new notice to a building's board, or edit an existing one when the
 * launching intent carries a BuildingBoard under BOARD. ui_init loads the building from the intent
 * and connects both text fields to one watcher that gates the publish button. In edit mode,
 * onResume copies the stored title and description into the fields once. The button sends either
 * addMessageToBoard or editMessageToBoard as an asynchronous Retrofit call. Both callbacks hide
 * the progress view and finish on a successful non-null body; otherwise they show the server's msg
 * field or a retry message.
 */
package com.lannedor.billpay.view.activity.ManagerActivities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.models.BuildingBoard;
import com.lannedor.billpay.view.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.view.custom.MessageToast;
import com.lannedor.billpay.view.dialog.MaterialMessageDialog;
import com.lannedor.billpay.view.widget.WizzardButtonView;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewBoardActivity extends BaseActivity {

    EditText editTetx, edittext_title;
    Building thisBuilding;
    BuildingBoard thisBuildingBoard;
    WizzardButtonView btnContinue;
    /**
     * True when the intent carries a BOARD extra; it selects the edit call on the button and
     * enables the one-time field fill in onResume.
     */
    boolean updateMood = false;
    boolean boardFieldsFilled = false;

    /**
     * Intent extra key for the parcelable BuildingBoard; its presence alone switches the screen to
     * edit mode.
     */
    public static final String BOARD = "board";

    @Override
    public void onStart() {
        // Assigned before super.onStart(), so the tag is already in place when the base class's
        // onStart runs.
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
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.building_board) + " " + thisBuilding.title);
            actionBar.getMenuIcon().setVisibility(View.GONE);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        // In edit mode the fields are filled from the board on the first resume only, so text typed
        // before a pause survives. setText fires textWatcher, so a stored non-empty description
        // enables the continue button.
        if (updateMood && !boardFieldsFilled) {
            boardFieldsFilled = true;
            editTetx.setText(thisBuildingBoard.getDescription());
            edittext_title.setText(thisBuildingBoard.getTitle());
        }
    }

    @Override
    protected void ui_init() {
        super.ui_init();
        setContentView(R.layout.activity_new_board);
        // The building id comes from the this_building long extra, with -1 as the fallback; if the
        // lookup returns null the screen finishes without wiring any view.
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
            // Starts disabled because the watcher only reacts to later text changes, so an empty
            // new form cannot be published.
            disableContinue();
            btnContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The fields are read at click time, so whatever the user typed after the
                    // onResume fill is what gets sent.
                    if (updateMood) {
                        editMessageToBoard(thisBuildingBoard, editTetx.getText().toString(), edittext_title.getText().toString());
                    } else {
                        addMessageToBoard(thisBuilding, editTetx.getText().toString(), edittext_title.getText().toString());
                    }
                }
            });
        }

        // Read after the views are wired; thisBuildingBoard is used later by the fill in onResume
        // and by the click handler.
        if (getIntent().hasExtra(BOARD)) {
            updateMood = true;
            thisBuildingBoard = getIntent().getParcelableExtra(BOARD);
        }
    }

    /**
     * setValid/setInvalid change the button's look while setEnabled controls whether it accepts
     * clicks; these helpers always change both together.
     */
    private void enableContinue() {
        btnContinue.setValid();
        btnContinue.setEnabled(true);
    }

    private void disableContinue() {
        btnContinue.setInvalid();
        btnContinue.setEnabled(false);
    }

    // The continue button is enabled only while the description is not empty
    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable newText) {
        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads editTetx rather than s, so a change in the title field also re-checks the
            // description. Typing a title while the description is empty keeps the button
            // disabled.
            if (editTetx.getText().length() > 0)
                enableContinue();
            else disableContinue();
        }
    };

    public void addMessageToBoard(Building thisBuilding, String description, String title) {

        // Progress is shown before the connectivity check, so the early return below must stop it
        // again or the indicator would stay visible.
        startProgress(layoutProgressBar);
        // When forceOnline returns true no request is made, and the button keeps its state so the
        // user can try again.
        if (ApiAccess.forceOnline(this, 0, true)) {
            stopProgress(layoutProgressBar);
            return;
        }

        // Sends the building's spBuildingId, not its local id, with the description and title;
        // Retrofit's enqueue runs the request off the main thread and delivers the callbacks on
        // it.
        Call<Object> call = RetrofitClient.getApiService(getContext()).addBuildingBoardMessage(thisBuilding.spBuildingId, description, title);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                stopProgress(layoutProgressBar);

                // A successful status with a null body falls to the error branch, where
                // errorBody() is null and the dialog shows try_again.
                if (response.isSuccessful() && response.body() != null) {
                    new MessageToast(NewBoardActivity.this, getString(R.string.success_add_message_to_board)).show(Toast.LENGTH_SHORT);

                    finish();

                } else {
                    String message = null;
                    try {
                        // Expects an error body such as {"msg":"..."}. A missing or non-JSON body,
                        // a missing msg key or a non-string msg all throw, and the message falls
                        // back to try_again.
                        message = (String) new JSONObject(response.errorBody().string()).get("msg");
                    } catch (Exception e) {
                        e.printStackTrace();
                        message = getString(R.string.try_again);
                    }
                    new MaterialMessageDialog(NewBoardActivity.this,
                            getResources().getString(R.string.error),
                            message,
                            true).show();
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                stopProgress(layoutProgressBar);

                // Network or conversion failures only show a toast; the screen stays open with the
                // typed text so the user can resend.
                new MessageToast(NewBoardActivity.this, getString(R.string.try_again)).show(Toast.LENGTH_SHORT);
            }
        });

    }

    /**
     * Follows the same flow as addMessageToBoard, but addresses the board by its getSpId() and
     * shows the same success string on success.
     */
    public void editMessageToBoard(BuildingBoard thisBuildingBoard, String description, String title) {

        startProgress(layoutProgressBar);
        if (ApiAccess.forceOnline(this, 0, true)) {
            stopProgress(layoutProgressBar);
            return;
        }

        Call<Object> call = RetrofitClient.getApiService(getContext()).editBuildingBoardMessage(thisBuildingBoard.getSpId(), description, title);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                stopProgress(layoutProgressBar);

                if (response.isSuccessful() && response.body() != null) {
                    new MessageToast(NewBoardActivity.this, getString(R.string.success_add_message_to_board)).show(Toast.LENGTH_SHORT);

                    finish();

                } else {
                    String message = null;
                    try {
                        message = (String) new JSONObject(response.errorBody().string()).get("msg");
                    } catch (Exception e) {
                        e.printStackTrace();
                        message = getString(R.string.try_again);
                    }
                    new MaterialMessageDialog(NewBoardActivity.this,
                            getResources().getString(R.string.error),
                            message,
                            true).show();
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                stopProgress(layoutProgressBar);

                new MessageToast(NewBoardActivity.this, getString(R.string.try_again)).show(Toast.LENGTH_SHORT);
            }
        });


    }
}
