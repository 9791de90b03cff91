/*
 * Lets the user create or edit a single profile (name, last name, email, gender and an optional
 * photo), sends it to the server and then saves it locally. onResume loads the first stored
 * UserProfile, if any, into thisProfile and the form. nextAction validates the form, then sends an
 * edit request when thisProfile is set or an add request otherwise; each successful response saves
 * the profile locally and closes the screen. The photo path runs from a bottom sheet through the
 * camera or gallery (asking for a runtime permission when needed) to onActivityResult, a confirm
 * dialog and a multipart upload. The upload's returned image id is kept in uploadedImageId and
 * sent with the next save.
 */
package com.lannedor.billpay.view.activity.sabzpardazActivities;

import android.Manifest;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.UserProfile;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.data.retrofit.UploadAPI;
import com.lannedor.billpay.data.retrofit.UploadServiceGenerator;
import com.lannedor.billpay.models.ResponseBody;
import com.lannedor.billpay.utils.ImageUtil;
import com.lannedor.billpay.utils.gson.CustomGson;
import com.lannedor.billpay.view.custom.MessageToast;
import com.lannedor.billpay.view.dialog.ConfirmImageDialog;
import com.lannedor.billpay.view.material_components.MaterialSelectField;
import com.lannedor.billpay.view.material_components.MaterialTextField;
import com.lannedor.billpay.view.widget.WizzardButtonView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewProfileActivity extends BaseActivity {
    protected MaterialTextField nameMaterial;
    protected MaterialTextField lastNameMaterial;
    protected MaterialTextField emailMaterial;
    RadioButton maleRadiobutton, femaleRadioButton;
    protected WizzardButtonView btn_continue;
    /**
     * Set only by the radio button listeners. It stays null until a gender is picked, or until
     * onResume checks a radio button from the stored profile.
     */
    UserProfile.Gender selectedGender;
    /**
     * Stored profile found in onResume; when it is null, saving creates a new profile instead of
     * editing.
     */
    UserProfile thisProfile;
    LinearLayout layoutBottomSheet;
    BottomSheetBehavior sheetBehavior;
    View bg;


    CircleImageView idCardImageView;
    ProgressBar uploadProgressBar;
    View select_upload, upload_image_layout, cameraView, galleryView;


    /**
     * Server id of the last uploaded photo. It is 0 until an upload succeeds, and both save paths
     * send whatever value it holds.
     */
    Long uploadedImageId = 0L;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.isMain = false;
        this.handleBackKey = false;
    }

    @Override
    public void onStart() {
        activityTAG = "NewProfileActivity";
        super.onStart();
    }

    protected void ui_init() {
        super.ui_init();
        setContentView(R.layout.activity_new_profile);
        setSelectedSlidingBarItem(null);
        if (actionBar != null) {
            actionBar.getMenuIcon().setVisibility(View.GONE);
            actionBar.getTitleView().setVisibility(View.VISIBLE);
            actionBar.getTitleView().setText(getResources().getString(R.string.user_profile_edit));
        }
        // Locks the navigation drawer closed, so it cannot be swiped open on this screen.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        nameMaterial = (MaterialTextField) findViewById(R.id.name);
        lastNameMaterial = (MaterialTextField) findViewById(R.id.last_name);
        emailMaterial = (MaterialTextField) findViewById(R.id.email);
        maleRadiobutton = (RadioButton) findViewById(R.id.radioButton_gender_male);
        femaleRadioButton = (RadioButton) findViewById(R.id.radioButton_gender_female);
        btn_continue = (WizzardButtonView) findViewWithId(R.id.btn_continue);
        // The button is valid from the start; the name check happens on click, in validateForm.
        btn_continue.setValid();
        nameMaterial.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        lastNameMaterial.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        emailMaterial.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // validateForm enforces only this field; the other two can be left empty.
        nameMaterial.setRequired(true);
        lastNameMaterial.setRequired(false);
        emailMaterial.setRequired(false);
        NewProfileActivity activity = this;
        this.btn_continue.setOnClickListener(view -> activity.nextAction());
        // Each radio button sets selectedGender from its own checked state. Checking male gives
        // male and unchecking it gives female, and the female button mirrors this, so whichever
        // change fires last decides the value.
        maleRadiobutton.setOnCheckedChangeListener((buttonView, isChecked) -> activity.selectedGender = isChecked ? UserProfile.Gender.male : UserProfile.Gender.female);
        femaleRadioButton.setOnCheckedChangeListener((buttonView, isChecked) -> activity.selectedGender = isChecked ? UserProfile.Gender.female : UserProfile.Gender.male);

        bg = findViewById(R.id.bg);
        layoutBottomSheet = findViewById(R.id.bottom_sheet);
        sheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);
        // The sheet starts hidden and is shown only from a click on the upload area.
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        idCardImageView = findViewById(R.id.id_card_image_view);
        uploadProgressBar = findViewById(R.id.upload_ProgressBar);
        select_upload = findViewById(R.id.select_upload);
        upload_image_layout = findViewById(R.id.upload_image_layout);
        cameraView = findViewById(R.id.camera_view);
        galleryView = findViewById(R.id.gallery_view);
        // Opens the camera/gallery sheet half way after 100 ms through the Handler. Each click
        // registers the camera and gallery listeners again, replacing the previous ones; both hide
        // the sheet before starting their flow.
        upload_image_layout.setOnClickListener(view -> {
            new Handler().postDelayed(() -> MaterialSelectField.toggleBottomSheetHalf(activity.sheetBehavior), 100);
            cameraView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                    takePhotoFromCamera();
                }
            });
            galleryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                    pickPhotoFromGalley();
                }
            });
        });

        // Keeps the dimming background view bg in step with the sheet: any slide shows it, and
        // reaching the hidden state removes it.
        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int state) {
                if (state == BottomSheetBehavior.STATE_HIDDEN) {
                    bg.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSlide(@NonNull View view, float dY) {
                bg.setVisibility(View.VISIBLE);
            }
        });

        // Tapping the dimmed background hides the sheet, which then hides bg through the callback
        // above.
        bg.setOnClickListener(view -> {
            activity.sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        });
    }

    /**
     * The edit path reuses the stored thisProfile object, clears its image URL and sets its image
     * id to uploadedImageId, so saving without a new upload sends 0. The add path builds a fresh
     * UserProfile without an id, which the server response supplies. Both paths always send email
     * subscription as true, which goes out as "1".
     */
    private void nextAction() {
        if (!validateForm()) {
            return;
        }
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
            UserProfile userProfile = new UserProfile();
            userProfile.setName(nameMaterial.getTextInputEditText().getText().toString());
            userProfile.setLastName(lastNameMaterial.getTextInputEditText().getText().toString());
            userProfile.setEmail(emailMaterial.getTextInputEditText().getText().toString());
            userProfile.setGender(selectedGender);
            userProfile.setEmailSubscribe(true);
            userProfile.setImageId(uploadedImageId);
            addNewProfile(userProfile);
        }
    }

    /**
     * Returns false and marks the name field with the required-field error when its text is empty.
     * Any non-empty text, including text of only spaces, passes and clears the error.
     */
    private boolean validateForm() {
        if (nameMaterial.getTextInputEditText().getText().toString().isEmpty()) {
            nameMaterial.setError(getString(R.string.this_field_is_required));
            return false;
        } else {
            nameMaterial.setValid();
        }
        return true;
    }

    private void addNewProfile(UserProfile profile) {
        // When forceOnline returns true, no request is sent and the progress view is stopped.
        if (ApiAccess.forceOnline(this, 0, true)) {
            stopProgress(layoutProgressBar);
            return;
        } else {
            RetrofitClient.getApiService(getContext())
                    .addUserProfile(profile.getName(), profile.getLastName(), profile.getGender(), profile.getEmail(), profile.isEmailSubscribe() ? "1" : "0", profile.getImageId())
                    .enqueue(new Callback<Object>() {
                        @Override
                        public void onResponse(Call<Object> call, Response<Object> response) {
                            // A successful response with a body is serialized again with Gson so
                            // it can be read as JSON. Its "data" object must hold
                            // "user_profile_id" and "image_url"; only after both are read is the
                            // profile saved with create() and the activity finished. A
                            // JSONException is only logged, and the screen stays open.
                            if (response.isSuccessful() && response.body() != null) {
                                stopProgress(layoutProgressBar);
                                try {
                                    JSONObject jsonObject = (JSONObject) new JSONObject(CustomGson.getGson().toJson(response.body())).get("data");
                                    profile.setId(jsonObject.getLong("user_profile_id"));
                                    profile.setImageUrl(jsonObject.getString("image_url"));
                                    profile.create();
                                    finish();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // A non-successful response shows the "msg" field of its error
                                // body, so a body {"msg":"..."} shows that text. A missing body,
                                // non-JSON text or a missing field falls back to the try-again
                                // message.
                                String err = "";
                                try {
                                    JSONObject jsonObject = new JSONObject(response.errorBody().string());
                                    err = (String) jsonObject.get("msg");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    err = getString(R.string.try_again);
                                }
                                MessageToast toast = new MessageToast(NewProfileActivity.this, err);
                                toast.show(Toast.LENGTH_SHORT);
                            }
                        }

                        // Network or conversion failures end the progress and show the try-again
                        // message.
                        @Override
                        public void onFailure(Call<Object> call, Throwable t) {
                            stopProgress(layoutProgressBar);
                            MessageToast toast = new MessageToast(NewProfileActivity.this, getString(R.string.try_again));
                            toast.show(Toast.LENGTH_SHORT);
                        }
                    });
        }
    }

    /**
     * Same flow as addNewProfile, but it also sends the profile id, and the response supplies only
     * a new image URL.
     */
    private void editProfile(UserProfile profile) {
        if (ApiAccess.forceOnline(this, 0, true)) {
            stopProgress(layoutProgressBar);
            return;
        } else {
            RetrofitClient.getApiService(getContext())
                    .editUserProfile(profile.getName(), profile.getLastName(), profile.getGender(), profile.getEmail(), profile.isEmailSubscribe() ? "1" : "0", profile.getImageId(), profile.getId())
                    .enqueue(new Callback<Object>() {
                        @Override
                        public void onResponse(Call<Object> call, Response<Object> response) {
                            // Progress is stopped before the response is inspected, so it ends on
                            // both success and error.
                            stopProgress(layoutProgressBar);
                            if (response.isSuccessful() && response.body() != null) {
                                try {
                                    JSONObject jsonObject = (JSONObject) new JSONObject(CustomGson.getGson().toJson(response.body())).get("data");
                                    profile.setImageUrl(jsonObject.getString("image_url"));

                                    profile.update();

                                    // RESULT_OK tells a caller that started this screen for a
                                    // result that the profile changed.
                                    Intent returnIntent = new Intent();
                                    setResult(Activity.RESULT_OK, returnIntent);
                                    finish();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                String err = "";
                                try {
                                    JSONObject jsonObject = new JSONObject(response.errorBody().string());
                                    err = (String) jsonObject.get("msg");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    err = getString(R.string.try_again);
                                }
                                MessageToast toast = new MessageToast(NewProfileActivity.this, err);
                                toast.show(Toast.LENGTH_SHORT);
                            }
                        }

                        @Override
                        public void onFailure(Call<Object> call, Throwable t) {
                            stopProgress(layoutProgressBar);
                            MessageToast toast = new MessageToast(NewProfileActivity.this, getString(R.string.try_again));
                            toast.show(Toast.LENGTH_SHORT);
                        }
                    });
        }
    }

    /**
     * Runs on every resume, including after returning from the camera, the gallery or a permission
     * dialog, so the form is refilled from the stored profile each time. Only the first entry of
     * UserProfile.all() is used. Setting the radio buttons fires their listeners, which updates
     * selectedGender.
     */
    public void onResume() {
        super.onResume();
        if (UserProfile.all().size() > 0) {
            thisProfile = (UserProfile) UserProfile.all().get(0);
        }
        if (thisProfile != null) {
            nameMaterial.getTextInputEditText().setText(thisProfile.getName());
            lastNameMaterial.getTextInputEditText().setText(thisProfile.getLastName());
            emailMaterial.getTextInputEditText().setText(thisProfile.getEmail());
            // A null stored gender leaves both buttons as they are; any value other than male
            // checks female.
            if (thisProfile.getGender() != null) {
                maleRadiobutton.setChecked(thisProfile.getGender().equals(UserProfile.Gender.male));
                femaleRadioButton.setChecked(!thisProfile.getGender().equals(UserProfile.Gender.male));
            }
        }
    }

    /**
     * Only RESULT_OK results are handled. Request code 2000 is the gallery pick and 1000 is the
     * camera capture, matching the codes used when they are launched; a cancelled pick does
     * nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2000) {
                this.onSelectFromGalleryResult(data);
            } else if (requestCode == 1000) {
                this.onCaptureImageResult(data);
            }
        }

    }

    /**
     * Request code 200 is the camera permission and 300 is the storage read permission. A granted
     * permission starts the same intent the first attempt would have started. A denial, or an
     * empty grant array from an interrupted request, does nothing.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 200:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(takePictureIntent, 1000);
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
            default:
                break;
        }
    }

    /**
     * Starts the capture intent at once when the CAMERA permission is held; otherwise it asks for
     * the permission and continues in onRequestPermissionsResult.
     */
    final void takePhotoFromCamera() {
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(takePictureIntent, 1000);
        } else
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 200);
    }

    /**
     * With READ_EXTERNAL_STORAGE granted, opens a chooser for any image type; otherwise it
     * requests the permission with code 300.
     */
    final void pickPhotoFromGalley() {
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select File"), 2000);
        } else
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 300);
    }

    /**
     * Shows the picked or captured bitmap for confirmation. Cancelling does nothing and leaves the
     * upload area as it was. Accepting hides the upload area, shows the bitmap in the circular
     * image view, turns the bitmap into a Uri through ImageUtil, and uploads it to the base URL
     * plus the upload endpoint path.
     */
    protected void showConfirmImageDialog(Bitmap bitmap) {

        new ConfirmImageDialog(this, false, bitmap,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {


                    }
                }, new ConfirmImageDialog.OnAcceptListener() {
            @Override
            public void onAccept(DialogInterface dialog) {
                NewProfileActivity.this.upload_image_layout.setVisibility(View.GONE);
                idCardImageView.setImageBitmap(bitmap);
                uploadFile(NewProfileActivity.this, getString(R.string.base_url) + "api/v1/upload_and_add_image_log", ImageUtil.getImageUri(NewProfileActivity.this, bitmap));
            }
        }).show();

    }

    /**
     * Shows the progress bar, resolves the Uri to a file path, compresses the file with ImageUtil,
     * and sends it as a multipart part named "image" together with the "profile" value. On success
     * the server message is shown and the returned image id is stored in uploadedImageId. The
     * photo reaches the profile only when the continue button is pressed.
     */
    private void uploadFile(final Context context, String url, Uri fileUri) {
        uploadProgressBar.setVisibility(View.VISIBLE);
        File actualImage = new File(ImageUtil.getRealPathFromURI(NewProfileActivity.this, fileUri));
        File imageFile = ImageUtil.compressImageFile(NewProfileActivity.this, actualImage);

        UploadAPI iUploadFileApi = new UploadServiceGenerator(this).createService(UploadAPI.class);
        RequestBody mFile = RequestBody.create(MediaType.parse("multipart/form-data"), imageFile);

        MultipartBody.Part fileToUpload = MultipartBody.Part.createFormData("image", imageFile.getName(), mFile);
        Call<ResponseBody> call = iUploadFileApi.upload(url, "profile", fileToUpload);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                uploadProgressBar.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    String msg = "" + response.body().msg;
                    MessageToast toast = new MessageToast(NewProfileActivity.this, msg);
                    toast.show(Toast.LENGTH_SHORT);
                    ResponseBody.DataObj dataObj = response.body().data;
                    uploadedImageId = dataObj.getUser_image_id();
                } else {
                    upload_image_layout.setVisibility(View.VISIBLE);
                    disableProgress();
                    MessageToast toast = new MessageToast(context, context.getString(R.string.try_again));
                    toast.show(Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                uploadProgressBar.setVisibility(View.GONE);
                upload_image_layout.setVisibility(View.VISIBLE);
                disableProgress();
                MessageToast toast = new MessageToast(context, context.getString(R.string.try_again));
                toast.show(Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Decodes the full image behind the returned content Uri. A null bitmap shows nothing, and a
     * read error shows the try-again message.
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
                MessageToast toast = new MessageToast(NewProfileActivity.this, getString(R.string.try_again));
                toast.show(Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * The capture intent is launched without an output Uri, so the camera returns only a small
     * thumbnail in the "data" extra. The thumbnail is written as a JPEG at quality 100 to a file
     * in external storage named after the current time in milliseconds, and write errors are only
     * logged. The confirm dialog uses the in-memory thumbnail, not that file.
     */
    private void onCaptureImageResult(Intent data) {
        Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (thumbnail != null)
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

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

        if (thumbnail != null)
            showConfirmImageDialog(thumbnail);
    }

    /**
     * Makes the upload area clickable again after a failed upload.
     */
    private void disableProgress() {
        upload_image_layout.setClickable(true);
    }


    /**
     * Back first closes an open or half-open sheet, and leaves the screen only when the sheet is
     * already hidden.
     */
    public void onBackPressed() {
        if (sheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            super.onBackPressed();
        }
    }
}
