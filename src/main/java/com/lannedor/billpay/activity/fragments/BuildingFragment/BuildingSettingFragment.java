/*
 * A settings screen for one building, held in the inherited thisBuilding, with buttons to edit,
 * sync, remove and change admin, and a switch for showing admin info. Each server action follows
 * the same pattern: start the shared progress bar, send an ApiBuilding request, then stop the
 * progress bar in the result callback or in the catch block. Turning the switch on opens a name
 * dialog; a non-empty name goes to updateUser, and on success that chains into
 * editBuildingToServer. Whenever the code sets the switch itself, it first detaches this fragment
 * as the switch's listener so no second request is sent.
 */
package com.lannedor.billpay.activity.fragments.BuildingFragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lannedor.billpay.Pref;
import com.lannedor.billpay.R;
import com.lannedor.billpay.activity.fragments.FragmentBase;
import com.lannedor.billpay.activity.managerActivities.ChangeAdminActivity;
import com.lannedor.billpay.activity.managerActivities.EditBuildingActivity;
import com.lannedor.billpay.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.activity.sabzpardazActivities.MainActivity;
import com.lannedor.billpay.db.Building;
import com.lannedor.billpay.db.BuildingUnits;
import com.lannedor.billpay.db.PayBill;
import com.lannedor.billpay.db.Shortcut;
import com.lannedor.billpay.dialog.DialogConfirm;
import com.lannedor.billpay.dialog.MaterialMessageDialog;
import com.lannedor.billpay.remote_api.ApiAccess;
import com.lannedor.billpay.remote_api.BuildingApi.ApiBuilding;
import com.lannedor.billpay.utils.BuildingGetDataUtil;
import com.lannedor.billpay.utils.animation.MessageToast;
import com.lannedor.billpay.widget.SettingItemButton;
import com.lannedor.billpay.widget.SettingItemSwitch;

import java.util.Random;

/**
 * Suppresses the lint warning raised by the Intent-taking constructor; the no-argument constructor
 * is the one Android uses to recreate fragments.
 */
@SuppressLint("ValidFragment")
public class BuildingSettingFragment extends FragmentBase implements CompoundButton.OnCheckedChangeListener {

    SettingItemButton settingItem_building_edit, settingItem_building_sync, settingItem_building_remove, settingItem_change_admin;
    protected SettingItemSwitch settingItem_admin_info;
    /**
     * Holds the admin-name dialog. Its listener parameter is also named dialog, so the listener
     * reaches this field through BuildingSettingFragment.this.
     */
    DialogConfirm dialog;
    TextView txtTitle;
    /**
     * Holds the remove-confirmation dialog, kept separate from the admin-name dialog so each
     * accept listener can read its own text field.
     */
    DialogConfirm dialogConfirm;

    /**
     * Sets the inherited isRoot and returnBuildingHome flags every time the fragment starts, not
     * only when the view is created.
     */
    @Override
    public void onStart() {
        super.onStart();
        isRoot = false;
        returnBuildingHome = true;
    }

    public BuildingSettingFragment(Intent args_) {
        super(args_);
    }

    public BuildingSettingFragment() {

    }

