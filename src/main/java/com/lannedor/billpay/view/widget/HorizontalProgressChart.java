/*
 * Draws a segmented horizontal bar. setProgressMax fills the inner row with equal-weight grey
 * segments, and initProgress colours them so the last progress segments take the progress colour
 * and the rest turn grey_primary. ui_init inflates the layout, finds the icon, share marker and
 * empty-state text, and colours whatever segments rootLinear already holds; the segment count is
 * decided by its children. setHorizontalProgressChart sets the icon, the share marker and the
 * progress together.
 */
package com.lannedor.billpay.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lannedor.billpay.R;

public class HorizontalProgressChart extends LinearLayout {
    ImageView icon, iconIsShare;
    TextView noBill;
    protected LinearLayout rootLinear;

    private static final int CONST_PROGRESS = 0;
    private final static int CONST_BACK_COLOR = R.color.gray;
    private final static int CONST_PROGRESS_COLOR = R.color.gray;

    public HorizontalProgressChart(Context context) {
        super(context);
        ui_init(null);
    }

    public HorizontalProgressChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        ui_init(attrs);
    }

    @SuppressLint("NewApi")
    public HorizontalProgressChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ui_init(attrs);
    }

    private void ui_init(AttributeSet attrs) {

        Integer backColor = null;
        Integer progressColor = null;
        int progress = 0;

        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.HorizontalProgressChart);

            backColor = ta.getResourceId(R.styleable.HorizontalProgressChart_hpc_back_color, 0);
            progressColor = ta.getResourceId(R.styleable.HorizontalProgressChart_hpc_progress_color, 0);
            progress = ta.getInt(R.styleable.HorizontalProgressChart_hpc_progress, 0);
            ta.recycle();
        } else {
            backColor = CONST_BACK_COLOR;
            progressColor = R.color.gplus_color_2;
            progress = CONST_PROGRESS;
        }
        inflate(getContext(), R.layout.view_horizontal_progress_chart, this);

        rootLinear = (LinearLayout) findViewById(R.id.rootLinear);
        icon = (ImageView) findViewById(R.id.progress_icon);
        iconIsShare = (ImageView) findViewById(R.id.icon_share);
        noBill = findViewById(R.id.no_bill_addedd);

        // The first pass colours all segments with the grey defaults and zero progress. The second
        // pass runs only when all three attribute values are non-zero. Without attributes progress
        // is 0, so only the first pass applies.
        initProgress(CONST_BACK_COLOR, CONST_PROGRESS_COLOR, CONST_PROGRESS);

        if (backColor != 0 && progressColor != 0 && progress != 0)
            initProgress(backColor, progressColor, progress);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            rootLinear.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
    }

    private void initProgress(Integer backColor, Integer progressColor, int progress) {
        // Every segment gets the progress colour. Those with an index below (segment count - 1) - progress
        // turn grey_primary. With 50 segments and progress 10, indices 0..38 are grey and 39 upward are coloured.
        for (int i = rootLinear.getChildCount() - 1; i >= 0; i--) {
            rootLinear.getChildAt(i).setBackgroundColor(ContextCompat.getColor(getContext(), progressColor));
            if (i < rootLinear.getChildCount() - 1 - progress) {
                rootLinear.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.gray_primary));
            }
        }
    }

    /**
     * A progress of -1 pushes the threshold up to the segment count. Every segment then turns
     * grey_primary and the no-bill text appears. A progress above the count colours them all; with
     * 50 segments and progress 60, the threshold is -11.
     */
    public void setHorizontalProgressChart(int backColor, int progressColor, int progress, int iconRes, boolean isShare) {
        icon.setImageResource(iconRes);
        iconIsShare.setVisibility(isShare ? VISIBLE : GONE);
        initProgress(backColor, progressColor, progress);
        noBill.setVisibility(progress == -1 ? VISIBLE : GONE);
    }

    /**
     * Rebuilds the row from scratch. Each segment is a plain View of weight 1 out of
     * numOfCounting, 30 pixels tall with a 1 pixel right margin, so the segments share the width
     * equally. A count of zero or less leaves the row empty. New segments stay grey until
     * initProgress colours them.
     */
    public void setProgressMax(int numOfCounting) {
        rootLinear.removeAllViews();
        rootLinear.setWeightSum(numOfCounting);
        for (int i = 0; i < numOfCounting; i++) {
            View v = new View(getContext());
            v.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, 30);
            layoutParams.weight = 1;
            layoutParams.setMargins(0, 0, 1, 0);
            v.setLayoutParams(layoutParams);
            rootLinear.addView(v);
        }
        rootLinear.invalidate();
    }
}
