/*
 * A compound widget that inflates a layout showing a number, a caption and an action label, filled
 * from XML attributes or defaults. Callers can update the number and share one click listener
 * between the label and the background.
 */
package com.lannedor.billpay.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannedor.billpay.R;

public class NummeralButton extends LinearLayout{
    int countValue;
    String captionText;
    String actionText;

    TextView count,caption,actionButton;
    LinearLayout background;
    public NummeralButton(Context context) { super(context);
        ui_init(null);
    }

    public NummeralButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        ui_init(attrs);
    }

    public NummeralButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ui_init(attrs);
    }

    private void ui_init(AttributeSet attrs) {
        if (attrs != null) {
            // Attributes are read before inflation. A missing nb_count becomes 0, and a missing
            // string attribute comes back null.
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.NummeralButton);
            countValue = array.getInt(R.styleable.NummeralButton_nb_count,0);
            captionText = array.getString(R.styleable.NummeralButton_nb_caption);
            actionText = array.getString(R.styleable.NummeralButton_nb_action_text);
            Log.e("Sds","access");
            array.recycle();
        }
        else {
            // Instances built in code have no attributes, so they get zero and empty texts.
            countValue = 0;
            captionText = "";
            actionText = "";
        }
        // Passing this as root attaches the layout's children, so the lookups below must follow
        // it.
        inflate(getContext(), R.layout.widget_nummeral_button, this);


        count = findViewById(R.id.count);
        caption = findViewById(R.id.caption);
        actionButton = findViewById(R.id.actionButton);
        background = findViewById(R.id.back);
        // Concatenating with "" turns the int into its decimal text, so 7 becomes "7".
        count.setText(countValue + "");
        caption.setText(captionText);
        actionButton.setText(actionText);


    }
    public void setCount(int countValue){
        this.countValue = countValue;
        count.setText(countValue + "");
    }
    /**
     * Both views share the listener, so tapping either one fires it.
     */
    public void setActionClickListener(OnClickListener listener){
        actionButton.setOnClickListener(listener);
        background.setOnClickListener(listener);
    }
}
