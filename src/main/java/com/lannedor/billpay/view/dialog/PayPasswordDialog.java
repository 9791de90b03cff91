/*
 * Shows a payment confirmation with an amount and a payee, lets the user page through the saved
 * bank cards, and collects a numeric password and CVV2 before handing control back to the caller.
 * The two payment constructors store the context, call ui_init to inflate and wire the views, then
 * fill in the amount, name and icon. ui_init calls buildSliderCarsViews, which loads the cards
 * into the pager and builds one dot per page. A page-change listener keeps selectedBankCard and
 * the highlighted dot in step with the visible page. The OK button copies both inputs into fields
 * and calls OnAcceptListener with this dialog, without dismissing it.
 */
package com.lannedor.billpay.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.DigitsKeyListener;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.data.db.BankCard;
import com.lannedor.billpay.data.db.PayBill;
import com.lannedor.billpay.utils.Utils;
import com.lannedor.billpay.view.adapter.SlidingCardAdapter;
import com.lannedor.billpay.view.widget.CustomPageTransformer;
import com.lannedor.billpay.view.widget.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class PayPasswordDialog extends Dialog {
    /**
     * Must be assigned before ui_init runs, because ui_init and buildSliderCarsViews pass it to
     * the metrics, adapter and drawable calls.
     */
    Context context;
    protected Button btnOk;
    protected TextView priceText;
    protected EditText passwordEdittext;
    protected EditText cvv2Editttext;
    public View dialog_layoutProgressBar;
    /**
     * Starts as the last card in the list and is replaced on every page change, so it always
     * matches the page in view.
     */
    BankCard selectedBankCard;
    String trackingCodeNumber;
    String cvv2Str;


    OnAcceptListener acceptListener;
    long targetPrice;

    View nameLayout;
    TextView targetName;
    ImageView icon;
    CustomViewPager pager;
    SlidingCardAdapter adapter;
    ImageView arrowLeft;
    ImageView arrowRight;

    private ImageView[] dotsImg;
    int dotsCount;
    LinearLayout dotsLayout;
    List<BankCard> bankCardList;


    /**
     * The context is stored before ui_init because ui_init reads it. The listener is assigned
     * afterwards, which works because it is only read when OK is tapped.
     */
    public PayPasswordDialog(PayBill payBill, Context context, boolean cancelable, OnCancelListener cancelListener, OnAcceptListener onAcceptListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        ui_init();
        this.acceptListener = onAcceptListener;

        this.targetPrice = payBill.getPrice();
        this.priceText.setText(Utils.addThousandsSeparator(payBill.getPrice()));
        this.targetName.setText(payBill.toString());
        icon.setImageResource(payBill.getBill().getBillColoredIconRes());

    }


    public PayPasswordDialog(Long price, Context context, boolean cancelable, OnCancelListener cancelListener, OnAcceptListener onAcceptListener, String name) {
        super(context, cancelable, cancelListener);
        this.context = context;
        ui_init();
        this.acceptListener = onAcceptListener;

        this.targetPrice = price;
        this.priceText.setText(Utils.addThousandsSeparator(price));
        this.targetName.setText(name);
        icon.setImageResource(R.mipmap.mmenu_icon_apartment_cartable);
    }


    /**
     * Neither of these constructors calls ui_init, so no views are bound and getSelectedBankCard
     * returns null.
     */
    public PayPasswordDialog(Context context) {
        super(context);
    }

    public PayPasswordDialog(Context context, int themeResId) {
        super(context, themeResId);
    }


    protected void ui_init() {

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pay_password_dialog);

        final WindowManager.LayoutParams params = getWindow().getAttributes();
        DisplayMetrics metrics = BaseDialog.getDeviceMetrics(context);

        // The dialog takes 94% of the screen width, cast down to whole pixels: a 1080 px screen
        // gives 1015. The value is written into the window's attribute object and applied by the
        // setAttributes call below.
        params.width = (int) ((metrics.widthPixels * 0.94));

        // Keeps the soft keyboard open while the dialog shows, so the focused password field can
        // be typed into at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        getWindow().setBackgroundDrawableResource(R.color.mytransparent);


        btnOk = (Button) findViewById(R.id.btn_ok);
        btnOk.setTypeface(Static.Fonts.getfontMedium());

        priceText = (TextView) findViewById(R.id.price);
        priceText.setTypeface(Static.Fonts.getfontMedium());

        dotsLayout = findViewById(R.id.slider_dots);

        arrowLeft = findViewById(R.id.popup_arrow_left);
        arrowRight = findViewById(R.id.popup_arrow_right);


        dialog_layoutProgressBar = findViewById(R.id.dialog_layoutProgressBar);

        passwordEdittext = (EditText) findViewById(R.id.edittext);
        passwordEdittext.setTypeface(Static.Fonts.getFontEnglish());
        // Both inputs accept only the digits 0 to 9 through their key listeners.
        passwordEdittext.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        passwordEdittext.requestFocus();

        cvv2Editttext = (EditText) findViewById(R.id.edittext_cvv2);
        cvv2Editttext.setTypeface(Static.Fonts.getFontEnglish());
        cvv2Editttext.setKeyListener(DigitsKeyListener.getInstance("0123456789"));

        nameLayout = findViewById(R.id.name_layout);
        targetName = (TextView) findViewById(R.id.paybill_name);
        icon = (ImageView) findViewById(R.id.paybill_icon);

        WindowManager.LayoutParams wmlp = getWindow().getAttributes();


        wmlp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // The window is pinned to the top centre, with a 110 px offset from the top edge.
        wmlp.y = 110;
        getWindow().setAttributes(wmlp);


        pager = findViewById(R.id.pager);

        buildSliderCarsViews(context);


        btnOk.setTypeface(Static.Fonts.getfontMedium());
        btnOk.setTextSize(18);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception thrown while reading the inputs is swallowed, so the accept
                // callback still runs even when the two fields were not updated.
                try {
                    trackingCodeNumber = passwordEdittext.getText().toString();
                    cvv2Str = cvv2Editttext.getText().toString();
                } catch (Throwable t) {

                }
                if (acceptListener != null)
                    acceptListener.onAccept(PayPasswordDialog.this);
            }
        });

    }

    /**
     * Requires at least one saved card: on an empty list, get(size - 1) throws
     * IndexOutOfBoundsException. The pager opens on the last card, and the dots are filled in
     * reverse page order.
     */
    private void buildSliderCarsViews(Context context) {

        bankCardList = new ArrayList<>();
        bankCardList = BankCard.all();
        selectedBankCard = bankCardList.get(bankCardList.size() - 1);


        pager.setPageTransformer(true, new CustomPageTransformer(arrowLeft, arrowRight, pager, bankCardList.size() - 1));

        adapter = new SlidingCardAdapter(context, (ArrayList<BankCard>) bankCardList);
        pager.setAdapter(adapter);
        pager.setCurrentItem(bankCardList.size() - 1, true);

        dotsCount = adapter.getCount();
        dotsImg = new ImageView[dotsCount];

        // Clears dots left in the layout before this call, so only one dot per card is shown.
        dotsLayout.removeAllViews();

        for (int i = 0; i < dotsCount; i++) {
            dotsImg[i] = new ImageView(context);
            dotsImg[i].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.non_active_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(8, 0, 8, 0);

            dotsLayout.addView(dotsImg[i], params);
        }
        // Dot index = dotsCount - 1 - page. With 3 cards the pager starts on page 2, so dot 0 is
        // lit.
        dotsImg[dotsCount - 1 - pager.getCurrentItem()].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.active_dot_blue));


        arrowLeft.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int previous = pager.getCurrentItem();

                        // Moves one page back and hides the left arrow on reaching page 0. On page
                        // 0 the pager is simply set to the same page again.
                        if (previous > 0) {
                            pager.setCurrentItem(--previous);
                            if (previous == 0)
                                arrowLeft.setVisibility(View.INVISIBLE);
                        } else if (previous == 0) {
                            pager.setCurrentItem(previous);
                        }

                    }
                }
        );


        arrowRight.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int next = pager.getCurrentItem();

                        // Moves one page forward and hides the right arrow on reaching the last
                        // page. On the last page the pager is set to the same page again.
                        if (next < bankCardList.size() - 1) {
                            pager.setCurrentItem(++next);

                            if (next == bankCardList.size() - 1)
                                arrowRight.setVisibility(View.INVISIBLE);
                        } else if (next == bankCardList.size() - 1) {
                            pager.setCurrentItem(next);
                        }
                    }
                }
        );

        pager.addOnPageChangeListener(new CustomViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Page positions index bankCardList directly, so the selected card always follows
                // the visible page.
                selectedBankCard = bankCardList.get(position);
                // Dots are ordered opposite to the pages
                for (int i = 0; i < dotsCount; i++) {
                    dotsImg[dotsCount - 1 - i].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.non_active_dot));
                }

                // With 3 cards, selecting page 1 lights dot 1 and selecting page 0 lights dot 2.
                dotsImg[dotsCount - 1 - position].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.active_dot_blue));


            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });

        // The dot row is hidden when the card store returns exactly one card.
        if (BankCard.all().size() == 1) {
            dotsLayout.setVisibility(View.GONE);
        }
    }


    public BankCard getSelectedBankCard() {
        return selectedBankCard;
    }


    /**
     * The callback gets the dialog itself. The caller can then call getSelectedBankCard and decide
     * whether to dismiss it.
     */
    public interface OnAcceptListener {
        public abstract void onAccept(DialogInterface dialog);
    }


}
