/*
 * Renders a caption-and-detail text in which the caption is padded with two spaces on each side
 * and drawn on a RoundedBackgroundSpan, followed by the detail. The text comes from XML attributes
 * at inflation or from a later setCaptionAndDetail call, which rebuilds the whole text each time.
 */
package com.lannedor.billpay.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.utils.RoundedBackgroundSpan;

public class WidgetFormCaption extends AppCompatTextView {

    public WidgetFormCaption(Context context) {
        super(context);

        uiInit( null, 0);
    }

    public WidgetFormCaption(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        uiInit( attrs, 0);
    }

    public WidgetFormCaption(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        uiInit( attrs, defStyleAttr);
    }

    private void uiInit(@Nullable AttributeSet attrs, int defStyleAttr) {
        setBackgroundResource(R.drawable.rounded_rect_green);

        // This is called even when attrs is null, as it is from the context-only constructor.
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.WidgetFormCaption, defStyleAttr, 0
        );

        String caption = a.getString(
                R.styleable.WidgetFormCaption_wfc_caption
        );

        String detail = a.getString(
                R.styleable.WidgetFormCaption_wfc_detail
        );

        a.recycle();

        this.setCaptionAndDetail(caption, detail);
    }
    public void setCaptionAndDetail(String caption, String detail) {
        SpannableStringBuilder strBuilder = new SpannableStringBuilder();
        // A caption of "Due" becomes "  Due  ", which is seven characters. The span runs from the
        // start of that padded text to the end of the builder, here from 0 to 7.
        if (caption != null && !caption.isEmpty() && !caption.equals("null")) {
            String captionPadded = "  " + caption + "  ";
            strBuilder.append(captionPadded);
            strBuilder.setSpan(
                    new RoundedBackgroundSpan(getContext()),
                    strBuilder.length() - captionPadded.length(),
                    strBuilder.length() - captionPadded.length() + captionPadded.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        }

        // A non-empty detail is separated from the caption by two spaces, so with caption "Due"
        // and detail "Tomorrow" the text is 7 + 2 + 8 = 17 characters. Any other non-null detail
        // is appended as is, without the spacing.
        if (detail != null && !detail.isEmpty() && !detail.equals("null")) {
            strBuilder.append("  ").append(detail);
        } else if (detail != null) {
            strBuilder.append(detail);
        }

        setText(strBuilder);
    }
}
