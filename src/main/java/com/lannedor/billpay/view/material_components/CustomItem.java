/*
 * Row view with a title, an icon and an order label. Constructors pass any XML attributes and the
 * default style to ui_init, which reads the title and icon, inflates the row layout, forces
 * left-to-right direction and binds the child views. The order label and container views are
 * exposed afterwards so callers can fill in or style them.
 */
package com.lannedor.billpay.view.material_components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannedor.billpay.R;

public class CustomItem extends LinearLayout {
    TextView titleTextView;
    ImageView iconImageview;
    View parentLayout;
    TextView orderTextView;
    View orderLayout;

    public CustomItem(Context context) {
        super(context);
        ui_init(0, null);
    }

    public CustomItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        ui_init(0, attrs);
    }

    @SuppressLint("NewApi")
    public CustomItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ui_init(defStyle, attrs);
    }

    private void ui_init(int defStyle, AttributeSet attrs) {
        // Without attributes the title stays empty and the icon resource stays 0, so the image
        // view shows nothing.
        String title = "";
        int iconRes = 0;

        if (attrs != null) {
            TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.CustomItem, defStyle, 0);
            // getString returns null when ci_title is absent; setText later shows that as empty
            // text.
            title = arr.getString(R.styleable.CustomItem_ci_title);
            // An XML item that omits ci_icon falls back to the bills widget mipmap, not to 0.
            iconRes = arr.getResourceId(R.styleable.CustomItem_ci_icon, R.mipmap.icon_widget_bills);
            arr.recycle();
        }
        inflate(getContext(), R.layout.custom_item_view, this);
        // setLayoutDirection exists only from API 17, hence the version check; older devices keep
        // the default direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            setLayoutDirection(LAYOUT_DIRECTION_LTR);
        titleTextView = (TextView) findViewById(R.id.title);
        iconImageview = (ImageView) findViewById(R.id.icon);
        orderTextView = (TextView) findViewById(R.id.order);
        parentLayout = findViewById(R.id.parent_layout);
        orderLayout = findViewById(R.id.ororder_layout);

        titleTextView.setText(title);
        iconImageview.setImageResource(iconRes);
    }

    public View getOrderLayout() {
        return orderLayout;
    }

    /**
     * Shows the number as decimal text, e.g. 3 is shown as "3".
     */
    public void setOrder(int i) {
        orderTextView.setText(String.valueOf(i));
    }

    public View getParentLayout() {
        return parentLayout;
    }
}
