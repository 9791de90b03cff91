/*
 * Single navigation bar entry that shows a scrollable title and an icon and can be bound to a
 * Shortcut. The title and icon come from XML attributes or from the title and icon constructor.
 * They are kept in fields and shown in the inflated child views, and setTitle and setIcon later
 * update both. A notification view can be shown or hidden, and an edit flag is stored for callers
 * to query.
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

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.Shortcut;
import com.lannedor.billpay.view.widget.scrollableTextView.PersianScrollableTextView;

public class CustomNavigationBarItem extends LinearLayout {
    PersianScrollableTextView titleTextView;
    public String title;
    Integer icon;
    ImageView iconImageView;
    View parentLayout;
    boolean enableEdit = false;
    Shortcut shortcut;
    int itemId;
    View notificationIcon;

    public CustomNavigationBarItem(Context context) {
        super(context);
        ui_init(0, null, null, 0);
    }

    public CustomNavigationBarItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        ui_init(0, attrs, null, 0);
    }

    @SuppressLint("NewApi")
    public CustomNavigationBarItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ui_init(defStyle, attrs, null, 0);
    }

    public CustomNavigationBarItem(Context context, String title, int iconRes) {
        super(context);
        ui_init(0, null, title, iconRes);
    }

    /**
     * XML attributes take precedence; otherwise the explicit title and icon are used only when
     * both are given, e.g. ("Home", 0) falls back to an empty title and icon 0.
     */
    private void ui_init(int defStyle, AttributeSet attrs, String title, int iconRes) {


        if (attrs != null) {
            TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.CustomNavigationBarItem, defStyle, 0);
            // getString may return null when the attribute is absent, so title can be null after
            // XML inflation; getResourceId defaults the icon to 0.
            this.title = arr.getString(R.styleable.CustomNavigationBarItem_navi_bar_item_text);
            this.icon = arr.getResourceId(R.styleable.CustomNavigationBarItem_navi_bar_item_icon_src, 0);
            arr.recycle();
        } else {
            if (title != null && iconRes != 0) {
                this.title = title;
                this.icon = iconRes;
            } else {
                this.title = "";
                this.icon = 0;
            }
        }
        inflate(getContext(), R.layout.view_custom_navigation_bar_item, this);
        // Keeps the icon and title in a fixed left-to-right arrangement regardless of locale;
        // setLayoutDirection needs API 17.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            setLayoutDirection(LAYOUT_DIRECTION_LTR);

        titleTextView = findViewById(R.id.title);
        titleTextView.setLeftToRight(false);
        titleTextView.setScrollable(true);

        iconImageView = (ImageView) findViewById(R.id.icon);
        parentLayout = findViewById(R.id.parent);
        notificationIcon = (View) findViewById(R.id.notification_view);

        titleTextView.setText(this.title);
        // this.icon is non-null on every path through ui_init, so unboxing it here cannot fail.
        iconImageView.setImageResource(this.icon);


    }

    public void setTitle(String title) {
        this.title = title;
        titleTextView.setText(title);
    }

    /**
     * A null icon is stored and then throws NullPointerException when unboxed for
     * setImageResource's int parameter.
     */
    public void setIcon(Integer icon) {
        this.icon = icon;
        iconImageView.setImageResource(icon);
    }

    /**
     * Shows the shortcut's icon and alias but leaves the title and icon fields unchanged, so they
     * can differ from what is on screen; a null shortcut throws NullPointerException after the
     * field is set.
     */
    public void setShortcut(Shortcut shortcut) {
        this.shortcut = shortcut;
        iconImageView.setImageResource(shortcut.getIcon());
        titleTextView.setText(shortcut.getAlias());
    }

    public View getParentLayout() {
        return parentLayout;
    }

    public boolean isEnableEdit() {
        return enableEdit;
    }

    public void setEnableEdit(boolean enableEdit) {
        this.enableEdit = enableEdit;
    }

    public Shortcut getShortcut() {
        return shortcut;
    }

    public PersianScrollableTextView getTitleTextView() {
        return titleTextView;
    }

    public ImageView getIconImageView() {
        return iconImageView;
    }

    public void setNotificationEnable(boolean b) {
        // GONE rather than INVISIBLE, so a hidden notification view takes no layout space.
        notificationIcon.setVisibility(b ? VISIBLE : GONE);
    }

}
