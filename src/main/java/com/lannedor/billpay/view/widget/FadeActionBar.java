/*
 * A transparent action bar row with back, edit, delete and archive icons inflated from a layout.
 * Callers reach the icons through getters to attach handlers. Every constructor runs ui_init,
 * which uses the show-back attribute to decide whether back is visible, inflates the layout, finds
 * the icons and then calls updateState to clear the background.
 */
package com.lannedor.billpay.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lannedor.billpay.R;

public class FadeActionBar extends LinearLayout {

    protected ImageView edit ;
    protected ImageView archive;
    protected ImageView delete;
    protected ImageView back;

    public FadeActionBar(Context context) {
        super(context);
        ui_init(null);
    }

    public FadeActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ui_init(attrs);
    }

    @SuppressLint("NewApi")
    public FadeActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ui_init(attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is passed through, so its height limit applies to this view's
        // own measuring.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public ImageView getBack() {
        return back;
    }

    public ImageView getEdit() {
        return edit;
    }

    /**
     * Only the stored reference is replaced; the icon inside the inflated layout stays where it
     * is.
     */
    public void setEdit(ImageView edit) {
        this.edit = edit;
    }

    public ImageView getDelete() {
        return delete;
    }

    public ImageView getArchive() {
        return archive;
    }

    public void setDelete(ImageView delete) {
        this.delete = delete;
    }

    private void ui_init(AttributeSet attrs) {

        boolean showBack = true;
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.ActionBarView);

            // These three values are read and discarded; only show-back affects the view.
            ta.getBoolean(R.styleable.ActionBarView_abv_show_menu, true);
            ta.getBoolean(R.styleable.ActionBarView_abv_show_icons, true);
            ta.getBoolean(R.styleable.ActionBarView_abv_show_title, true);
            showBack = ta.getBoolean(R.styleable.ActionBarView_abv_show_back, true);
            ta.recycle();
        }
        inflate(getContext(), R.layout.fade_actionbar_view, this);

        back = (ImageView) findViewById(R.id.back);
        back.setVisibility(showBack ? VISIBLE : GONE);

        edit = (ImageView) findViewById(R.id.edit);
        delete = (ImageView) findViewById(R.id.delete);
        archive = (ImageView) findViewById(R.id.archive);


        updateState();
    }

    /**
     * Sets the background to the transparent colour resource and can be called again to reapply
     * it.
     */
    public void updateState() {
        this.setBackgroundResource(R.color.mytransparent);
    }



}
