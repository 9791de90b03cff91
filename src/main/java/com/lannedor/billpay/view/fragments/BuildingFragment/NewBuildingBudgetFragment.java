/*
 * Shows the building budget step of the setup wizard, numbered step 1, where the manager sets the
 * building's first credit. onResume switches between an empty state with an add button and a
 * filled state showing thisBuilding.budgetCredit. The add and edit buttons each open a
 * DialogConfirm amount prompt. Accepting sends the comma-free amount to the server; on success the
 * amount is stored in budgetCredit, the building is updated and onResume redraws. Server errors
 * show the msg from the error body in a dialog, network failures show a toast, and Next moves on
 * to the units step.
 */
package com.lannedor.billpay.view.fragments.BuildingFragment;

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
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.models.BuildingCredit;
import com.lannedor.billpay.utils.AppCenterAnalyticsUtil;
import com.lannedor.billpay.utils.Utils;
import com.lannedor.billpay.view.activity.ManagerActivities.NewBuildingActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.MainActivity;
import com.lannedor.billpay.view.custom.MessageToast;
import com.lannedor.billpay.view.dialog.DialogConfirm;
import com.lannedor.billpay.view.dialog.MaterialMessageDialog;
import com.lannedor.billpay.view.widget.NumberTextWatcherForThousand;
import com.github.clans.fab.FloatingActionButton;

import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressLint("ValidFragment")
public class NewBuildingBudgetFragment extends NewBuildingWizzardBaseFragment {

    Button editBtn, nextBtn;
    View filled, empty;
    TextView budgetCash;
    /**
     * Holds the most recently opened amount dialog; the accept listeners read the entered text
     * back out of it.
     */
    DialogConfirm dialog;
    FloatingActionButton addNewBudget;

    public NewBuildingBudgetFragment(android.content.Intent intent) {
        super(intent);
    }

