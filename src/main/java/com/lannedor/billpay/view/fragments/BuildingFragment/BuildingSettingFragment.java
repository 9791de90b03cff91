/*
 * Drives the settings screen of the current building (thisBuilding). Its buttons open the edit and
 * change-admin screens with the building's id, re-sync its data, or delete it once the user
 * retypes a random four-digit code. Turning the admin-info switch on asks for a name and sends it
 * with updateUser. Only when that succeeds is the building posted with the viewable flag through
 * editBuildingToServer; turning the switch off posts the flag straight away. Whenever a request
 * fails, the switch is set back with its listener detached, so the revert does not start another
 * request.
 */
package com.lannedor.billpay.view.fragments.BuildingFragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lannedor.billpay.Pref;
import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.data.db.BuildingUnits;
import com.lannedor.billpay.data.db.PayBill;
import com.lannedor.billpay.data.db.Shortcut;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.utils.BuildingGetDataUtil;
import com.lannedor.billpay.view.activity.ManagerActivities.ChangeAdminActivity;
import com.lannedor.billpay.view.activity.ManagerActivities.EditBuildingActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.MainActivity;
import com.lannedor.billpay.view.custom.MessageToast;
import com.lannedor.billpay.view.dialog.DialogConfirm;
import com.lannedor.billpay.view.dialog.MaterialMessageDialog;
import com.lannedor.billpay.view.fragments.FragmentBase;
import com.lannedor.billpay.view.widget.SettingItemButton;
import com.lannedor.billpay.view.widget.SettingItemSwitch;

import java.util.Random;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The Intent constructor would trip the ValidFragment lint check, so the check is silenced; the
 * no-argument constructor below is still there for when the framework re-creates the fragment.
 */
@SuppressLint({"ValidFragment"})
public class BuildingSettingFragment extends FragmentBase implements CompoundButton.OnCheckedChangeListener {
    // All four buttons are looked up and labelled in ui_init, so they are null until onCreateView
    // has run.
    SettingItemButton settingItem_building_edit, settingItem_building_sync, settingItem_building_remove, settingItem_change_admin;
    // Holds the delete dialog so its accept listener can read the typed code from it; only the
    // most recent dialog is kept.
    DialogConfirm dialogConfirm;
    // Backed by the "show_admin_info" preference; onResume reloads it from there, and it changes
    // only after the server accepts the flag.
    protected SettingItemSwitch settingItem_admin_info;
    TextView txtTitle;
    // Admin-name dialog; its accept listener reaches it as BuildingSettingFragment.this.dialog
    // because the listener's own parameter is also named dialog.
    DialogConfirm dialog;



    // These flags are set again on every start; ui_init also sets returnBuildingHome, so it
    // already holds before the first start.
    @Override
    public void onStart() {
        super.onStart();
        this.isRoot = false;
        this.returnBuildingHome = true;
    }

    public BuildingSettingFragment(Intent intent) {
        super(intent);
    }

    public BuildingSettingFragment() {
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        activityTAG = Shortcut.fragmentsTagName.BuildingSettingFragment.toString();
        // Tells the host activity that this fragment is shown, passing its tag name and -1.
        fragmentInteractionListenerInterface.onFragmentInteraction(Shortcut.fragmentsTagName.BuildingSettingFragment.toString(), -1);
        // Inflating with a null parent means no layout params are built for a parent, so the
        // root's layout_ attributes in the XML are not applied.
        View view = inflater.inflate(R.layout.activity_building_setting, null);
        ui_init(view);
        return view;
    }

