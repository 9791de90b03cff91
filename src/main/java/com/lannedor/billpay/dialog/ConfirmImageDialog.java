/*
 * Shows a bitmap for the user to confirm, with OK and cancel buttons that close the dialog and
 * then notify the matching listener. The constructor calls setImage, which needs imageView, and
 * imageView is assigned only in ui_init, so ui_init must have run by the time super(...) returns.
 * setImageLimitation makes a subsampled copy of an image: it turns the image into a Uri through
 * ImageUtil, resolves a file path with getRealPathFromURI, and decodes that file twice, first for
 * its size and then for its pixels.
 */
package com.lannedor.billpay.dialog;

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
import com.lannedor.billpay.material_components.Dialog.MaterialBaseDialog;
import com.lannedor.billpay.utils.ImageUtil;

public class ConfirmImageDialog extends MaterialBaseDialog {

	DialogInterface.OnCancelListener cancelListener;
	OnAcceptListener				acceptListener;
	Context 						context;

	protected ImageView 			imageView;
	protected Bitmap				bitmap;

	@Override
	public void setObject() {

	}

	public ConfirmImageDialog(Context context, boolean cancelable, Bitmap image, DialogInterface.OnCancelListener cancelListener,
							  OnAcceptListener acceptListener) {
		super(context, cancelable, cancelListener);
		this.cancelListener = cancelListener;
		this.acceptListener = acceptListener;
		this.bitmap = image;
		this.context = context;
		setImage(context, image);
	}

	@Override
	protected void ui_init() {
		super.ui_init();
		setTitle(getContext().getResources().getString(R.string.confirm_image));
		setContentView(R.layout.dialog_confirm_iamge);
		imageView = findViewById(R.id.id_card_image_view);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
				// Because dismiss does not trigger the base class's OnCancelListener, the listener
				// is invoked directly here.
				if (cancelListener != null)
					cancelListener.onCancel(ConfirmImageDialog.this);
			}
		});
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
				if (acceptListener != null)
					acceptListener.onAccept(ConfirmImageDialog.this);
			}
		});
	}

	private void setImage(Context context, Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
	}

	/* Downsamples the image to fit about 512x256, asking for storage permission if needed */
	public Bitmap setImageLimitation(Context context, Bitmap bitmap) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Without the storage permission the method requests it with code 400, for the Activity's
		// permission callback, and returns the bitmap argument unchanged. The context must be an
		// Activity here or the cast throws.
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			// With inJustDecodeBounds set, this decode only fills outWidth, outHeight and
			// outMimeType and returns no pixels.
			BitmapFactory.decodeFile(getRealPathFromURI(ImageUtil.getImageUri(context, bitmap)), options);
			int imageHeight = options.outHeight;
			int imageWidth = options.outWidth;
			String imageType = options.outMimeType;

			// Images wider than tall aim at 512x256; all others, squares included, aim at 256x512.
			// For example, a 1024x768 image takes the first branch and a 600x600 image takes the
			// second.
			if (imageWidth > imageHeight){
				options.inSampleSize = ImageUtil.calculateSize(options, 512,256);
			}else {
				options.inSampleSize = ImageUtil.calculateSize(options, 256,512);
			}
			// Clearing the flag makes the next decode return pixels at the chosen sample size.
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(getRealPathFromURI(ImageUtil.getImageUri(context, bitmap)), options);
		}else {
			ActivityCompat.requestPermissions((Activity)context, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 400);
		}
		return  bitmap;
	}

	public String getRealPathFromURI(Uri contentUri) {
		// Reads the DATA column of the first row. The query must return a cursor with at least one
		// row, otherwise these calls throw.
		Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null);
		cursor.moveToFirst();
		int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
		String path = cursor.getString(idx);
		cursor.close();
		return path;
	}

	public interface OnAcceptListener {
		public void onAccept(DialogInterface dialog);
	}
}
