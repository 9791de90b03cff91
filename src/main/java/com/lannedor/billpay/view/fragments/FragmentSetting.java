/*
 * Settings screen that binds switches, buttons and radio buttons to keys in Pref and writes each
 * change back as soon as the user makes it, so other screens read the new value. Actions that need
 * a runtime permission check it first; when it is missing they request it under a request code,
 * and onRequestPermissionsResult reruns the same action once the first result is granted. The
 * password switch opens PasswordActivity under request code 25000, and onActivityResult turns the
 * password flags off again when that screen is cancelled. The static syncData and clearUserData
 * empty the local bill, building and consumption tables and pass the server's sync response to
 * GcmIntentService.parseSyncData. getBillFromClipboard turns clipboard text into a new PayBill
 * through a dialog that offers to save it or pay it.
 */
package com.lannedor.billpay.view.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lannedor.billpay.Pref;
import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.Bill;
import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.data.db.Consumption;
import com.lannedor.billpay.data.db.ConsumptionMergedUnit;
import com.lannedor.billpay.data.db.DisableSmsBillCode;
import com.lannedor.billpay.data.db.MergedUnit;
import com.lannedor.billpay.data.db.PayBill;
import com.lannedor.billpay.data.db.Shortcut;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.firebase.GcmIntentService;
import com.lannedor.billpay.models.SmsData;
import com.lannedor.billpay.receiver.SmsReciever;
import com.lannedor.billpay.utils.AppCenterAnalyticsUtil;
import com.lannedor.billpay.utils.CreatePayBill;
import com.lannedor.billpay.utils.LinkUtils;
import com.lannedor.billpay.utils.PardakhtUtil;
import com.lannedor.billpay.utils.SmsUtil;
import com.lannedor.billpay.view.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.PasswordActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.PayBillViewActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.SplashPermissionActivity;
import com.lannedor.billpay.view.custom.MessageToast;
import com.lannedor.billpay.view.dialog.ClipboardBillDialog;
import com.lannedor.billpay.view.dialog.MaterialDeleteDialog;
import com.lannedor.billpay.view.widget.SettingItemButton;
import com.lannedor.billpay.view.widget.SettingItemSwitch;
import com.lannedor.billpay.view.widget.SettingLoginItem;
import com.an.biometric.BiometricUtils;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentSetting extends FragmentBase {
    /**
     * Permission names used by the receive-SMS switch; READ_PHONE_STATE is only required on
     * Android O and later.
     */
    public static final String permission_RECEIVE_SMS = Manifest.permission.RECEIVE_SMS;
    public static final String permission_READ_PHONE_STATE = Manifest.permission.READ_PHONE_STATE;
    /**
     * Intent extra key, set to true when this screen opens SplashPermissionActivity from the
     * permissions button.
     */
    public static final String SETTING = "setting_fragment";
    /**
     * The three values stored under the "building_role" Pref key by the role radio buttons.
     */
    public static final String BUILDING_MANAGER = "building_manager";
    public static final String BUILDING_USER = "building_user";
    public static final String BUILDING_BOTH = "building_both";
    public static final String BLACK_LIST = "black_lists";
    /**
     * Request codes that route a permission result back to the action that asked for it; code 2
     * belongs to the receive-SMS switch.
     */
    public static final int PERMISSION_REQUEST_CODE_REMOVE_SMS = 2;
    /**
     * Used when the full inbox read is waiting for READ_SMS.
     */
    public static final int PERMISSION_REQUEST_CODE_INBOX = 3;

    /**
     * Used when the clipboard read is waiting for READ_EXTERNAL_STORAGE.
     */
    public static final int PERMISSION_REQUEST_CODE_CLIPBOARD = 4;


    /**
     * Used when the new-SMS read is waiting for READ_SMS.
     */
    public static final int PERMISSION_REQUEST_CODE_READ_SMS = 6;



    /**
     * Switches tied to Pref keys in ui_init; their checked state is restored from Pref there and
     * in onResume.
     */
    protected SettingItemSwitch settingItem_Switch_BackService, settingItem_Switch_ReciveSms, settingItem_Switch_silent, settingItem_Switch_SetPassword, settingItem_biometric;
    protected SettingItemButton settingItem_permissions, settingItem_clipboard, getSettingItem_inbox,google_play_desc,getSettingItem_newInbox;
    protected SettingLoginItem settingItemLogin;
    /**
     * layoutProgressBar is the progress overlay passed to sync, the inbox reads, CreatePayBill and
     * PardakhtUtil, which show and hide it.
     */
    View layoutProgressBar, coordinatorLayout;
    RadioButton radioButtonBuildingManager, radioButtonBuildingUser, radioButtonBoth, radioButton3Days, radioButton2Days, radioButton1Day;
    /**
     * Kept as a field so the back-key listener in onResume can dismiss it while it is showing.
     */
    ClipboardBillDialog clipboardBillDialog;

    @Override
    public void onStart() {
        super.onStart();
        // Clears the inherited isRoot flag each time the fragment starts.
        isRoot = false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // activityTAG is set before ui_init because the click listeners send it to analytics.
        activityTAG = Shortcut.fragmentsTagName.FragmentSetting.toString();
        // Tells the host which fragment is active; -1L is passed where an id would go.
        fragmentInteractionListenerInterface.onFragmentInteraction(Shortcut.fragmentsTagName.FragmentSetting.toString(), -1L);
        View view = inflater.inflate(R.layout.activity_settings, null);
        ui_init(view);
        return view;
    }


    /**
     * Finds every view, sets it from Pref, then attaches the listeners. Where state is restored
     * before a listener is attached, restoring it writes nothing back to Pref.
     */
    protected void ui_init(View view) {
        settingItem_Switch_BackService = (SettingItemSwitch) view.findViewById(R.id.settingItem_BackService);
        settingItem_Switch_ReciveSms = (SettingItemSwitch) view.findViewById(R.id.settingItem_ReciveSms);
        settingItem_Switch_silent = (SettingItemSwitch) view.findViewById(R.id.settingItem_Switch_silent);
        settingItem_Switch_SetPassword = (SettingItemSwitch) view.findViewById(R.id.settingItem_SetPassword);
        settingItem_biometric = (SettingItemSwitch) view.findViewById(R.id.settingItem_biometric);
        settingItem_clipboard = (SettingItemButton) view.findViewById(R.id.settingItem_clipboard);
        settingItem_permissions = (SettingItemButton) view.findViewById(R.id.settingItem_permissions);
        getSettingItem_inbox = (SettingItemButton) view.findViewById(R.id.settingItem_readInbox);
        getSettingItem_newInbox = (SettingItemButton) view.findViewById(R.id.settingItem_read_new_Inbox);
        settingItemLogin = (SettingLoginItem) view.findViewById(R.id.settingItem_login);
        radioButtonBuildingManager = (RadioButton) view.findViewById(R.id.radioButton_building_manager);
        radioButtonBuildingUser = (RadioButton) view.findViewById(R.id.radioButton_building_user);
        radioButtonBoth = (RadioButton) view.findViewById(R.id.radioButton_building_both);
        radioButton3Days = (RadioButton) view.findViewById(R.id.radioButton_alarm_3day);
        radioButton2Days = (RadioButton) view.findViewById(R.id.radioButton_alarm_2day);
        radioButton1Day = (RadioButton) view.findViewById(R.id.radioButton_alarm_1day);
        google_play_desc = (SettingItemButton) view.findViewById(R.id.google_play_desc);

        layoutProgressBar = view.findViewById(R.id.layoutProgressBar);
        coordinatorLayout = view.findViewById(R.id.coordinator);

        settingItemLogin.getSyncButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppCenterAnalyticsUtil.trackButtonClick("sync_data", activityTAG, "");
                // Uses the same static sync path other callers can use; true means the outcome is
                // shown in a toast.
                syncData(getActivity(),layoutProgressBar,true);

            }
        });

        // When the "google_play_version" flag is set, the receive-SMS switch and both
        // inbox-reading buttons are hidden, so none of the SMS features can be reached.
        if (Pref.get(getContext(), "google_play_version", false)) {
            settingItem_Switch_ReciveSms.setVisibility(View.GONE);
            getSettingItem_newInbox.setVisibility(View.GONE);
            getSettingItem_inbox.setVisibility(View.GONE);
        } else {
            settingItem_Switch_ReciveSms.setVisibility(View.VISIBLE);
            getSettingItem_newInbox.setVisibility(View.VISIBLE);
            getSettingItem_inbox.setVisibility(View.VISIBLE);
        }

        // setPrefName ties each switch to its Pref key; the silent switch also gets the two labels
        // it shows for on and off.
        settingItem_Switch_BackService.setPrefName(getActivity(), "ALLOW_ALARM");
        settingItem_Switch_ReciveSms.setPrefName(getActivity(), "ALLOW_RECIVESMS");
        settingItem_Switch_silent.setPrefName(getActivity(), "ALLOW_NOTIFICATION_SOUND", getContext().getResources().getString(R.string.no_silent), getContext().getResources().getString(R.string.silent));
        settingItem_Switch_SetPassword.setPrefName(getActivity(), "HAS_PASSWORD");
        settingItem_biometric.setPrefName(getActivity(), "fingerprint");

        // All three switches default to on when their key has never been written.
        settingItem_Switch_BackService.setChecked(Pref.get(getActivity(), "ALLOW_ALARM", true));
        settingItem_Switch_ReciveSms.setChecked(Pref.get(getActivity(), "ALLOW_RECIVESMS", true));
        settingItem_Switch_silent.setChecked(Pref.get(getActivity(), "ALLOW_NOTIFICATION_SOUND", true), getContext().getResources().getString(R.string.no_silent), getContext().getResources().getString(R.string.silent));

        // Turning the switch on writes Pref only when the permissions are already held. Otherwise
        // the value is written later by onRequestPermissionsResult on a grant, or the switch is
        // unchecked there on a denial.
        settingItem_Switch_ReciveSms.getSwitchCompat().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // On O and later, both RECEIVE_SMS and READ_PHONE_STATE are needed, and an
                    // explanatory dialog is shown before the system request.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                            (ContextCompat.checkSelfPermission(getContext(),
                                    permission_RECEIVE_SMS)
                                    != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getContext(),
                                    permission_READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)) {
                        showDialogForPermission(getContext(), new String[]{permission_RECEIVE_SMS, permission_READ_PHONE_STATE, permission_RECEIVE_SMS}, PERMISSION_REQUEST_CODE_REMOVE_SMS);

                    } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O &&
                            (ContextCompat.checkSelfPermission(getContext(),
                                    permission_RECEIVE_SMS)
                                    != PackageManager.PERMISSION_GRANTED)) {
                        // Below O, only RECEIVE_SMS is needed and it is requested directly, with
                        // no dialog.
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{permission_RECEIVE_SMS}, PERMISSION_REQUEST_CODE_REMOVE_SMS);

                    } else {
                        // Permissions are already held, so the preference can be stored right
                        // away.
                        Pref.set(getActivity(), "ALLOW_RECIVESMS", true);
                        settingItem_Switch_ReciveSms.setChecked(true);

                    }

                } else {
                    // Turning the switch off needs no permission and is always stored.
                    Pref.set(getActivity(), "ALLOW_RECIVESMS", false);
                    settingItem_Switch_ReciveSms.setChecked(false);

                }

            }
        });


        // The role defaults to building_both, as MainActivity and FragmentHome read it. A stored
        // value other than the three role constants leaves no role button checked.
        if (Pref.get(getActivity(), "building_role", "building_both").equals(BUILDING_MANAGER)) {
            radioButtonBuildingManager.setChecked(true);
        } else if (Pref.get(getActivity(), "building_role", "building_both").equals(BUILDING_USER)) {
            radioButtonBuildingUser.setChecked(true);
        } else if (Pref.get(getActivity(), "building_role", "building_both").equals(BUILDING_BOTH)) {
            radioButtonBoth.setChecked(true);
        }
        // Each role listener acts only on its true event, so the false event from the button being
        // unchecked writes nothing. resumeActivity then lets the host refresh for the new role.
        radioButtonBuildingManager.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Pref.set(getActivity(), "building_role", BUILDING_MANAGER);
                    fragmentInteractionListenerInterface.resumeActivity();
                }
            }
        });
        radioButtonBuildingUser.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Pref.set(getActivity(), "building_role", BUILDING_USER);
                    fragmentInteractionListenerInterface.resumeActivity();
                }
            }
        });
        radioButtonBoth.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Pref.set(getActivity(), "building_role", BUILDING_BOTH);
                    fragmentInteractionListenerInterface.resumeActivity();
                }
            }
        });

        // Days-before-due reminder setting, default 3. A stored value other than 1, 2 or 3 leaves
        // none of the three buttons checked. For example, a stored 2L fails the first test and
        // checks radioButton2Days.
        if (Pref.get(getActivity(), "ALLOW_ALARM__LEFT_DAYS", 3L) == 3L) {
            radioButton3Days.setChecked(true);
        } else if (Pref.get(getActivity(), "ALLOW_ALARM__LEFT_DAYS", 3L) == 2L) {
            radioButton2Days.setChecked(true);
        } else if (Pref.get(getActivity(), "ALLOW_ALARM__LEFT_DAYS", 3L) == 1L) {
            radioButton1Day.setChecked(true);
        }
        // Each days listener stores its value as a long, matching the 3L default used when
        // reading.
        radioButton3Days.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Pref.set(getActivity(), "ALLOW_ALARM__LEFT_DAYS", 3L);
                }
            }
        });
        radioButton2Days.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Pref.set(getActivity(), "ALLOW_ALARM__LEFT_DAYS", 2L);
                }
            }
        });
        radioButton1Day.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Pref.set(getActivity(), "ALLOW_ALARM__LEFT_DAYS", 1L);
                }
            }
        });

        settingItem_Switch_silent.getSwitchCompat().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Refreshes the label text for the new state before storing it.
                settingItem_Switch_silent.setChecked(isChecked, getContext().getString(R.string.no_silent), getContext().getString(R.string.silent));
                Pref.set(getActivity(), "ALLOW_NOTIFICATION_SOUND", isChecked);
            }
        });

        // Stores the choice under ALLOW_ALARM, the same key the switch was restored from.
        settingItem_Switch_BackService.getSwitchCompat().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Pref.set(getActivity(), "ALLOW_ALARM", true);
                    settingItem_Switch_BackService.setChecked(true);

                } else {
                    Pref.set(getActivity(), "ALLOW_ALARM", false);
                    settingItem_Switch_BackService.setChecked(false);
                }
            }
        });


        // Shows the stored mobile number, or null if none has been stored.
        settingItemLogin.setTitle(Pref.get(getActivity(), "MOBILE_NUMBER", null));

        settingItemLogin.getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppCenterAnalyticsUtil.trackButtonClick("logOut", activityTAG, "");
                // Logout is handled entirely by BaseActivity.LogOut with this fragment's context.
                BaseActivity.LogOut(getContext());
            }
        });

        // The biometric switch always follows the password switch. Turning the password on only
        // starts PasswordActivity and writes no flag here; turning it off clears both HAS_PASSWORD
        // and the stored APP_PASSWORD.
        settingItem_Switch_SetPassword.getSwitchCompat().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settingItem_Switch_SetPassword.setChecked(isChecked);
                settingItem_biometric.setChecked(isChecked);
                if (isChecked) {
                    Intent intent = new Intent(getActivity(), PasswordActivity.class);
                    // 25000 is the request code onActivityResult checks for a cancelled password
                    // setup.
                    startActivityForResult(intent, 25000);
                } else {
                    Pref.set(getActivity(), "HAS_PASSWORD", false);
                    Pref.set(getActivity(), "APP_PASSWORD", null);
                }
            }
        });
        settingItem_biometric.getSwitchCompat().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The fingerprint flag is stored first. If no password exists yet, the password
                // switch is then turned on, since fingerprint is offered only together with a
                // password.
                Pref.set(getActivity(), "fingerprint", isChecked);
                if (isChecked && !Pref.get(getContext(), "HAS_PASSWORD", false))
                    settingItem_Switch_SetPassword.setChecked(true);
            }
        });

        settingItem_permissions.getButtonCompat().setText(getResources().getString(R.string.permissions));
        settingItem_permissions.getButtonCompat().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SplashPermissionActivity.class);
                // SETTING=true tells the permission screen it was opened from settings.
                intent.putExtra(SETTING, true);
                startActivity(intent);
            }
        });
        settingItem_clipboard.getButtonCompat().setText("خواندن حافظه");
        settingItem_clipboard.getButtonCompat().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppCenterAnalyticsUtil.trackButtonClick("read_clipboard", activityTAG, "");
                // The clipboard read is gated on READ_EXTERNAL_STORAGE; without it, the request
                // goes out under code 4 and the read reruns on a grant.
                if (ContextCompat.checkSelfPermission(getContext(),
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    getBillFromClipboard(getActivity());
                } else {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            PERMISSION_REQUEST_CODE_CLIPBOARD);
                }
            }
        });
        getSettingItem_inbox.getButtonCompat().setText(getResources().getString(R.string.move_sms));
        getSettingItem_inbox.getButtonCompat().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppCenterAnalyticsUtil.trackButtonClick("read_all_inbox", activityTAG, "");
                // Reads bills from the whole inbox; without READ_SMS, the request goes out under
                // code 3.
                if (ContextCompat.checkSelfPermission(getContext(),
                        Manifest.permission.READ_SMS)
                        == PackageManager.PERMISSION_GRANTED) {
                    SmsUtil.readInboxBills(getActivity(), layoutProgressBar);
                } else {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.READ_SMS},
                            PERMISSION_REQUEST_CODE_INBOX);
                }
            }
        });

        getSettingItem_newInbox.getButtonCompat().setText(getResources().getString(R.string.move_new_sms));
        getSettingItem_newInbox.getButtonCompat().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppCenterAnalyticsUtil.trackButtonClick("read_new_sms_inbox", activityTAG, "");
                // Runs the new-SMS job with true as its second argument; without READ_SMS, the
                // request goes out under code 6.
                if (ContextCompat.checkSelfPermission(getContext(),
                        Manifest.permission.READ_SMS)
                        == PackageManager.PERMISSION_GRANTED) {
                    SmsUtil.readNewSmsJob(getActivity(), true, layoutProgressBar);
                } else {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.READ_SMS},
                            PERMISSION_REQUEST_CODE_READ_SMS);
                }
            }
        });



        google_play_desc.getButtonCompat().setText(getResources().getString(R.string.download));
        // Its visibility is set in onResume from the same "google_play_version" flag that hides
        // the SMS items.
        google_play_desc.getIcon().setVisibility(View.VISIBLE);
        google_play_desc.getIcon().setImageResource(R.mipmap.play_logo_64);
        google_play_desc.getButtonCompat().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LinkUtils.open(getContext(), "https://billpay-app.example/app");
            }
        });


        // The layout is animated with fade_scale as it becomes visible.
        coordinatorLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_scale));
        coordinatorLayout.setVisibility(View.VISIBLE);


    }


    @Override
    public void onResume() {
        super.onResume();
        fragmentInteractionListenerInterface.changeActionBarTitle(getString(R.string.setting));
        fragmentInteractionListenerInterface.onFragmentInteraction(Shortcut.fragmentsTagName.FragmentSetting.toString(), -1L);
        // The password switch shows on only when the flag is set and a password is stored. After
        // PasswordActivity returns, the switch therefore matches what was actually saved.
        settingItem_Switch_SetPassword.setChecked(Pref.get(getActivity(), "HAS_PASSWORD", false) && Pref.get(getActivity(), "APP_PASSWORD", null) != null);
        // Fingerprint is offered only when all three checks pass: SDK version, permission and
        // hardware.
        settingItem_biometric.setVisibility(BiometricUtils.isSdkVersionSupported() && BiometricUtils.isPermissionGranted(getContext())
                && BiometricUtils.isHardwareSupported(getContext()) ? View.VISIBLE : View.GONE);
        google_play_desc.setVisibility(Pref.get(getContext(), "google_play_version", false) ? View.VISIBLE : View.GONE);

        // The root view must be focusable and focused, or it would not receive the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // A new listener is set on every resume and replaces the previous one.
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the release of the back key is handled. While the clipboard dialog is
                // showing, back dismisses it and returns false; otherwise the fragment's
                // onBackPressed decides.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (clipboardBillDialog == null || !clipboardBillDialog.isShowing())
                        return onBackPressed();
                    else
                        clipboardBillDialog.dismiss();
                }
                return false;
            }
        });


    }

    /**
     * Static so it can run without this fragment; context is used for the API client and the
     * toasts. The progress overlay is stopped on every exit path: the forced-online return,
     * success, error response and network failure.
     */
    public static void syncData(Context context,View layoutProgressBar, boolean toast) {
        BaseActivity.startProgress(layoutProgressBar);
        // When forceOnline returns true, the call is skipped and the progress is stopped at once.
        if (ApiAccess.forceOnline(context, 0, true)) {
            BaseActivity.stopProgress(layoutProgressBar);
            return;
        }
        RetrofitClient.getApiService(context).getUserSyncData().enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // Local data is cleared before parsing so the server data replaces it rather
                    // than merging with it. A failed response leaves local data untouched.
                    clearUserData();
                    GcmIntentService.parseSyncData(response.body());
                    BaseActivity.stopProgress(layoutProgressBar);
                    if (toast)
                        new MessageToast(context, "یکسان سازی اطلاعات با موفقیت انجام شد.").show(Toast.LENGTH_SHORT);


                } else {
                    // The message is read from the "msg" field of a JSON error body. A missing
                    // body, non-JSON text, or a missing or non-string field all throw and fall
                    // back to try_again.
                    String msg;
                    try {
                        msg = (String) (new JSONObject(response.errorBody().string())).get("msg");
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg = context.getString(R.string.try_again);
                    }
                    // When toast is false, errors stay silent, as they do in onFailure.
                    if (toast)
                        new MessageToast(context, msg).show(Toast.LENGTH_SHORT);
                    BaseActivity.stopProgress(layoutProgressBar);
                }


            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                if (toast) {
                    String msg = context.getString(R.string.try_again);
                    new MessageToast(context, msg).show(Toast.LENGTH_SHORT);
                }
                BaseActivity.stopProgress(layoutProgressBar);

            }
        });
    }

    /**
     * Empties the seven local tables of bills, pay bills, merged units, buildings, disabled SMS
     * bill codes and consumption. Callers must repopulate them, as syncData does right after.
     */
    public static void clearUserData() {
        Bill.clearAll();
        PayBill.clearAll();
        MergedUnit.clearAll();
        Building.clearAll();
        DisableSmsBillCode.clearAll();
        Consumption.clearAll();
        ConsumptionMergedUnit.clearAll();
    }

    /**
     * The context parameter is used only by CreatePayBill. Clipboard access, the dialog and the
     * toasts use the fragment's own context and activity.
     */
    public void getBillFromClipboard(Context context) {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // Clipboard text that is absent, or that parseGetNewBill cannot turn into a bill, gives
        // the same "clipboard is empty" toast.
        if (clipboard.getText() != null) {
            SmsData smsData = SmsReciever.parseGetNewBill(clipboard.getText().toString());
            if (smsData != null) {

                // Duplicate check by the pair of bill code and pay code; an existing pair gives
                // the "already exists" toast and no dialog.
                if (PayBill.get(smsData.getBillCode(), smsData.getPayCode()) == null) {

                    // Built in memory only; nothing is saved unless the user accepts or pays in
                    // the dialog.
                    PayBill payBill = new PayBill();
                    payBill.billCode = smsData.getBillCode();
                    payBill.payCode = smsData.getPayCode();
                    payBill.AddWay = PayBill.AddWays.clipBoard;
                    payBill.ExpiredTime = smsData.getDate();

                    // Cancelling re-runs onResume so the switches and back handling are restored.
                    clipboardBillDialog = new ClipboardBillDialog(getContext(), true, payBill, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            onResume();
                        }
                    }, new ClipboardBillDialog.OnAcceptListener() {
                        @Override
                        public void onAccept(DialogInterface dialog) {
                            // The anonymous CreatePayBill is not stored; when it completes, its
                            // callback refreshes the screen through onResume.
                            new CreatePayBill(context, payBill, null, null, layoutProgressBar,true) {
                                @Override
                                public void onCreatePayBillComplete(PayBill payBill) {
                                    FragmentSetting.this.onResume();
                                }
                            };

                        }
                    }, new ClipboardBillDialog.OnPayListener() {
                        @Override
                        public void onPay(DialogInterface dialog) {
                            // Payment uses the Shetab card type. The helper is kept in the
                            // inherited pardakhtUtil field.
                            pardakhtUtil = new PardakhtUtil(getActivity(), payBill, PayBill.billPaymentType.CardShetabi, layoutProgressBar) {
                                @Override
                                public void payComplete(final PayBill payBill, final boolean ok) {
                                    // The dialog closes whatever the outcome; only a successful
                                    // payment opens the bill view, with -1 as the adapter id.
                                    dialog.dismiss();
                                    if (ok) {
                                        Intent intent = new Intent(FragmentSetting.this.getContext(), PayBillViewActivity.class);
                                        intent.putExtra("EXTRA_PAYBILLID", payBill.id);
                                        intent.putExtra("EXTRA_ADAPTER_ID", -1);
                                        FragmentSetting.this.getActivity().startActivity(intent);
                                    }
                                }

                                @Override
                                public void payCancel() {

                                }
                            };

                        }
                    });
                    // A transparent window background and top gravity make the dialog sit at the
                    // top of the screen.
                    clipboardBillDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    clipboardBillDialog.getWindow().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    clipboardBillDialog.show();
                } else {
                    new MessageToast(getActivity(), getResources().getString(R.string.paybill_alreade_exist)).show(Toast.LENGTH_SHORT);
                }
            } else {
                new MessageToast(getActivity(), getResources().getString(R.string.clipboard_is_empty)).show(Toast.LENGTH_SHORT);
            }

        } else {
            new MessageToast(getActivity(), getResources().getString(R.string.clipboard_is_empty)).show(Toast.LENGTH_SHORT);
        }
    }

    /**
     * Only grantResults[0] is checked. For code 2 on O and later, three permissions were asked and
     * only the first, RECEIVE_SMS, decides the result. An empty array, as after a dismissed
     * prompt, counts as a denial. Requests made through ActivityCompat with the activity report to
     * the host activity, so this handler runs only for results the host forwards here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {


        switch (requestCode) {
            case PERMISSION_REQUEST_CODE_REMOVE_SMS:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Pref.set(getActivity(), "ALLOW_RECIVESMS", true);
                    settingItem_Switch_ReciveSms.setChecked(true);

                } else {
                    // On a denial, the switch is unchecked and Pref is not written.
                    settingItem_Switch_ReciveSms.setChecked(false);

                }
                break;
            case PERMISSION_REQUEST_CODE_CLIPBOARD:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getBillFromClipboard(getActivity());
                }
                break;
            case PERMISSION_REQUEST_CODE_INBOX:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    SmsUtil.readInboxBills(getActivity(), layoutProgressBar);
                }
                break;

            case PERMISSION_REQUEST_CODE_READ_SMS:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    SmsUtil.readNewSmsJob(getActivity(), true, layoutProgressBar);
                }
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only a cancelled password setup is handled; other results leave the Pref flags as they
        // are here.
        super.onActivityResult(requestCode, resultCode, data);
        // Password setup was cancelled: turn the password off again
        if (requestCode == 25000 && resultCode == Activity.RESULT_CANCELED) {
            Pref.set(getActivity(), "HAS_PASSWORD", false);
            Pref.set(getActivity(), "APP_PASSWORD", null);
            settingItem_Switch_SetPassword.setChecked(false);
            // onResume re-derives the password and biometric switch states from the cleared Pref
            // values.
            onResume();
        }
    }

    /**
     * Static so other screens can reuse it. The context must be an Activity, because it is cast
     * for the permission request. The request is made only if the user accepts the dialog.
     */
    public static void showDialogForPermission(final Context context, final String[] perms, final int requestCode) {
        MaterialDeleteDialog addPermissionDialog = new MaterialDeleteDialog(context, context.getResources().getString(R.string.permission_phone_state_title),
                context.getResources().getString(R.string.permission_phone_state_desc), true, new MaterialDeleteDialog.OnAcceptListener() {
            @Override
            public void onAccept(DialogInterface dialog) {
                ActivityCompat.requestPermissions((Activity) context, perms, requestCode);

            }
        });
        addPermissionDialog.show();

    }
}
