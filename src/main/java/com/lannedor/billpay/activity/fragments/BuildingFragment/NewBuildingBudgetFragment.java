/*
 * Runs the budget step of the new-building wizard. Whether thisBuilding.budgetCredit is null
 * decides what shows: an empty view with an add button, or the stored amount with an edit button.
 * The add and edit buttons each open a DialogConfirm that asks for an amount. A non-empty entry is
 * passed through trimCommaOfString and then to buildingFirstCredit or buildingUpdateFirstCredit.
 * Both send it through ApiCredit; on success they store it on the building, persist it with
 * update() and call onResume to redraw. The next button hands the building id to the units step.
 */
package com.lannedor.billpay.activity.fragments.BuildingFragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lannedor.billpay.R;
import com.lannedor.billpay.activity.managerActivities.NewBuildingActivity;
import com.lannedor.billpay.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.activity.sabzpardazActivities.MainActivity;
import com.lannedor.billpay.db.Building;
import com.lannedor.billpay.dialog.DialogConfirm;
import com.lannedor.billpay.dialog.MaterialMessageDialog;
import com.lannedor.billpay.remote_api.ApiAccess;
import com.lannedor.billpay.remote_api.BuildingApi.ApiCredit;
import com.lannedor.billpay.utils.AppCenterAnalyticsUtil;
import com.lannedor.billpay.utils.Utils;
import com.lannedor.billpay.utils.animation.MessageToast;
import com.lannedor.billpay.widget.NumberTextWatcherForThousand;
import com.github.clans.fab.FloatingActionButton;

/**
 * The lint suppression covers the constructor that takes an Intent; the no-argument constructor is
 * kept because Android re-creates fragments through it.
 */
@SuppressLint("ValidFragment")
public class NewBuildingBudgetFragment extends NewBuildingWizzardBaseFragment {

    FloatingActionButton addNewBudget;
    View filled;
    View empty;
    Button editBtn;
    TextView budgetCash;
    Button nextBtn;
    /**
     * Holds the dialog that is open now so its accept callback can find the dialog's own edit
     * text; each add or edit click replaces it with a new instance.
     */
    DialogConfirm dialog;


    /**
     * The Intent carries the building for this step; the next buttons in this wizard build one
     * with the this_building extra set to spBuildingId.
     */
    public NewBuildingBudgetFragment(Intent thisBundle) {
        super(thisBundle);
    }

