/*
 * Builds a toolbar row by inflating R.layout.new_view_actionbar into this LinearLayout and looking
 * up its menu icon, title, back button and action icons once in ui_init, which every constructor
 * calls. Three XML flags decide whether the menu icon, title and back button are shown; ui_init
 * leaves the other icons at the visibility the layout gives them. Screens reach the icons through
 * the getters to change visibility or attach click listeners, while the back button already
 * forwards to the hosting Activity's onBackPressed. The title falls back to the app name and is
 * drawn with Static.Fonts.getFont1.
 */
package com.lannedor.billpay.view.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;

public class ActionBarView extends LinearLayout {

    protected ImageView img_menu, edit, delete,archive;
    protected ImageView add, star, back,share,offline, notificationAlarm;
    LinearLayout header_icon_layout;
    protected TextView title;
    ImageView setting,goSabzpardaz;
    private ImageView selectWidget;
    View alarmCircle, alarmFrame;


    public ActionBarView(Context context) {
        super(context);
        ui_init(null);
    }

    public ActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ui_init(attrs);
    }

    @SuppressLint("NewApi")
    public ActionBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ui_init(attrs);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public ImageView getBack() {
        return back;
    }
    
    public ImageView getOffline() {
        return offline;
    }
    
    
    public ImageView getEdit() {
        return edit;
    }

    /**
     * Setters such as this one only replace the stored reference; the view inflated from the
     * layout stays in place, and later getter calls return the new object instead.
     */
    public void setEdit(ImageView edit) {
        this.edit = edit;
    }

    public ImageView getSelectWidget() {
        return selectWidget;
    }

    public void setSelectWidget(ImageView selectWidget) {
        this.selectWidget = selectWidget;
    }

    public ImageView getDelete() {
        return delete;
    }

    public void setDelete(ImageView delete) {
        this.delete = delete;
    }

    public ImageView getShare() {
        return share;
    }

    public void setShare(ImageView share) {
        this.share = share;
    }

    public ImageView getAdd() {
        return add;
    }

    public void setAdd(ImageView add) {
        this.add = add;
    }

    public ImageView getStar() {
        return star;
    }

    public void setStar(ImageView star) {
        this.star = star;
    }

    public ImageView getNotificationAlarm() {
        return notificationAlarm;
    }

    public View getAlarmCircle() {
        return alarmCircle;
    }

    /**
     * Each flag defaults to true, both when attrs is null and when the attribute is absent from
     * the XML, so a bare ActionBarView shows menu, title and back.
     */
    private void ui_init(AttributeSet attrs) {
        boolean ShowMenuIcon = true;
        boolean ShowArrowBack = true;
        boolean ShowTitle = true;
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ActionBarView);
            ShowMenuIcon = typedArray.getBoolean(R.styleable.ActionBarView_abv_show_menu, true);
            typedArray.getBoolean(R.styleable.ActionBarView_abv_show_icons, true);
            ShowTitle = typedArray.getBoolean(R.styleable.ActionBarView_abv_show_title, true);
            ShowArrowBack = typedArray.getBoolean(R.styleable.ActionBarView_abv_show_back, true);

            typedArray.recycle();
        }
        // Inflation has to come before every findViewById below; with this as root, the layout's
        // views become children of this bar.
        inflate(getContext(), R.layout.new_view_actionbar, this);
        img_menu = findViewById(R.id.img_menu);
        title = findViewById(R.id.textView);
        header_icon_layout = findViewById(R.id.header_icon_layout);
        // setLayoutDirection exists only from API 17, hence the version check; forcing LTR keeps
        // the icon row in the same left-to-right order under right-to-left locales.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            header_icon_layout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        img_menu.setVisibility(ShowMenuIcon ? View.VISIBLE : View.GONE);
        title.setVisibility(ShowTitle ? View.VISIBLE : View.GONE);


        back = findViewById(R.id.back);
        back.setVisibility(ShowArrowBack ? View.VISIBLE : View.GONE);
        // The click casts the context to Activity, so the bar must be inflated with an Activity
        // context for the back button to work.
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).onBackPressed();
            }
        });
        offline = findViewById(R.id.offline);
        edit = findViewById(R.id.edit);

        delete = findViewById(R.id.delete);
        goSabzpardaz = findViewById(R.id.go_sabzpardaz);
        share = findViewById(R.id.share);
        add = findViewById(R.id.add);
        star = findViewById(R.id.star);
        selectWidget = findViewById(R.id.select_widget);
        setting = findViewById(R.id.setting);

        notificationAlarm = findViewById(R.id.alarm);
        alarmCircle = findViewById(R.id.red_circle);
        alarmFrame = findViewById(R.id.alarm_frame);
        archive = findViewById(R.id.archive);

        // Passing null makes setTitle fall back to the app name, so the bar shows that until a
        // screen sets its own title.
        setTitle(null);
        setTypeface(Static.Fonts.getFont1());
        updateState();
    }

    public ImageView getArchive() {
        return archive;
    }

    public View getAlarmFrame() {
        return alarmFrame;
    }

    public ImageView getMenuIcon() {
        return img_menu;
    }


    public TextView getTitleView() {
        return title;
    }

    public ImageView getSetting() {
        return setting;
    }

    /**
     * The paint flags are ORed into the existing ones, so flags set elsewhere are kept while
     * subpixel, antialiased and kerned text is turned on.
     */
    public void setTypeface(Typeface t) {
        title.setTypeface(t, Typeface.NORMAL);
        title.setPaintFlags(title.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
    }

    /**
     * A null or empty string makes the method call itself with R.string.bill_app_name; e.g.
     * setTitle("") shows the app name rather than a blank title.
     */
    public void setTitle(String s) {
        if (s != null && s.length() > 0)
            title.setText(s);
        else
            setTitle(getContext().getString(R.string.bill_app_name));
    }


    /**
     * Sets the background to the R.color.mytransparent resource; ui_init calls it last so the bar
     * starts with that background.
     */
    public void updateState(){
        setBackgroundResource(R.color.mytransparent);
    }

    public ImageView getGoSabzpardaz() {
        return goSabzpardaz;
    }
}