    /**
     * Reports this fragment's tag to the host listener, with -1L as the id argument, before
     * inflating the layout and wiring it up.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        activityTAG = Shortcut.fragmentsTagName.BuildingSettingFragment.toString();
        fragmentInteractionListenerInterface.onFragmentInteraction(Shortcut.fragmentsTagName.BuildingSettingFragment.toString(), -1L);
        View v = inflater.inflate(R.layout.activity_building_setting, null);
        ui_init(v);
        return v;
    }

    /**
     * Looks up the four buttons and the switch, and sets their labels. The title shows the stored
     * MOBILE_NUMBER preference, or null if it is missing. It then attaches one click handler per
     * button.
     */
    protected void ui_init(View v) {
        returnBuildingHome = true;
        settingItem_building_edit = (SettingItemButton) v.findViewById(R.id.settingItem_building_edit);
        settingItem_building_sync = (SettingItemButton) v.findViewById(R.id.settingItem_building_sync);
        settingItem_building_remove = (SettingItemButton) v.findViewById(R.id.settingItem_building_remove);
        settingItem_change_admin = (SettingItemButton) v.findViewById(R.id.settingItem_change_admin);

        settingItem_building_edit.getButtonCompat().setText(getString(R.string.edit_building));
        settingItem_building_sync.getButtonCompat().setText(getString(R.string.sync));
        settingItem_building_remove.getButtonCompat().setText(getString(R.string.remove_building));
        settingItem_change_admin.getButtonCompat().setText(getString(R.string.change_admin));

        txtTitle = (TextView) v.findViewById(R.id.txt_title);
        txtTitle.setText(Pref.get(getContext(), "MOBILE_NUMBER", null));
        settingItem_admin_info = (SettingItemSwitch) v.findViewById(R.id.settingItem_admin_info);
        // Links the switch to the show_admin_info preference, the same key onResume reads and
        // editBuildingToServer writes.
        settingItem_admin_info.setPrefName(getContext(), "show_admin_info");

        SpannableStringBuilder sb = new SpannableStringBuilder(getString(R.string.remove_building_desc));
        ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.red_text_color));
        // Colors only characters 0 to 5 of the removal description red, so the description string
        // must be at least six characters long.
        sb.setSpan(fcs, 0, 6, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        settingItem_building_remove.setDes(sb);
        settingItem_building_remove.getButtonCompat().setBackgroundResource(R.drawable.button_red);

        settingItem_building_edit.getButtonCompat().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), EditBuildingActivity.class);
                // Passes only the building's spBuildingId, so the edit screen has to find the
                // building by that id.
                intent.putExtra("this_building", thisBuilding.spBuildingId);
                startActivity(intent);
            }
        });
        settingItem_building_sync.getButtonCompat().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.startProgress(layoutProgressBar);
                // Creating the anonymous BuildingGetDataUtil is the whole action, since no other
                // method is called on it. Both callbacks stop the progress bar started just above,
                // and only success shows a toast.
                new BuildingGetDataUtil(getContext(), thisBuilding, true) {
                    @Override
                    public void onSuccessCompleteGettingData() {
                        new MessageToast(BuildingSettingFragment.this.getContext(), BuildingSettingFragment.this.getString(R.string.successfull_sync_building)).show(0);
                        BaseActivity.stopProgress(FragmentBase.layoutProgressBar);
                    }

                    @Override
                    public void onFailureCompleteGettingData() {
                        BaseActivity.stopProgress(FragmentBase.layoutProgressBar);
                    }
                };
            }
        });

        // Removing the building requires typing back a random confirmation code
        settingItem_building_remove.getButtonCompat().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new four-digit code is made on each click, so a code from an earlier dialog is
                // no longer accepted.
                final String randomSerial = getRandomNumber(4);
                dialogConfirm = new DialogConfirm(getResources().getString(R.string.enter_random_number), randomSerial, true, true, getContext(),true, null, new DialogConfirm.OnAcceptListener() {
                    @Override
                    public void onAccept(DialogInterface dialog) {
                        EditText editText = (EditText) dialogConfirm.findViewById(R.id.edittext);
                        // The typed text must match the code exactly; any mismatch, including an
                        // empty field, only shows a try-again toast and removes nothing.
                        if (editText.getText().toString().equals(randomSerial))
                            removeBuilding(getContext(), thisBuilding);
                        else
                            new MessageToast(getContext(), getString(R.string.try_again)).show(0);
                    }
                }, false, getResources().getString(R.string.enter_random_number));
                dialogConfirm.show();
            }
        });
        settingItem_change_admin.getButtonCompat().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ChangeAdminActivity.class);
                intent.putExtra("this_building", thisBuilding.spBuildingId);
                startActivity(intent);
            }
        });
    }

    /**
     * Restores the switch from the show_admin_info preference, default false, with the listener
     * detached, so that showing the saved state does not start a server call. The root view takes
     * focus so that its key listener receives the back key.
     */
    @Override
    public void onResume() {
        super.onResume();
        settingItem_building_remove.setVisibility(View.VISIBLE);
        settingItem_building_edit.setVisibility(View.VISIBLE);

        settingItem_change_admin.setVisibility(View.VISIBLE);
        settingItem_admin_info.getSwitchCompat().setOnCheckedChangeListener(null);
        settingItem_admin_info.setChecked(Pref.get(getContext(), "show_admin_info", false));
        settingItem_admin_info.getSwitchCompat().setOnCheckedChangeListener(BuildingSettingFragment.this);
        settingItem_admin_info.setVisibility(View.VISIBLE);

        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key release of BACK is passed to the inherited onBackPressed; the press
                // itself and all other keys return false and go on to normal handling.
                if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_BACK)) {
                    return onBackPressed();
                }
                return false;
            }
        });
    }

    /**
     * Deletes the building on the server first. Local data is removed only when the result code is
     * ResultCode_Success. On any other code, the local rows stay and the server's ErrorDesc is
     * shown in a dialog.
     */
    private void removeBuilding(final Context context, final Building building) {
        BaseActivity.startProgress(layoutProgressBar);
        try {
            // When forceOnline returns true, the progress bar is stopped at once and no request is
            // sent.
            if (ApiAccess.forceOnline(context, 0, true))
                BaseActivity.stopProgress(layoutProgressBar);
            else {
                ApiBuilding api = new ApiBuilding(context);
                api.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                    @Override
                    public void Result(int ResultCode, String ErrorDesc, Object info) {
                        BaseActivity.stopProgress(layoutProgressBar);
                        if (ResultCode == ApiAccess.ResultCode_Success) {
                            // Local cleanup runs in this order: the building's units, then each
                            // bill's link to the building, then the building row itself, and last
                            // the move to MainActivity and closing this fragment.
                            for (BuildingUnits model : BuildingUnits.getUnitList(building)) {
                                model.delete();
                            }
                            // Detach bills of the removed building
                            for (PayBill element : PayBill.all()) {
                                // Only bills whose buildingId equals the removed building's
                                // spBuildingId are reset to -1L. update() is still called on every
                                // bill, matching or not.
                                if (element.buildingId == building.spBuildingId)
                                    element.buildingId = -1L;
                                element.update();
                            }
                            building.delete();
                            startActivity(new Intent(context, MainActivity.class));
                            closeFragment();
                        } else
                            new MaterialMessageDialog(getActivity(), getResources().getString(R.string.add_card_title), ErrorDesc, true).show();
                    }
                });
                api.deleteBuilding(building);
            }
        } catch (Exception e) {
            BaseActivity.stopProgress(layoutProgressBar);
            new MessageToast(context, context.getString(R.string.try_again)).show(0);
        }
    }

    /**
     * Each character is (char)(48 + n) with n from 0 to 9, so the result holds only the digits '0'
     * to '9' and may start with '0'; for example, length 4 could give "0372". A length of 0
     * returns an empty string.
     */
    public static String getRandomNumber(int length) {
        Random r = new Random();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append((char) (48 + r.nextInt(10)));
        }
        return sb.toString();
    }

    /**
     * Sends the admin-info visibility to the server. On success it saves the value to
     * show_admin_info and sets the switch to match. That setChecked does not fire the listener
     * again, because the switch already holds the value.
     */
    public void editBuildingToServer(final Building building, final Context context, final boolean isAdminViewable) {
        BaseActivity.startProgress(layoutProgressBar);
        try {
            if (ApiAccess.forceOnline(context, 0, true))
                BaseActivity.stopProgress(layoutProgressBar);
            else {
                ApiBuilding api = new ApiBuilding(context);
                api.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                    @Override
                    public void Result(int ResultCode, String ErrorDesc, Object info) {
                        BaseActivity.stopProgress(layoutProgressBar);
                        if (ResultCode == ApiAccess.ResultCode_Success) {
                            Pref.set(getContext(), "show_admin_info", isAdminViewable);
                            settingItem_admin_info.setChecked(isAdminViewable);
                        } else {
                            String error = context.getResources().getString(R.string.error);
                            MaterialMessageDialog dialog = new MaterialMessageDialog(context, error, ErrorDesc, true);
                            dialog.show();
                            // On failure, the switch is flipped back to the opposite of the
                            // requested value with the listener detached. For example, a failed
                            // request for false puts the switch back to checked without sending
                            // another request.
                            settingItem_admin_info.getSwitchCompat().setOnCheckedChangeListener(null);
                            settingItem_admin_info.setChecked(!isAdminViewable);
                            settingItem_admin_info.getSwitchCompat().setOnCheckedChangeListener(BuildingSettingFragment.this);
                        }
                    }
                });
                api.updateBuilding(building, isAdminViewable);
            }
        } catch (Exception e) {
            BaseActivity.stopProgress(layoutProgressBar);
            new MessageToast(context, context.getString(R.string.try_again)).show(0);
        }
    }

    /**
     * Sends the admin name entered in the dialog. Only on success does it go on to
     * editBuildingToServer with true, so admin info is shown only after the name is saved. On
     * failure, the switch is reset to unchecked.
     */
    public void updateUser(final Context context, final String name) {
        BaseActivity.startProgress(layoutProgressBar);
        try {
            if (ApiAccess.forceOnline(context, 0, true))
                BaseActivity.stopProgress(layoutProgressBar);
            else {
                ApiBuilding api = new ApiBuilding(context);
                api.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                    @Override
                    public void Result(int ResultCode, String ErrorDesc, Object info) {
                        BaseActivity.stopProgress(layoutProgressBar);
                        if (ResultCode == ApiAccess.ResultCode_Success) {
                            editBuildingToServer(thisBuilding, getContext(), true);
                        } else {
                            new MaterialMessageDialog(getActivity(), getResources().getString(R.string.add_card_title), ErrorDesc, true).show();
                            settingItem_admin_info.getSwitchCompat().setOnCheckedChangeListener(null);
                            settingItem_admin_info.setChecked(false);
                            settingItem_admin_info.getSwitchCompat().setOnCheckedChangeListener(BuildingSettingFragment.this);
                        }
                    }
                });
                api.updateUser(name);
            }
        } catch (Exception e) {
            BaseActivity.stopProgress(layoutProgressBar);
            // Unlike the other request methods, which show a toast when an exception is thrown,
            // this one shows a dialog.
            new MaterialMessageDialog(context, context.getResources().getString(R.string.error), context.getResources().getString(R.string.try_again), true).show();
        }

    }

    /**
     * Asks for the admin name when the switch is turned on. An empty name and a cancelled dialog
     * both put the switch back to unchecked quietly, with the listener detached, so neither one
     * sends a request.
     */
    private void showAdminNameDialog() {

        dialog = new DialogConfirm(getResources().getString(R.string.enter_admin_name), "", false, false, getContext(),true, null, new DialogConfirm.OnAcceptListener() {
            @Override
            public void onAccept(DialogInterface dialog) {
                EditText editText = (EditText) BuildingSettingFragment.this.dialog.findViewById(R.id.edittext);
                if (editText.getText().toString().length() > 0) {
                    updateUser(getContext(), editText.getText().toString());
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
        dialog.show();

    }

    /**
     * Turning the switch on does not contact the server directly; the request waits for the name
     * dialog. Turning it off sends false straight to editBuildingToServer.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked)
            showAdminNameDialog();
        else
            editBuildingToServer(thisBuilding, getContext(), isChecked);
    }
}