    public NewBuildingBudgetFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_building_budget, null);
        fragmentInterface.onFragmentInteraction("NewBuildingBudgetFragment");
        ui_init(v);
        // Records 1 as the current wizard step; the units and charges steps record 2 and 3.
        NewBuildingActivity.setFragmentNumber(getContext(),1) ;
        return v;
    }

    /**
     * Binds the views and wires the three buttons; it must run before onResume, which reads empty,
     * filled, budgetCash and addNewBudget.
     */
    protected void ui_init(View v){
        addNewBudget = (FloatingActionButton) v.findViewById(R.id.fab);
        filled = v.findViewById(R.id.filled);
        empty = v.findViewById(R.id.empty);
        editBtn = (Button) v.findViewById(R.id.edit_btn);
        budgetCash = (TextView) v.findViewById(R.id.text_budget_cash);
        nextBtn = (Button) v.findViewById(R.id.btn_next);

        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog = new DialogConfirm(getResources().getString(R.string.enter_amount),
                        "",
                        true,
                        false,
                        getActivity(),
                        true,
                        null,
                        new DialogConfirm.OnAcceptListener() {
                            @Override
                            public void onAccept(DialogInterface dialogInterface) {

                                // The input is read at accept time, so the text typed last is what
                                // gets sent.
                                EditText amount = (EditText) dialog.findViewById(R.id.edittext);

                                // An empty field sends nothing and the dialog simply closes;
                                // otherwise the text goes through trimCommaOfString before the
                                // update request.
                                if (amount.getText().toString().length() > 0)
                                    buildingUpdateFirstCredit(getActivity(),
                                            thisBuilding,
                                            NumberTextWatcherForThousand.trimCommaOfString(amount.getText().toString()));
                                // Redraws at once from the building's current budgetCredit; a
                                // successful server reply redraws again after storing the new
                                // value.
                                onResume();
                            }
                        }, true, getResources().getString(R.string.amount));
                dialog.show();
            }
        });

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent thisBundle = new Intent();
                // Only spBuildingId is handed on, under the this_building key.
                thisBundle.putExtra("this_building", thisBuilding.spBuildingId);
                MainActivity.loadFragment(getContext(), new NewBuildingUnitsFragment(thisBundle), "NewBuildingUnitsFragment");
            }
        });

        addNewBudget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog = new DialogConfirm(getResources().getString(R.string.enter_initial_budget),
                        "",
                        true,
                        false,
                        getActivity(),
                        true,
                        null,
                        new DialogConfirm.OnAcceptListener() {
                            @Override
                            public void onAccept(DialogInterface dialogInterface) {

                                EditText amount = (EditText) dialog.findViewById(R.id.edittext);

                                // Same empty check as the edit dialog, but this path calls
                                // buildingFirstCredit to create the first budget; nothing redraws
                                // here until the server replies.
                                if (amount.getText().toString().length() > 0)
                                    buildingFirstCredit(getActivity(),
                                            thisBuilding,
                                            NumberTextWatcherForThousand.trimCommaOfString(amount.getText().toString()));

                            }
                        }, true, getResources().getString(R.string.amount));
                dialog.show();
                // Logged when the dialog opens, whether or not an amount is later accepted.
                AppCenterAnalyticsUtil.trackButtonClick("add_new_budget", activityTAG, "budget header");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // A null budgetCredit means no budget yet, so the empty view and the add button show; any
        // non-null value shows the filled view and hides the add button.
        empty.setVisibility(thisBuilding.budgetCredit == null ? View.VISIBLE: View.GONE);
        filled.setVisibility(thisBuilding.budgetCredit == null ? View.GONE: View.VISIBLE);

        // budgetCredit must hold plain digits: Long.parseLong throws NumberFormatException on
        // anything else, commas included, which would crash this redraw.
        if (thisBuilding.budgetCredit != null)
            budgetCash.setText(Utils.addThousandsSeparator(Long.valueOf(Long.parseLong(thisBuilding.budgetCredit))));
        addNewBudget.setVisibility(thisBuilding.budgetCredit == null ? View.VISIBLE : View.GONE);
    }

    /**
     * Sends the first budget as a "first_credit" increase. The progress view is shown first and
     * cleared on every exit: an offline refusal, the reply callback, or an exception while the
     * request is being set up. On success the budget is stored and the view redrawn; on failure
     * the server message appears in an error dialog.
     */
    public void buildingFirstCredit(Context context,
                                    final Building building,
                                    String amount) {

        BaseActivity.startProgress(layoutProgressBar);

        try {
            // When forceOnline returns true, the request is dropped and only the progress
            // indicator is cleared.
            if (ApiAccess.forceOnline(context, 0, true)) {
                BaseActivity.stopProgress(layoutProgressBar);
                return;
            }

            ApiCredit apiCredit = new ApiCredit(context);
            apiCredit.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int resultCode, String message, Object data) {
                    BaseActivity.stopProgress(layoutProgressBar);

                    if (resultCode == ApiAccess.ResultCode_Success) {
                        // Stored through trimCommaOfString because onResume reads it back with
                        // Long.parseLong; update() then persists the building record.
                        thisBuilding.budgetCredit = NumberTextWatcherForThousand.trimCommaOfString(amount);
                        thisBuilding.update();
                        onResume();

                    } else {

                        String title = context.getResources().getString(R.string.error);
                        new MaterialMessageDialog(context, title, message, true).show();
                    }

                }
            });

            // Only starts the request; the budget is not saved until Result above reports success.
            apiCredit.increaseCredit(building, "first_credit", amount, null, null, null, false, 0L);
        } catch (Exception e) {
            // Any exception while building or starting the request clears the progress view and
            // shows a retry toast.
            BaseActivity.stopProgress(layoutProgressBar);
            new MessageToast(context, context.getString(R.string.try_again)).show(0);
        }
    }

    /**
     * Follows the same flow as buildingFirstCredit, but sends the amount through
     * ApiCredit.updateFirstCredit to change a budget that already exists.
     */
    public void buildingUpdateFirstCredit(Context context,
                                    final Building building,
                                    String amount) {

        BaseActivity.startProgress(layoutProgressBar);

        try {
            if (ApiAccess.forceOnline(context, 0, true)) {
                BaseActivity.stopProgress(layoutProgressBar);
                return;
            }

            ApiCredit apiCredit = new ApiCredit(context);
            apiCredit.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int resultCode, String message, Object data) {
                    BaseActivity.stopProgress(layoutProgressBar);

                    if (resultCode == ApiAccess.ResultCode_Success) {
                        thisBuilding.budgetCredit = NumberTextWatcherForThousand.trimCommaOfString(amount);
                        thisBuilding.update();
                        onResume();

                    } else {

                        String title = context.getResources().getString(R.string.error);
                        new MaterialMessageDialog(context, title, message, true).show();
                    }

                }
            });

            // As with the first credit, the local budget changes only inside the success branch of
            // Result.
            apiCredit.updateFirstCredit(building, amount);
        } catch (Exception e) {
            BaseActivity.stopProgress(layoutProgressBar);
            new MessageToast(context, context.getString(R.string.try_again)).show(0);
        }
    }

    /**
     * Unlike the units and charges steps, this step leaves the back key to the base class.
     */
    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }
}