    protected void ui_init(View view) {
        this.returnBuildingHome = true;
        settingItem_building_edit = view.findViewById(R.id.settingItem_building_edit);
        settingItem_building_sync = view.findViewById(R.id.settingItem_building_sync);
        settingItem_building_remove = view.findViewById(R.id.settingItem_building_remove);
        settingItem_change_admin = view.findViewById(R.id.settingItem_change_admin);
        settingItem_building_edit.getButtonCompat().setText(getString(R.string.edit_building));
        settingItem_building_sync.getButtonCompat().setText(getString(R.string.sync));
        settingItem_building_remove.getButtonCompat().setText(getString(R.string.remove_building));
        settingItem_change_admin.getButtonCompat().setText(getString(R.string.change_admin));
        txtTitle = view.findViewById(R.id.txt_title);
        // Shows the stored mobile number, or nothing when the preference is missing and the
        // default null comes back.
        txtTitle.setText(Pref.get(getContext(), "MOBILE_NUMBER", null));
        settingItem_admin_info = view.findViewById(R.id.settingItem_admin_info);
        settingItem_admin_info.setPrefName(getContext(), "show_admin_info");

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(getString(R.string.remove_building_desc));
        // Colours characters 0 to 6 red, so remove_building_desc must be at least six characters
        // long or setSpan throws IndexOutOfBoundsException.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_text_color)), 0, 6, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        settingItem_building_remove.setDes(spannableStringBuilder);
        settingItem_building_remove.getButtonCompat().setBackgroundResource(R.drawable.button_red);


        settingItem_building_edit.getButtonCompat().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), EditBuildingActivity.class);
                // Only the building's spBuildingId is passed, under "this_building", not the
                // Building object.
                intent.putExtra("this_building", thisBuilding.spBuildingId);
                startActivity(intent);
            }
        });

        settingItem_building_sync.getButtonCompat().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress view is stopped by both the success and the failure callback below,
                // so it never stays on after a sync ends.
                BaseActivity.startProgress(layoutProgressBar);
                // The instance is neither stored nor called again, so creating it must be what
                // starts the fetch; its two overrides report the result.
                new BuildingGetDataUtil(getContext(), thisBuilding, true) {
                    @Override
                    public void onSuccessCompleteGettingData() {

                        new MessageToast(BuildingSettingFragment.this.getContext(),
                                BuildingSettingFragment.this.getString(R.string.successfull_sync_building)).show(Toast.LENGTH_SHORT);
                        BaseActivity.stopProgress(layoutProgressBar);
                    }

                    @Override
                    public void onFailureCompleteGettingData() {
                        BaseActivity.stopProgress(layoutProgressBar);
                    }
                };

            }
        });
        settingItem_building_remove.getButtonCompat().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user must retype a random code before the building is deleted
                final String randomNum = getRandomNumber(4);
                // Each tap makes a new code and a new dialog; onAccept checks the typed text
                // against the code captured for that same dialog.
                dialogConfirm = new DialogConfirm(getResources().getString(R.string.enter_random_number),
                        randomNum, true, true, getContext(), true, null, new DialogConfirm.OnAcceptListener() {
                    @Override
                    public void onAccept(DialogInterface dialog) {
                        EditText editText = dialogConfirm.findViewById(R.id.edittext);
                        // Exact string match: for the code "0427", typing "427" or "0427 " fails,
                        // shows wrong_code, and deletes nothing.
                        if (editText.getText().toString().equals(randomNum)) {
                            removeBuilding(getContext(), thisBuilding);
                        } else {
                            new MessageToast(getContext(), getString(R.string.wrong_code)).show(Toast.LENGTH_SHORT);
                        }

                    }
                }, false, getResources().getString(R.string.enter_random_number));
                dialogConfirm.show();
            }
        });


        settingItem_change_admin.getButtonCompat().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), ChangeAdminActivity.class);
                intent.putExtra("this_building", thisBuilding.spBuildingId);
                startActivity(intent);
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Every setting row is made visible again each time the fragment resumes.
        settingItem_building_remove.setVisibility(View.VISIBLE);
        settingItem_building_edit.setVisibility(View.VISIBLE);
        settingItem_change_admin.setVisibility(View.VISIBLE);
        // The listener is removed before setChecked, so loading the stored value does not fire
        // onCheckedChanged and open the name dialog or send a request.
        settingItem_admin_info.getSwitchCompat().setOnCheckedChangeListener(null);
        settingItem_admin_info.setChecked(Pref.get(this.getContext(), "show_admin_info", false));
        settingItem_admin_info.getSwitchCompat().setOnCheckedChangeListener(this);
        settingItem_admin_info.setVisibility(View.VISIBLE);
        // The root view must be focusable and focused to receive key events; only the release of
        // the back key goes to onBackPressed, whose result decides whether the key is consumed.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    return onBackPressed();
                }
                return false;
            }
        });

    }

    // Deletes on the server first; units, bill links and the building row are changed locally only
    // after a successful reply.
    private void removeBuilding(Context context, final Building building) {
        BaseActivity.startProgress(layoutProgressBar);
        // When forceOnline returns true, the request is dropped before it is sent and the progress
        // view is stopped again.
        if(ApiAccess.forceOnline(context,0,true)){
            BaseActivity.stopProgress(layoutProgressBar);
            return;
        }
        RetrofitClient.getApiService(context).deleteBuilding(building.spBuildingId).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                BaseActivity.stopProgress(layoutProgressBar);
                // Success needs both a 2xx status and a non-null body; a 2xx reply with an empty
                // body takes the error branch.
                if (response.isSuccessful() && response.body() != null) {
                    // Units go first, then bills, then the building, because getUnitList is looked
                    // up from the building.
                    for (BuildingUnits bu : BuildingUnits.getUnitList(building)) {
                        bu.delete();
                    }
                    // Bills of the removed building are detached, not deleted
                    for (PayBill payBill : PayBill.all()) {
                        if (payBill.buildingId == building.spBuildingId) {
                            payBill.buildingId = -1;
                        }
                        // update is called on every bill, including those whose buildingId did not
                        // change; a bill with buildingId 12 is set to -1 when building 12 is
                        // removed.
                        payBill.update();
                    }
                    building.delete();
                    // After the local deletion the app returns to MainActivity and this fragment
                    // is closed.
                    startActivity(new Intent(context, MainActivity.class));
                    closeFragment();
                } else {
                    String errorMessage;
                    try {
                        // The error body is read as JSON and its "msg" string is shown. If the
                        // body is missing, the JSON is bad, the key is absent or the value is not
                        // a String, the exception falls back to try_again. For example,
                        // {"msg":"Not allowed"} shows "Not allowed".
                        String strErrorResponse = response.errorBody().string();
                        JSONObject jsonErrorResponse = new JSONObject(strErrorResponse);
                        errorMessage = (String) jsonErrorResponse.get("msg");
                    } catch (Exception e) {
                        e.printStackTrace();
                        errorMessage = context.getString(R.string.try_again);
                    }
                    new MaterialMessageDialog(getActivity(), getResources().
                            getString(R.string.add_card_title),
                            errorMessage, true).show();
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                BaseActivity.stopProgress(layoutProgressBar);
                // A transport failure gives only a short toast, not a dialog; nothing local has
                // been changed at this point.
                String errorMessage = context.getString(R.string.try_again);
                new MessageToast(context, errorMessage).show(Toast.LENGTH_SHORT);
            }
        });

    }


    // Each character is an independent digit from 0 to 9 and leading zeros are kept, so length 4
    // gives "0000" to "9999". Length 0 returns an empty string, and a negative length makes the
    // StringBuilder constructor throw NegativeArraySizeException.
    public static String getRandomNumber(int length) {
        Random random = new Random();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++)
            sb.append((char) ('0' + random.nextInt(10)));
        return sb.toString();
    }



    // Sends every stored field of the building together with the new admin-visibility flag. The
    // preference and the switch are changed only by the server's reply.
    public void editBuildingToServer(final Building building, final Context context, final boolean isAdminViewable) {
        BaseActivity.startProgress(layoutProgressBar);
        if(ApiAccess.forceOnline(context,0,true)){
            BaseActivity.stopProgress(layoutProgressBar);
            return;
        }
        // The building type is sent as its enum name, and the flag is sent as 1 or 0.
        RetrofitClient.getApiService(context).updateBuildingData(building.spBuildingId,
                building.title, building.buildingType.name(), building.unitCount,
                building.budgetCredit, building.latitude, building.longitude,
                building.managerUSerId, isAdminViewable ? 1 : 0).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                BaseActivity.stopProgress(layoutProgressBar);
                if (response.isSuccessful() && response.body() != null) {
                    // After a user toggle the switch already shows this value, so setChecked
                    // changes nothing and no listener fires, even though it is still attached.
                    Pref.set(getContext(), "show_admin_info", isAdminViewable);
                    settingItem_admin_info.setChecked(isAdminViewable);

                } else {
                    // Parses the error the same way as removeBuilding, but titles the dialog with
                    // the error string.
                    String errorMessage;
                    String errorTitle;
                    try {
                        String strErrorResponse = response.errorBody().string();
                        JSONObject jsonErrorResponse = new JSONObject(strErrorResponse);
                        errorMessage = (String) jsonErrorResponse.get("msg");
                    } catch (Exception e) {
                        e.printStackTrace();
                        errorMessage = context.getString(R.string.try_again);
                    }
                    errorTitle = context.getResources().getString(R.string.error);
                    new MaterialMessageDialog(context, errorTitle, errorMessage, true).show();
                    settingItem_admin_info.getSwitchCompat().setOnCheckedChangeListener(null);
                    // Puts the switch back to the value it had before the failed request, with the
                    // listener detached so the revert is not sent back to the server.
                    settingItem_admin_info.setChecked(!isAdminViewable);
                    settingItem_admin_info.getSwitchCompat().setOnCheckedChangeListener(BuildingSettingFragment.this);
                }


            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                BaseActivity.stopProgress(layoutProgressBar);
                String errorMessage = context.getString(R.string.try_again);
                new MessageToast(context, errorMessage).show(Toast.LENGTH_SHORT);
                // Network failure reverts the switch in the same way as an error reply.
                settingItem_admin_info.getSwitchCompat().setOnCheckedChangeListener(null);
                settingItem_admin_info.setChecked(!isAdminViewable);
                settingItem_admin_info.getSwitchCompat().setOnCheckedChangeListener(BuildingSettingFragment.this);

            }
        });


    }


    // Runs only from the name dialog while turning admin info on. A successful reply chains into
    // editBuildingToServer with true, which starts the progress view again after it is stopped
    // here.
    public void updateUser(final Context context, String firstname) {
        BaseActivity.startProgress(layoutProgressBar);
        if(ApiAccess.forceOnline(context,0,true)){
            BaseActivity.stopProgress(layoutProgressBar);
            return;
        }
        RetrofitClient.getApiService(context).updateUser(firstname).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                BaseActivity.stopProgress(layoutProgressBar);
                // Only the status is checked, since the response type Void carries no body.
                if (response.isSuccessful()) {
                    editBuildingToServer(thisBuilding, getContext(), true);


                } else {
                    String errorMessage;
                    try {
                        String strErrorResponse = response.errorBody().string();
                        JSONObject jsonErrorResponse = new JSONObject(strErrorResponse);
                        errorMessage = (String) jsonErrorResponse.get("msg");
                    } catch (Exception e) {
                        e.printStackTrace();
                        errorMessage = context.getString(R.string.try_again);
                    }
                    new MaterialMessageDialog(getActivity(), getResources().getString(R.string.add_card_title),
                            errorMessage, true).show();
                    settingItem_admin_info.getSwitchCompat().setOnCheckedChangeListener(null);
                    // A failure here always turns the switch off, because this path only runs when
                    // the user is turning it on.
                    settingItem_admin_info.setChecked(false);
                    settingItem_admin_info.getSwitchCompat().setOnCheckedChangeListener(BuildingSettingFragment.this);
                }


            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                BaseActivity.stopProgress(layoutProgressBar);
                String errorTitle = context.getResources().getString(R.string.error);
                String errorMessage = context.getResources().getString(R.string.try_again);
                new MaterialMessageDialog(context, errorTitle, errorMessage, true).show();
                settingItem_admin_info.getSwitchCompat().setOnCheckedChangeListener(null);
                settingItem_admin_info.setChecked(false);
                settingItem_admin_info.getSwitchCompat().setOnCheckedChangeListener(BuildingSettingFragment.this);
            }
        });


    }

    // Ends with the switch off unless a non-empty name is entered. An empty name and a cancel both
    // turn it off without any request.
    private void showAdminNameDialog() {
        dialog = new DialogConfirm(getResources().getString(R.string.enter_admin_name),
                "",
                false, false, getContext(), true, null,
                new DialogConfirm.OnAcceptListener() {
                    @Override
                    public void onAccept(DialogInterface dialog) {
                        EditText etName = (EditText) BuildingSettingFragment.this.dialog.findViewById(R.id.edittext);
                        // Only the length is checked, so a name made only of spaces is still sent.
                        if (etName.getText().toString().length() > 0) {
                            updateUser(getContext(), etName.getText().toString());
                        } else {
                            settingItem_admin_info.getSwitchCompat().setOnCheckedChangeListener(null);
                            settingItem_admin_info.setChecked(false);
                            settingItem_admin_info.getSwitchCompat().setOnCheckedChangeListener(BuildingSettingFragment.this);
                        }
                    }
                }, false, getResources().getString(R.string.name));
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                settingItem_admin_info.getSwitchCompat().setOnCheckedChangeListener(null);
                settingItem_admin_info.setChecked(false);
                settingItem_admin_info.getSwitchCompat().setOnCheckedChangeListener(BuildingSettingFragment.this);
            }
        });
        // Touching outside no longer dismisses the dialog; the back key still cancels it and
        // reaches the OnCancelListener above.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Showing admin info first asks for the admin's name
        if (isChecked) {
            showAdminNameDialog();
        } else {
            // Turning the switch off needs no name and sends false straight away.
            editBuildingToServer(thisBuilding, getContext(), isChecked);
        }

    }
}
