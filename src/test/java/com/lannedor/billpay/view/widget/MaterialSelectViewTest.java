/*
 * Builds two custom widgets by hand in a bare AppCompatActivity, under a plain Application instead
 * of the app's own class, and checks what they show. The select view takes its caption from an
 * attribute set and switches between its error and valid states. The justified text view is
 * measured, laid out and drawn at 400 by 400 pixels with a middle line that holds a single space.
 */
package com.lannedor.billpay.view.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.lannedor.billpay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The amount field of the charge and invoice forms: its caption, and its error until the amount is valid. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MaterialSelectViewTest {

    @Test
    public void showsItsCaptionAndAnErrorUntilTheAmountIsValid() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The caption comes only from the mcv_title attribute built here.
        MaterialSelectView field = new MaterialSelectView(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.mcv_title, "Amount").build());

        assertEquals("Amount", field.getTitleTexView().getText().toString());

        // setError takes the message together with the icon for the error state.
        field.setError("Enter the amount", R.mipmap.form_field_icon_blue_budget_price_error);
        assertEquals(View.VISIBLE, field.getErrorText().getVisibility());
        assertEquals("Enter the amount", field.getErrorText().getText().toString());

        // setValid hides the error as INVISIBLE, which keeps its space, and colours the entered
        // text.
        field.setValid(R.mipmap.form_field_icon_blue_budget_price_active, Color.GREEN);
        assertEquals(View.INVISIBLE, field.getErrorText().getVisibility());
        assertEquals(Color.GREEN, field.getEditText().getCurrentTextColor());
    }

    @Test
    public void drawsJustifiedTextWithALineOfOnlySpaces() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PersianJustifiableTextView text = new PersianJustifiableTextView(activity,
                Robolectric.buildAttributeSet().build());
        // The middle line is a lone space between two newlines.
        text.setText("First paragraph\n \nSecond paragraph");
        text.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        text.layout(0, 0, 400, 400);

        // Drawing onto a real bitmap runs the justification, and the test passes if drawing
        // completes and leaves the text unchanged.
        text.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));

        assertEquals("First paragraph\n \nSecond paragraph", text.getText().toString());
    }
}
