/*
 * Builds a widget container by inflating a shared frame into itself, with an action bar, title,
 * menu icon, two coloured buttons and a loading view, then inflating an optional caller layout
 * into the inner content area. The caller layout and title come from XML attributes read once
 * during construction, and all three constructors go through ui_init. Afterwards callers reach the
 * parts through getters, change the title, show or hide the loading view, and set the title view's
 * width in dp.
 */
package com.lannedor.billpay.material_components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannedor.billpay.R;

public class WidgetLayout extends LinearLayout {


    LinearLayout content;
    ImageView menuIcon;
    /**
     * Resource id of the inner layout; 0 means none, which is also its value when the view is
     * built without attributes.
     */
    int layoutId;
    String title;
    ColoredButton buttonRight;
    ColoredButton buttonLeft;
    View actionBar;
    View titleView;
    TextView titleTextView;

    View widgetLoading;

    @SuppressLint("NewApi")
    public WidgetLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ui_init(defStyle, attrs);
    }

    public WidgetLayout(Context context) {
        super(context);
        ui_init(0, null);
    }

    public WidgetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ui_init(0, attrs);
    }

    private void ui_init(int defStyle, AttributeSet attrs) {
        if (attrs != null) {
            // Indices 0 and 1 follow the attribute order of the WidgetLayout styleable; recycle
            // releases the TypedArray once both values are read.
            TypedArray a = getContext().obtainStyledAttributes(attrs,
                    R.styleable.WidgetLayout, defStyle, 0);
            layoutId = a.getResourceId(0, 0);
            title = a.getString(1);
            a.recycle();
        }
        // Passing this as root attaches the frame's children to this layout, which is why the
        // findViewById calls below find them.
        inflate(getContext(), R.layout.widget_layout, this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        this.menuIcon = (ImageView) findViewById(R.id.menu);
        this.content = (LinearLayout) findViewById(R.id.content_layout);
        this.widgetLoading = findViewById(R.id.widget_loading);
        if (layoutId != 0) {
            // The caller layout is added into content_layout, not into this view, so it sits
            // inside the shared frame.
            inflate(getContext(), layoutId, content);
        }
        this.titleTextView = (TextView) findViewById(R.id.title);
        // With no attributes title is null, and TextView shows empty text.
        titleTextView.setText(title);
        this.buttonRight = (ColoredButton) findViewById(R.id.button_right);
        this.actionBar = findViewById(R.id.action_bar);
        this.buttonLeft = (ColoredButton) findViewById(R.id.button_left);
        this.titleView=findViewById(R.id.title_view);

    }

    public void setTitle(String title) {
        // Keeps the field in step with the shown text.
        this.title = title;
        titleTextView.setText(title);
    }

    public ImageView getMenuIcon() {
        return menuIcon;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }


    public void startLoading() {
        widgetLoading.setVisibility(VISIBLE);
    }

    public void stopLoading() {
        // GONE rather than INVISIBLE, so the loading view takes no space while hidden.
        widgetLoading.setVisibility(GONE);
    }

    public View getWidgetLoading() {
        return widgetLoading;
    }

    public ColoredButton getButtonRight() {
        return buttonRight;
    }

    public ColoredButton getButtonLeft() {
        return buttonLeft;
    }

    public View getActionBar() {
        return actionBar;
    }

    public View getTitleView() {
        return titleView;
    }

    /**
     * Takes the width in dp and writes it into the title view's existing layout params.
     */
    public void setLargeWidhtTitleView(int width) {
        try {

            // Get the screen's density scale
            final float scale = getContext().getResources().getDisplayMetrics().density;
// Convert the dps to pixels, based on density scale
            int sizeInPic = (int) (width * scale + 0.5f);

            ViewGroup.LayoutParams params = titleView.getLayoutParams();
            params.width = sizeInPic;

        } catch (Exception e) {
            // Any failure is only printed, and the title view keeps its previous width.
            e.printStackTrace();
        }

    }
}
