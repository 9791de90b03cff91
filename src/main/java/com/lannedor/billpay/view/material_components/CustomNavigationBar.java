/*
 * Bottom navigation bar holding five CustomNavigationBarItem children inflated from one layout.
 * ui_init inflates that layout, forces left-to-right direction and caches the five items, which
 * callers reach through getters. getItemBy maps a fragment tag to one of the items. currentItem
 * records whichever item a caller marks as selected; the bar itself neither sets nor reads it.
 */
package com.lannedor.billpay.view.material_components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.lannedor.billpay.R;

public class CustomNavigationBar extends LinearLayout {
    CustomNavigationBarItem item1;
    CustomNavigationBarItem item2;
    CustomNavigationBarItem item3;
    CustomNavigationBarItem item4;
    CustomNavigationBarItem item5;

    public CustomNavigationBar(Context context, String title, int iconRes) {
        super(context);
        ui_init(0, null, title, iconRes);
    }

    public CustomNavigationBar(Context context) {
        super(context);
        ui_init(0, null, null, 0);
    }

    public CustomNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ui_init(0, attrs, null, 0);
    }

    @SuppressLint("NewApi")
    public CustomNavigationBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ui_init(defStyle, attrs, null, 0);
    }

    /**
     * The lookups must follow inflate; the generic findViewById casts each result to
     * CustomNavigationBarItem, so the layout must declare that type under each id, or the
     * assignment throws ClassCastException.
     */
    private void ui_init(int defStyle, AttributeSet attrs, String title, int iconRes) {
        if (attrs != null) {
            TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.CustomNavigationBar, defStyle, 0);
            arr.recycle();
        }
        inflate(getContext(), R.layout.view_custom_navigation_bar, this);
        // Forcing left-to-right keeps the five items in the same on-screen order even under a
        // right-to-left locale; the call needs API 17, hence the check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            setLayoutDirection(LAYOUT_DIRECTION_LTR);

        item1 = findViewById(R.id.item1);
        item2 = findViewById(R.id.item2);
        item3 = findViewById(R.id.item3);
        item4 = findViewById(R.id.item4);
        item5 = findViewById(R.id.item5);

    }

    public CustomNavigationBarItem getItem1() {
        return item1;
    }

    public CustomNavigationBarItem getItem2() {
        return item2;
    }

    public CustomNavigationBarItem getItem3() {
        return item3;
    }

    public CustomNavigationBarItem getItem4() {
        return item4;
    }

    public CustomNavigationBarItem getItem5() {
        return item5;
    }

    CustomNavigationBarItem currentItem;

    // maps a fragment tag to its navigation bar item
    public CustomNavigationBarItem getItemBy(String fragmentTag, long fragmentId) {
        // Only four tags are mapped, so item5 is never returned and any other tag yields null,
        // which callers must handle. fragmentId does not affect the result. A null tag throws
        // NullPointerException, because a String switch calls hashCode on it.
        switch (fragmentTag) {
            case "FragmentHome":
                return item1;
            case "FragmentPayBillList":
                return item2;
            case "FragmentListMergedUnit":
                return item3;
            case "ListBuildingFragment":
                return item4;
            default:
                return null;
        }
    }

    /**
     * Plain field assignment with no visual change; passing null clears the record.
     */
    public void setCurrentItem(CustomNavigationBarItem currentItem) {
        this.currentItem = currentItem;
    }

    public CustomNavigationBarItem getCurrentItem() {
        return currentItem;
    }
}