    public NewBuildingBudgetFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with no parent, so the container does not apply the root's layout parameters.
        View view = inflater.inflate(R.layout.fragment_building_budget, null);
        fragmentInterface.onFragmentInteraction("NewBuildingBudgetFragment");
        ui_init(view);
        // Passes 1 as this screen's wizard step number after the views are bound.
        NewBuildingActivity.setFragmentNumber(getContext(), 1);
        return view;
    }

    protected void ui_init(View view) {
        addNewBudget = view.findViewById(R.id.fab);
        filled = view.findViewById(R.id.filled);
        empty = view.findViewById(R.id.empty);
        editBtn = view.findViewById(R.id.edit_btn);
        budgetCash = view.findViewById(R.id.text_budget_cash);
        nextBtn = view.findViewById(R.id.btn_next);

        // Edit changes an existing first credit through buildingUpdateFirstCredit.
        editBtn.setOnClickListener( new View.OnClickListener(){
            @Override public void onClick(View v) {
                dialog = new DialogConfirm(getResources().getString(R.string.enter_amount),
                        "",
                        true,
                        false,
                        getActivity(),
                        true,
                        null,
                        new DialogConfirm.OnAcceptListener() {
                            @Override
                            public void onAccept(DialogInterface dialog) {
                                // The listener's own parameter is also named dialog, so the
                                // DialogConfirm field has to be reached through
                                // NewBuildingBudgetFragment.this to find its edittext.
                                EditText editText = (EditText) NewBuildingBudgetFragment.this.dialog
                                        .findViewById(R.id.edittext);
                                // Empty input sends nothing; commas added while typing are
                                // stripped so the text can be parsed as a long.
                                if (editText.getText().toString().length() > 0)
                                buildingUpdateFirstCredit(getActivity(),
                                        thisBuilding, NumberTextWatcherForThousand.trimCommaOfString(editText.getText().toString()));

                                // Redraws at once with the current budgetCredit, before the
                                // request returns; the success handler calls onResume again with
                                // the new value.
                                onResume();
                            }
                        }, true, getResources().getString(R.string.amount)
                );
                dialog.show();
            }
        });

        // Moves to the units step, handing the same building id to the next fragment through the
        // this_building extra and resetting the bottom navigation selection to the first item.
        nextBtn.setOnClickListener(view12 -> {
            Intent intent = new Intent();
            intent.putExtra("this_building", thisBuilding.spBuildingId);
            BaseActivity.selectedBottomNavigationItem = 0;
            MainActivity.loadFragment(getContext(), new NewBuildingUnitsFragment(intent), "NewBuildingUnitsFragment");
        });

        // Add creates the first credit through buildingFirstCredit and is visible only while
        // budgetCredit is null.
        addNewBudget.setOnClickListener( new View.OnClickListener(){
            @Override public void onClick(View v) {
                dialog = new DialogConfirm(getResources().getString(R.string.enter_initial_budget),
                        "",
                        true,
                        false,
                        getActivity(),
                        true,
                        null,
                        new DialogConfirm.OnAcceptListener() {
                            @Override
                            public void onAccept(DialogInterface dialog) {
                                EditText editText = (EditText) NewBuildingBudgetFragment.this.dialog
                                        .findViewById(R.id.edittext);
                                // As with edit, an empty field sends nothing, but here the view is
                                // not redrawn until the request succeeds.
                                if (editText.getText().toString().length() > 0)
                                buildingFirstCredit(getActivity(), thisBuilding, NumberTextWatcherForThousand.trimCommaOfString(editText.getText().toString()));
                            }
                        }, true, getResources().getString(R.string.amount)
                );
                dialog.show();
                // Logged when the dialog is shown, whether or not the user then accepts.
                AppCenterAnalyticsUtil.trackButtonClick("add_new_budget", activityTAG, "budget header");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null budgetCredit is the only test for an empty budget, and it also decides whether
        // the add button shows.
        empty.setVisibility(thisBuilding.budgetCredit==null? View.VISIBLE: View.GONE);
        filled.setVisibility(thisBuilding.budgetCredit==null? View.GONE: View.VISIBLE);
        // budgetCredit must hold plain digits because it goes through Long.parseLong; both success
        // handlers store it with commas stripped.
        if (thisBuilding.budgetCredit!=null)
           budgetCash.setText(Utils.addThousandsSeparator(Long.valueOf(Long.parseLong(thisBuilding.budgetCredit))));

        // Once a first credit exists the add button is hidden, so this screen cannot create the
        // first credit a second time.
        addNewBudget.setVisibility(thisBuilding.budgetCredit==null?View.VISIBLE:View.GONE);
    }

    /**
     * Creates the building's first credit as an increase of the given amount; the shown caller
     * passes thisBuilding as model and a comma-free amount.
     */
    public void buildingFirstCredit(Context context, Building model, String amount) {
        BaseActivity.startProgress(layoutProgressBar);
        // A true result from forceOnline skips the request and only removes the spinner.
        if (ApiAccess.forceOnline(context, 0, true))
            BaseActivity.stopProgress(layoutProgressBar);
        else {

            HashMap<String, Object> params = new HashMap<>();
            // A null amount sends the request without an amount key; otherwise the text must be
            // digits once commas are removed, as Long.parseLong needs.
            if(amount != null)
                params.put("amount", Long.parseLong(NumberTextWatcherForThousand.trimCommaOfString(amount)));

            // The building id is sent as a string, along with first_credit, the name of the
            // increase action and a fixed 0.
            RetrofitClient.getApiService(context).increaseCredit(String.valueOf(model.spBuildingId),
                    "first_credit",
                    BuildingCredit.CreditAction.increase.toString(),
                    0,
                    params).enqueue(new Callback<Object>() {

                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    BaseActivity.stopProgress(layoutProgressBar);
                    if (response.isSuccessful() && response.body() != null) {
                        // Updates thisBuilding rather than model; the shown caller passes
                        // thisBuilding, so both are the same object, and the stored text is what
                        // onResume later parses.
                        thisBuilding.budgetCredit = NumberTextWatcherForThousand.trimCommaOfString(amount);
                        thisBuilding.update();
                        onResume();
                    } else {
                        String errorMessage;
                        try {
                            // Any failure here, such as a missing error body, non-JSON text or a
                            // msg that is absent or not a string, falls back to the generic
                            // try_again text.
                            String jsonBody = response.errorBody().string();
                            JSONObject jsonObject = new JSONObject(jsonBody);
                            errorMessage = (String) jsonObject.get("msg");
                        } catch (Exception e) {
                            e.printStackTrace();
                            errorMessage = context.getString(R.string.try_again);
                        }
                        String title = context.getResources().getString(R.string.error);
                        // Errors reported by the server are shown in a dialog titled with the
                        // error string.
                        new MaterialMessageDialog(context, title, errorMessage, true).show();
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    BaseActivity.stopProgress(layoutProgressBar);
                    String errorMessage = context.getString(R.string.try_again);
                    // Network failures get a short toast instead of a dialog.
                    new MessageToast(context, errorMessage).show(Toast.LENGTH_SHORT);
                }
            });
        }
    }

    /**
     * Changes an existing first credit through updateFirstCredit, with the same input rules,
     * success handling and error reporting as buildingFirstCredit.
     */
    public void buildingUpdateFirstCredit(Context context, Building model, String amount) {
        BaseActivity.startProgress(layoutProgressBar);
        if (ApiAccess.forceOnline(context, 0, true))
            BaseActivity.stopProgress(layoutProgressBar);
        else {

            HashMap<String, Object> params = new HashMap<>();
            if(amount != null)
                params.put("amount", Long.parseLong(NumberTextWatcherForThousand.trimCommaOfString(amount)));

            // Unlike increaseCredit, this call takes spBuildingId as it is, with only the amount
            // map.
            RetrofitClient.getApiService(context).updateFirstCredit(model.spBuildingId, params).enqueue(new Callback<Object>() {

                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    BaseActivity.stopProgress(layoutProgressBar);
                    if (response.isSuccessful() && response.body() != null) {
                        // Same steps as the create path: store the trimmed amount, update the
                        // building and redraw.
                        thisBuilding.budgetCredit = NumberTextWatcherForThousand.trimCommaOfString(amount);
                        thisBuilding.update();
                        onResume();
                    } else {
                        String errorMessage;
                        try {
                            String jsonBody = response.errorBody().string();
                            JSONObject jsonObject = new JSONObject(jsonBody);
                            errorMessage = (String) jsonObject.get("msg");
                        } catch (Exception e) {
                            e.printStackTrace();
                            errorMessage = context.getString(R.string.try_again);
                        }
                        String title = context.getResources().getString(R.string.error);
                        new MaterialMessageDialog(context, title, errorMessage, true).show();
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    BaseActivity.stopProgress(layoutProgressBar);
                    String errorMessage = context.getString(R.string.try_again);
                    new MessageToast(context, errorMessage).show(Toast.LENGTH_SHORT);
                }
            });
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back handling is left to the base wizard fragment.
        return super.onBackPressed();
    }
}
