/*
 * Inflates the upload-image layout into this LinearLayout, forces left-to-right direction on API
 * 17 and later, and attaches a click listener to its upload area. Styled attributes are obtained
 * and released without reading any value from them.
 */
package com.lannedor.billpay.view.material_components;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.lannedor.billpay.R;

public class UploadImageComponent extends LinearLayout  {
    View uploadImageLayout;


    public UploadImageComponent(Context context) {
        super(context);
    }

    public UploadImageComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        ui_init(0, attrs, null, 0);
    }

    /**
     * This constructor and the two-argument one inflate the layout and wire the click area;
     * the one-argument constructor leaves the component empty.
     */
    public UploadImageComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ui_init(defStyle, attrs, null, 0);
    }

    private void ui_init(int defStyle, AttributeSet attrs, String title, int layoutId) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.UploadImageComponent, defStyle, 0);
            a.recycle();
        }
        inflate(getContext(), R.layout.view_upload_image, this);

        // Layout direction is only settable from API 17, so older devices keep the default
        // direction.
        if (Build.VERSION.SDK_INT >= 17)
            setLayoutDirection(LAYOUT_DIRECTION_LTR);



        // The lookup depends on the inflate above; without it findViewById returns null and
        // setOnClickListener would throw.
        uploadImageLayout = findViewById(R.id.upload_image_layout);
        uploadImageLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }
}
