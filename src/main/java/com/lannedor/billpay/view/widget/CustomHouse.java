/*
 * Shows one merged unit as a card. setHouse fills the title, type and icon, and for each of water,
 * electricity and gas it looks up the linked bill, colors that utility's icon and collects the
 * bill into houseAllBills. That list then feeds a new CustomBillAdapter on the RecyclerView. The
 * detail button opens MergedUnitDetailActivity with the stored unit's id, so setHouse must receive
 * a non-null unit before the button is clicked.
 */
package com.lannedor.billpay.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.Bill;
import com.lannedor.billpay.data.db.MergedUnit;
import com.lannedor.billpay.view.activity.sabzpardazActivities.MergedUnitDetailActivity;
import com.lannedor.billpay.view.adapter.CustomBillAdapter;

import java.util.ArrayList;
import java.util.List;

public class CustomHouse extends LinearLayout {
    protected TextView houseTitle;
    public RecyclerView billRecycleView;

    TextView showDetailButton;
    protected TextView houseType;
    protected ImageView houseIcon;

    public LinearLayout collapsablelayout;
    protected ImageView waterAssignedImageView;
    protected ImageView elecAssignedImageView;
    protected ImageView gasAssignedImageView;

    public ImageView bottomArrow;
    public TextView textViewNoAssign;


     /**
      * Last non-null unit passed to setHouse; stays null until then and is read by the detail
      * button's click handler.
      */
     MergedUnit houses;
    /**
     * Built once in ui_init and cleared on every setHouse call, then handed to each new adapter.
     */
    public List<Bill> houseAllBills;

    public CustomHouse(Context context) {
        super(context);

        // 0 means no default style attribute is applied.
        ui_init(0, null);
    }

    public CustomHouse(Context context, AttributeSet attrs) {
        super(context, attrs);

        ui_init(0, attrs);
    }

    @SuppressLint("NewApi")
    public CustomHouse(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);

        ui_init(style, attrs);
    }

    private void ui_init(int style, AttributeSet attrs) {
        String title = "";
        String detailButton = "";
        Integer contentType = 0;

        if (attrs != null) {
            // The constructor's style is passed as defStyleAttr, so theme defaults apply where the
            // XML omits a value.
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomHouseView, style, 0);
            title = a.getString(R.styleable.CustomHouseView_chv_title);
            detailButton = a.getString(R.styleable.CustomHouseView_chv_detail_button);
            contentType = a.getInteger(R.styleable.CustomHouseView_chv_content_type, 0);
            a.recycle();
        }

        inflate(getContext(), R.layout.view_house, this);

        // force left-to-right layout
        if(android.os.Build.VERSION.SDK_INT>= Build.VERSION_CODES.JELLY_BEAN_MR1){
            this.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }


        houseTitle =  (TextView) findViewById(R.id.house_title);
        houseType = (TextView) findViewById(R.id.house_type);
        houseIcon=(ImageView) findViewById(R.id.house_icon);
        showDetailButton = (TextView) findViewById(R.id.show_detail);

        waterAssignedImageView = (ImageView) findViewById(R.id.water_assigned);
        elecAssignedImageView = (ImageView) findViewById(R.id.elec_assigned);
        gasAssignedImageView = (ImageView) findViewById(R.id.gas_assigned);

        bottomArrow = (ImageView) findViewById(R.id.arrow_bottom);
        collapsablelayout = (LinearLayout) findViewById(R.id.collapse_layout);

        billRecycleView = (RecyclerView) findViewById(R.id.bill_recycle);
        textViewNoAssign = (TextView) findViewById(R.id.text_no_assign);
        houseAllBills = new ArrayList<>();


        showDetailButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The unit id is sent under the extra key houseId.
                Intent i = new Intent(getContext(), MergedUnitDetailActivity.class);
                i.putExtra("houseId", Long.valueOf(houses.spMergedUnitId));
                getContext().startActivity(i);
            }
        });


        RelativeLayout staticHeader = (RelativeLayout) findViewById(R.id.house_view);
    }

    public void setHouse(MergedUnit houses) {
        // Clearing runs before the null check, so a null unit gives an empty bill list while the
        // labels and icons keep the previous unit's values.
        houseAllBills.clear();
        if(houses!=null){
            this.houses=houses;
            houseTitle.setText(houses.title);
            // The type is shown in parentheses, for example a type printing as Villa shows as
            // (Villa).
            houseType.setText("("+houses.houseType.toString()+")");
            houseIcon.setImageResource(MergedUnit.getHouseIconWithType(houses.houseType));

            // Each utility field holds a bill id as decimal text; for example, with unitWater "42"
            // and bill 42 stored, the water icon is colored and that bill is added, while a null
            // field or a missing bill shows the gray icon. Long.parseLong throws
            // NumberFormatException on non-numeric text.
            if(this.houses.unitWater!=null && Bill.get(Long.parseLong(this.houses.unitWater))!=null){
                waterAssignedImageView.setImageResource(R.mipmap.new_icon_water);
                houseAllBills.add(Bill.get(Long.parseLong(this.houses.unitWater)));
            }else waterAssignedImageView.setImageResource(R.mipmap.new_icon_water_gray);

            if(this.houses.unitElec!=null && Bill.get(Long.parseLong(this.houses.unitElec))!=null){
                elecAssignedImageView.setImageResource(R.mipmap.new_icon_power);
                houseAllBills.add(Bill.get(Long.parseLong(this.houses.unitElec)));
            }else elecAssignedImageView.setImageResource(R.mipmap.new_icon_power_gray);

            if(houses.unitGas!=null && Bill.get(Long.parseLong(this.houses.unitGas))!=null){
                gasAssignedImageView.setImageResource(R.mipmap.new_icon_gas);
                houseAllBills.add(Bill.get(Long.parseLong(this.houses.unitGas)));
            }else gasAssignedImageView.setImageResource(R.mipmap.new_icon_gas_gray);

        }

        // The list order is water, electricity, gas, skipping any without a bill, so a unit with
        // only water and gas gets two rows.
        CustomBillAdapter adapter = new CustomBillAdapter(getContext(), houseAllBills, R.layout.custom_bill_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        billRecycleView.setLayoutManager(mLayoutManager);
        billRecycleView.setItemAnimator(new DefaultItemAnimator());
        // Tells RecyclerView that adapter changes do not alter the view's own size, which lets it
        // skip relayout on item changes.
        billRecycleView.setHasFixedSize(true);



        billRecycleView.setAdapter(adapter);

    }


}
