/*
 * Shows a bitmap for the user to confirm, then reports the choice through a cancel listener or an
 * accept listener after the dialog closes. The constructor stores the listeners and the bitmap and
 * puts the bitmap straight into the image view that ui_init looks up, so ui_init must have run by
 * then. setImageLimitation is a separate public step. When write-storage permission is granted it
 * returns a downsampled copy decoded from storage; otherwise it asks for that permission and
 * returns the input bitmap as is.
 */
package com.lannedor.billpay.view.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lannedor.billpay.R;
import com.lannedor.billpay.utils.ImageUtil;
import com.lannedor.billpay.view.material_components.Dialog.MaterialBaseDialog;

public class ConfirmImageDialog extends MaterialBaseDialog {
    protected ImageView imageView;
    DialogInterface.OnCancelListener cancelListener;
    OnAcceptListener acceptListener;
    protected Bitmap bitmap;
    /**
     * Kept so getRealPathFromURI can reach a content resolver.
     */
    Context context;

    public ConfirmImageDialog(Context context, boolean enableRtl, Bitmap bitmap, DialogInterface.OnCancelListener onCancelListener, OnAcceptListener acceptListener) {
        super(context, enableRtl, onCancelListener);
        this.cancelListener = onCancelListener;
        this.acceptListener = acceptListener;
        this.bitmap = bitmap;
        this.context = context;
        setImage(context, bitmap);
    }

    public interface OnAcceptListener {
        void onAccept(DialogInterface dialog);
    }

    @Override
    protected void ui_init() {
        super.ui_init();
        setTitle(getContext().getResources().getString(R.string.confirm_image));
        setContentView(R.layout.dialog_confirm_iamge);
        imageView = findViewById(R.id.id_card_image_view);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (cancelListener != null)
                    cancelListener.onCancel(ConfirmImageDialog.this);
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (acceptListener != null)
                    acceptListener.onAccept(ConfirmImageDialog.this);
            }
        });

    }

    private void setImage(Context context, Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Two decodes are used: a bounds-only pass to read width and height, then a full decode with
     * inSampleSize set. A landscape image (width greater than height) gets target sizes 512 by
     * 256; anything else, square included, gets 256 by 512.
     */
    public Bitmap setImageLimitation(Context context, Bitmap bitmap) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED) {
            String path = getRealPathFromURI(ImageUtil.getImageUri(context, bitmap));
            // Bounds-only decode to read the image size
            BitmapFactory.decodeFile(path, options);
            int imgHeight = options.outHeight;
            int imgWidth = options.outWidth;
            String imgType = options.outMimeType;
            if (imgWidth > imgHeight)
                options.inSampleSize = ImageUtil.calculateSize(options, 512, 256);
            else
                options.inSampleSize = ImageUtil.calculateSize(options, 256, 512);

            options.inJustDecodeBounds = false;
            // The Uri is obtained from ImageUtil again for this decode rather than reusing the
            // path read above.
            return BitmapFactory.decodeFile(getRealPathFromURI(ImageUtil.getImageUri(context, bitmap)), options);
        }
        // Request code 400 identifies this request in the Activity's permission result callback.
        // The cast requires context to be an Activity, and the caller gets the unscaled bitmap
        // back.
        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 400);
        return bitmap;
    }


    /**
     * Reads the MediaStore DATA column, which holds the file path, from the first row returned for
     * the Uri. The cursor is closed before returning.
     */
    public String getRealPathFromURI(Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        String path = cursor.getString(idx);
        cursor.close();
        return path;
    }


    @Override
    public void setObject() {

    }
}
