/*
 * Wraps caller content in a card-like frame with a title, an action bar holding two
 * ColoredButtons, a menu icon and a loading overlay. ui_init reads wl_content_layout and wl_title
 * from XML, inflates the frame, then inflates the referenced layout into content_layout.
 * startLoading and stopLoading share a counter so the overlay stays visible until every start has
 * been matched by a stop. Child views are exposed through getters for callers to configure.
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

public class WidgetLayout extends LinearLayout {
    int layoutId;
    String title;
    TextView titleTextView;
    LinearLayout content;
    ImageView menuIcon;
    ColoredButton buttonLeft, buttonRight;
    View widgetLoading;
    View actionBar;
    View titleView;
    /**
     * Number of startLoading calls not yet balanced by stopLoading; never left below zero.
     */
    private int loadingCount = 0;

    public WidgetLayout(Context context) {
        super(context);
        ui_init(0, null);
    }

    public WidgetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ui_init(0, attrs);
    }

    @SuppressLint("NewApi")
    public WidgetLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ui_init(defStyle, attrs);
    }

    private void ui_init(int defStyle, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.WidgetLayout, defStyle, 0);
            // 0 when the attribute is absent or no attrs were given; then no content layout is
            // inflated.
            layoutId = a.getResourceId(R.styleable.WidgetLayout_wl_content_layout, 0);
            title = a.getString(R.styleable.WidgetLayout_wl_title);
            a.recycle();
        }
        inflate(getContext(), R.layout.widget_layout, this);

        if (Build.VERSION.SDK_INT >= 17)
            setLayoutDirection(LAYOUT_DIRECTION_LTR);

        this.menuIcon=(ImageView)findViewById(R.id.menu);
        content=(LinearLayout) findViewById(R.id.content_layout);
        widgetLoading=(View)findViewById(R.id.widget_loading);
        if (layoutId != 0)
            View.inflate(getContext(), layoutId, content);
        titleTextView=(TextView)findViewById(R.id.title);
        // With no wl_title the title is null and the text view shows nothing.
        titleTextView.setText(title);
        buttonRight=(ColoredButton)findViewById(R.id.button_right);
        actionBar=findViewById(R.id.action_bar);
        buttonLeft=(ColoredButton)findViewById(R.id.button_left);
        titleView=findViewById(R.id.title_view);
    }

    public void setTitle(String title) {
        this.title = title;
        titleTextView.setText(title);
    }

    public ImageView getMenuIcon() {
        return menuIcon;
    }
    public TextView getTitleTextView() {
        return titleTextView;
    }

    public void startLoading(){
        loadingCount++;
        widgetLoading.setVisibility(View.VISIBLE);

    }
    public void stopLoading(){
        // Two starts and one stop leave the count at 1 and the overlay visible; extra stops reset
        // the count to 0 instead of going negative.
        loadingCount--;
        if(loadingCount<=0){
            widgetLoading.setVisibility(View.GONE);
            loadingCount=0;
        }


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
     * Converts width from dp to pixels with rounding, e.g. 100 dp at density 2.0 gives 200.5,
     * truncated to 200.
     */
    public void setLargeWidhtTitleView(int width) {
        try {
            final float scale = getContext().getResources().getDisplayMetrics().density;
            int widthPixels = (int) (((float)width * scale) + 0.5f);
            titleView.getLayoutParams().width = widthPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
