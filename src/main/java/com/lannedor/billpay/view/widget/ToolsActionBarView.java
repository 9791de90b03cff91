/*
 * Builds a tool action bar from a fixed layout with back, edit, delete, action, refresh and menu
 * images plus a title. It starts with the menu image hidden and the title in the font from
 * Static.Fonts.getFont1(). Callers attach click handlers through the getters.
 */
package com.lannedor.billpay.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;

public class ToolsActionBarView extends LinearLayout {
    protected ImageView back, menu, action,refresh,edit,delete ;
    protected TextView txt;

    public ToolsActionBarView(Context context) {
        super(context);
        ui_init(null);
    }

    public ToolsActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ui_init(attrs);
    }


    @SuppressLint("NewApi")
    public ToolsActionBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ui_init(attrs);
    }

    /**
     * attrs is never read, so every constructor produces the same layout and views.
     */
    private void ui_init(AttributeSet attrs) {
        inflate(getContext(), R.layout.view_actionbar_tools, this);
        back = findViewById(R.id.back);
        edit = findViewById(R.id.edit);
        delete = findViewById(R.id.delete);
        action = findViewById(R.id.action);
        refresh = findViewById(R.id.refresh);
        menu = findViewById(R.id.img_menu);
        txt = findViewById(R.id.textView);
        // The menu image starts hidden, and a caller can show it again through getMenu().
        menu.setVisibility(GONE);
        setTypeface(Static.Fonts.getFont1());
        updateState();
    }

    public ImageView getBack() {
        return back;
    }

    public void setTypeface(Typeface typeface) {
        // Always applies the NORMAL style of the given typeface.
        txt.setTypeface(typeface, Typeface.NORMAL);
    }

    public void setTitle(String title) {
        txt.setText(title);
    }

    /**
     * Only the field changes: the image inflated into the layout stays in place, and later
     * getBack() calls return the new reference. The same holds for setMenu, setRefresh and setTxt.
     */
    public void setBack(ImageView back) {
        this.back = back;
    }

    public ImageView getMenu() {
        return menu;
    }

    public void setMenu(ImageView menu) {
        this.menu = menu;
    }

    public ImageView getAction() {
        return action;
    }

    /**
     * Unlike the other setters, this changes the drawable of the inflated action image itself.
     */
    public void setAction(Drawable drawable) {
        this.action.setImageDrawable(drawable);
    }

    public ImageView getRefresh() {
        return refresh;
    }

    public void setRefresh(ImageView refresh) {
        this.refresh = refresh;
    }

    public ImageView getEdit() {
        return edit;
    }

    public ImageView getDelete() {
        return delete;
    }

    public TextView getTxt() {
        return txt;
    }

    public void setTxt(TextView txt) {
        this.txt = txt;
    }

    public void updateState() {
    }
}
