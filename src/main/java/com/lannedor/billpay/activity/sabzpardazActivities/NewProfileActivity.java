/*
 * Shows a form for the user's name, last name, email, gender and an optional profile photo, then
 * creates or edits the profile on the server and saves it locally. onResume loads the first stored
 * UserProfile into thisProfile and fills the form, and nextAction later calls editProfile when
 * thisProfile exists or addNewProfile when it doesn't. For the photo, a bottom sheet offers camera
 * or gallery; after a permission check the result comes back through onActivityResult to a confirm
 * dialog, and accepting uploads the bitmap and stores the returned id in uploadedImageId.
 * nextAction reads selectedGender and uploadedImageId at the moment of the tap.
 */
package com.lannedor.billpay.activity.sabzpardazActivities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.lannedor.billpay.R;
import com.lannedor.billpay.db.UserProfile;
import com.lannedor.billpay.dialog.ConfirmImageDialog;
import com.lannedor.billpay.material_components.MaterialSelectField;
import com.lannedor.billpay.material_components.MaterialTextField;
import com.lannedor.billpay.remote_api.ApiAccess;
import com.lannedor.billpay.remote_api.ApiProfile;
import com.lannedor.billpay.remote_api.BuildingApi.ResponseBody;
import com.lannedor.billpay.remote_api.BuildingApi.UploadAPI;
import com.lannedor.billpay.remote_api.BuildingApi.UploadServiceGenerator;
import com.lannedor.billpay.utils.ImageUtil;
import com.lannedor.billpay.utils.animation.MessageToast;
import com.lannedor.billpay.widget.WizzardButtonView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewProfileActivity extends BaseActivity {
    protected WizzardButtonView btn_continue;
    protected MaterialTextField nameMaterial;
    protected MaterialTextField lastNameMaterial;
    protected MaterialTextField emailMaterial;
    RadioButton maleRadiobutton;
    RadioButton femaleRadioButton;
    View bg;
    LinearLayout layoutBottomSheet;
    BottomSheetBehavior sheetBehavior;
    View upload_image_layout;
    CircleImageView idCardImageView;
    ProgressBar uploadProgressBar;
    View cameraView;
    View galleryView;
    View select_upload;
    /**
     * Null until a radio button's listener fires. The setChecked calls in onResume also fire the
     * listeners whenever they change the checked state, so a loaded gender lands here too.
     */
    UserProfile.Gender selectedGender;
    UserProfile thisProfile;
    static final String TAG = "NewProfileActivity.class";
    /**
     * Index 0 is checked before opening the camera and index 1 before opening the gallery.
     */
    String[] perms = {"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    int permsRequestCode = 15555;
    /**
     * Stays 0 until an upload succeeds. nextAction sends whatever value is held when continue is
     * tapped, so a profile saved before the upload responds carries 0 or an earlier id.
     */
    Long uploadedImageId = 0L;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isMain = false;
        handleBackKey = false;
    }

    @Override
    public void onStart() {
        // Assigned before super.onStart(), so the value is already set while the superclass method
        // runs.
        activityTAG = "NewProfileActivity";
        super.onStart();
    }

    @Override
    protected void ui_init() {
        super.ui_init();
        setContentView(R.layout.activity_new_profile);
        setSelectedSlidingBarItem(null);
        // Hides the menu icon and shows the edit-profile title. The null check skips this when the
        // inherited action bar isn't set.
        if (actionBar != null) {
            actionBar.getMenuIcon().setVisibility(View.GONE);
            actionBar.getTitleView().setVisibility(View.VISIBLE);
            actionBar.getTitleView().setText(getResources().getString(R.string.user_profile_edit));
        }
        // Locking the drawer closed stops it from being opened by a swipe on this screen.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        nameMaterial = findViewById(R.id.name);
        lastNameMaterial = findViewById(R.id.last_name);
        emailMaterial = findViewById(R.id.email);
        maleRadiobutton = findViewById(R.id.radioButton_gender_male);
        femaleRadioButton = findViewById(R.id.radioButton_gender_female);

        btn_continue = (WizzardButtonView) findViewWithId(R.id.btn_continue);

        btn_continue.setValid();
        // Makes the keyboard's action key move focus to the next field instead of finishing input.
        nameMaterial.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        lastNameMaterial.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        emailMaterial.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);

        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextAction();
            }
        });

        // The two listeners agree whenever one button is checked and the other unchecked. For
        // example, switching from female to male makes the female listener get false (male) and
        // the male listener get true (male).
        maleRadiobutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                selectedGender = isChecked ? UserProfile.Gender.male : UserProfile.Gender.female;
            }
        });
        femaleRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                selectedGender = isChecked ? UserProfile.Gender.female : UserProfile.Gender.male;
            }
        });


        bg = findViewById(R.id.bg);
        layoutBottomSheet = findViewById(R.id.bottom_sheet);
        sheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);
        // The sheet starts hidden and is opened only by tapping the upload area.
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        idCardImageView = (CircleImageView) findViewById(R.id.id_card_image_view);
        uploadProgressBar = findViewById(R.id.upload_ProgressBar);
        // Starts at 1, and setUploadProgress(80) after a successful upload is the only other value
        // set in this class.
        uploadProgressBar.setProgress(1);
        select_upload = findViewById(R.id.select_upload);
        upload_image_layout = findViewById(R.id.upload_image_layout);
        cameraView = findViewById(R.id.camera_view);
        galleryView = findViewById(R.id.gallery_view);
        upload_image_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet toggles 100 ms after the tap, posted on a Handler bound to the main
                // thread's looper, where onClick runs.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MaterialSelectField.toggleBottomSheetHalf(sheetBehavior);
                    }
                }, 100);

                // These listeners are attached again on every tap of the upload area, so they only
                // exist after the first tap. Each one hides the sheet before starting its flow.
                cameraView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                        takePhotoFromCamera();
                    }
                });
                galleryView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                        pickPhotoFromGalley();
                    }
                });
            }
        });

        // Keeps the dim background in step with the sheet: it is shown during any slide and hidden
        // once the sheet reaches the hidden state.
        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN)
                    bg.setVisibility(View.GONE);
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                bg.setVisibility(View.VISIBLE);
            }
        });

        // Tapping the dimmed area outside the sheet closes it.
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
    }

    /**
     * Builds the profile from the three text fields plus selectedGender and uploadedImageId, with
     * email subscription always true. An existing profile is overwritten in place and its image
     * URL cleared, because editProfile fills it from the server's reply; otherwise a new profile
     * goes to addNewProfile.
     */
    private void nextAction() {
        if (thisProfile != null) {
            thisProfile.setName(nameMaterial.getTextInputEditText().getText().toString());
            thisProfile.setLastName(lastNameMaterial.getTextInputEditText().getText().toString());
            thisProfile.setEmail(emailMaterial.getTextInputEditText().getText().toString());
            thisProfile.setGender(selectedGender);
            thisProfile.setEmailSubscribe(true);
            thisProfile.setImageUrl("");
            thisProfile.setImageId(uploadedImageId);
            editProfile(thisProfile);
        } else {
            final UserProfile profile = new UserProfile();
            profile.setName(nameMaterial.getTextInputEditText().getText().toString());
            profile.setLastName(lastNameMaterial.getTextInputEditText().getText().toString());
            profile.setEmail(emailMaterial.getTextInputEditText().getText().toString());
            profile.setGender(selectedGender);
            profile.setEmailSubscribe(true);
            profile.setImageId(uploadedImageId);
            addNewProfile(profile);
        }

    }

    /**
     * When ApiAccess.forceOnline returns true, no request is sent and only the progress stops. On
     * success, the raw byte result is decoded as UTF-8 JSON, and data.user_profile_id and
     * data.image_url are copied into the profile before create() saves it and the screen closes. A
     * JSON or encoding error is only printed and the screen stays open. A failed result shows the
     * server's message, and any exception while setting up shows the try-again toast.
     */
    private void addNewProfile(final UserProfile userProfile) {
        try {
            if (ApiAccess.forceOnline(this, 0, true)) {
                stopProgress(layoutProgressBar);
                return;
            }
            ApiProfile apiProfile = new ApiProfile(this);
            apiProfile.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int ResultCode, String ResultMessage, Object Result) {
                    stopProgress(layoutProgressBar);
                    if (ResultCode == ApiAccess.ResultCode_Success) {
                        try {
                            JSONObject responseObject = new JSONObject(new String((byte[]) Result, "UTF-8"));
                            JSONObject dataObject = (JSONObject) responseObject.get("data");
                            userProfile.setId(dataObject.getLong("user_profile_id"));
                            userProfile.setImageUrl(dataObject.getString("image_url"));
                            userProfile.create();
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        MessageToast message = new MessageToast(NewProfileActivity.this, ResultMessage);
                        message.show(0);
                    }
                }
            });
            apiProfile.addUserProfile(userProfile);
        } catch (Exception ex) {
            stopProgress(layoutProgressBar);
            MessageToast message = new MessageToast(this, this.getString(R.string.try_again));
            message.show(0);
        }
    }

    /**
     * Same flow as addNewProfile, except the reply only supplies data.image_url (the id is already
     * known) and the local row is saved with update() rather than create().
     */
    private void editProfile(final UserProfile userProfile) {
        try {
            if (ApiAccess.forceOnline(this, 0, true)) {
                stopProgress(layoutProgressBar);
                return;
            }
            ApiProfile apiProfile = new ApiProfile(this);
            apiProfile.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int ResultCode, String ResultMessage, Object Result) {
                    stopProgress(layoutProgressBar);
                    if (ResultCode == ApiAccess.ResultCode_Success) {
                        try {
                            JSONObject responseObject = new JSONObject(new String((byte[]) Result, "UTF-8"));
                            JSONObject dataObject = (JSONObject) responseObject.get("data");
                            userProfile.setImageUrl(dataObject.getString("image_url"));
                            userProfile.update();
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        MessageToast message = new MessageToast(NewProfileActivity.this, ResultMessage);
                        message.show(0);
                    }
                }
            });
            apiProfile.editUserProfile(userProfile);
        } catch (Exception ex) {
            stopProgress(layoutProgressBar);
            MessageToast message = new MessageToast(this, this.getString(R.string.try_again));
            message.show(0);
        }
    }

    /**
     * Only the first stored profile is used. When the store is empty, thisProfile keeps its
     * previous value, which is null on a fresh activity, so nextAction will create a new profile.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (UserProfile.all().size() > 0)
            thisProfile = (UserProfile) UserProfile.all().get(0);

        if (thisProfile != null) {
            nameMaterial.getTextInputEditText().setText(thisProfile.getName());
            lastNameMaterial.getTextInputEditText().setText(thisProfile.getLastName());
            emailMaterial.getTextInputEditText().setText(thisProfile.getEmail());
            // Any gender other than male checks the female button, and a null gender leaves both
            // buttons as they are.
            if (thisProfile.getGender() != null) {
                maleRadiobutton.setChecked(thisProfile.getGender().equals(UserProfile.Gender.male));
                femaleRadioButton.setChecked(!thisProfile.getGender().equals(UserProfile.Gender.male));
            }
        }


    }

    /**
     * 2000 and 1000 match the gallery and camera startActivityForResult calls. Cancelled or failed
     * results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2000)
                onSelectFromGalleryResult(data);
            else if (requestCode == 1000) {
                onCaptureImageResult(data);
            }
        }
    }

    /**
     * 200 and 300 are the codes requested by takePhotoFromCamera and pickPhotoFromGalley. When the
     * first permission is granted, the same intent those methods would have started is launched
     * here; a denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 200:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(intent, 1000);
                }
                break;
            case 300:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, "Select File"), 2000);
                }
                break;
        }

    }

    /**
     * Needs perms[0]. If it is granted, the capture intent starts at once with code 1000;
     * otherwise the permission request with code 200 continues in onRequestPermissionsResult.
     */
    private void takePhotoFromCamera() {
        if (ContextCompat.checkSelfPermission(getApplicationContext(), perms[0]) == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(intent, 1000);
        } else {
            ActivityCompat.requestPermissions(NewProfileActivity.this, new String[]{perms[0]}, 200);
        }
    }

    private void pickPhotoFromGalley() {
        if (ContextCompat.checkSelfPermission(getApplicationContext(), perms[1]) == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select File"), 2000);
        } else {
            ActivityCompat.requestPermissions(NewProfileActivity.this, new String[]{perms[1]}, 300);

        }
    }


    /**
     * Cancelling does nothing, so the upload area stays visible. Accepting hides the upload area,
     * shows the bitmap, turns it into a content Uri with ImageUtil, and uploads only when that Uri
     * is non-null, to HTTPS plus the server URL resource plus "upload_and_add_image_log".
     */
    protected void showConfirmImageDialog(final Bitmap bitmap) {
        new ConfirmImageDialog(this, false, bitmap, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialogInterface) {
            }
        }, new ConfirmImageDialog.OnAcceptListener() {

            @Override
            public void onAccept(DialogInterface dialogInterface) {
                upload_image_layout.setVisibility(View.GONE);
                idCardImageView.setImageBitmap(bitmap);
                Uri fileUri = ImageUtil.getImageUri(NewProfileActivity.this, bitmap);
                if (fileUri != null) {
                    uploadFile(NewProfileActivity.this, ApiAccess.HTTPS + NewProfileActivity.this.getString(R.string.api_url_server) + "upload_and_add_image_log", ImageUtil.getImageUri(NewProfileActivity.this, bitmap));
                }
            }
        }).show();
    }

    /**
     * Resolves the Uri to a file path and sends that file as a multipart part named "image" with
     * its file name, along with the fixed string "profile". The call is enqueued asynchronously.
     * On success it shows the server's msg, stores user_image_id and sets progress to 80. An HTTP
     * error or network failure shows the upload area again, makes it clickable and leaves
     * uploadedImageId unchanged.
     */
    private void uploadFile(final Context context, String uploadUrl, Uri fileUri) {
        final File file = new File(ImageUtil.getRealPathFromURI(NewProfileActivity.this, fileUri));

        UploadAPI uploadAPI = new UploadServiceGenerator(this).createService(UploadAPI.class);

        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("image", file.getName(), requestFile);


        Call<ResponseBody> call = uploadAPI.upload(uploadUrl, "profile", body);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    MessageToast message = new MessageToast(NewProfileActivity.this, "" + response.body().msg);
                    message.show(0);
                    ResponseBody.DataObj dataObj = response.body().data;
                    uploadedImageId = dataObj.getUser_image_id();
                    setUploadProgress(80);
                } else {
                    upload_image_layout.setVisibility(View.VISIBLE);
                    disableProgress();
                    MessageToast message = new MessageToast(context, context.getString(R.string.try_again));
                    message.show(0);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                upload_image_layout.setVisibility(View.VISIBLE);
                disableProgress();
                MessageToast message = new MessageToast(context, context.getString(R.string.try_again));
                message.show(0);
            }
        });
    }

    void setUploadProgress(int progress) {
        uploadProgressBar.setProgress(progress);
    }


    /**
     * A null result intent is ignored. The full bitmap is decoded from the returned Uri, and a
     * read error shows the try-again toast instead of the dialog.
     */
    @SuppressWarnings("deprecation")
    private void onSelectFromGalleryResult(Intent data) {
        if (data != null) {
            Bitmap bm = null;
            try {
                bm = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                if (bm != null)
                    showConfirmImageDialog(bm);
            } catch (IOException e) {
                e.printStackTrace();
                MessageToast message = new MessageToast(this, this.getString(R.string.try_again));
                message.show(0);
            }
        }
    }

    /**
     * A capture intent without an output Uri returns a small bitmap in the "data" extra. It is
     * written as a JPEG at quality 100 to a file in external storage named after the current time
     * in milliseconds. Write errors are only printed and the dialog still opens. A null bitmap
     * still creates an empty file, but no dialog is shown.
     */
    private void onCaptureImageResult(Intent data) {
        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (bitmap != null)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        File destination = new File(Environment.getExternalStorageDirectory(),
                System.currentTimeMillis() + ".jpg");
        FileOutputStream fo;
        try {
            destination.createNewFile();
            fo = new FileOutputStream(destination);
            fo.write(bytes.toByteArray());
            fo.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (bitmap != null)
            showConfirmImageDialog(bitmap);
    }

    private void enableProgress() {
        upload_image_layout.setClickable(false);
    }

    /**
     * Re-enables taps on the upload area after a failed upload.
     */
    private void disableProgress() {
        upload_image_layout.setClickable(true);
    }

    /**
     * A back press first closes an open bottom sheet, and only a press while the sheet is hidden
     * leaves the screen.
     */
    @Override
    public void onBackPressed() {

        if (sheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN)
            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        else
            super.onBackPressed();
    }
}
