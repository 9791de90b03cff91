/*
 * Lists building charge definitions as rows, with single-row selection by long press. A bind fills
 * in the title, a schedule line and the number of units in the charge's category group. A tap
 * opens ChargeViewActivity for the charge's category and building, but while a row is selected the
 * tap only clears the selection. The selection lives in selectedIndex and is reported through
 * ListAdaptersInterface. The static sortUnits orders charges by the numeric title of their merged
 * unit.
 */
package com.lannedor.billpay.view.adapter.Manager_Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.callback.ListAdaptersInterface;
import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.data.db.BuildingUnitCharge;
import com.lannedor.billpay.data.db.MergedUnit;
import com.lannedor.billpay.view.activity.ManagerActivities.ChargeViewActivity;
import com.lannedor.billpay.view.widget.CustomSnackBar;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SharedFixtAdapter extends RecyclerView.Adapter<SharedFixtAdapter.MyHolder> {

    List<BuildingUnitCharge> chargeList;
    private Context context;
    int backColor, clickBackColor;
    View layoutProgressBar;
    CustomSnackBar customSnackBar;
    Building thisBuilding;
    /**
     * Optional; every call through it checks for null first.
     */
    ListAdaptersInterface listAdaptersInterface;
    /**
     * -1 means no selection; otherwise it holds the position of the long-pressed row.
     */
    int selectedIndex;

    public SharedFixtAdapter(Context context, List<BuildingUnitCharge> chargeList, int backColor, int clickBackColor, View layoutProgressBar, CustomSnackBar customSnackBar, Building thisBuilding, ListAdaptersInterface listAdaptersInterface) {
        this.context = context;
        this.chargeList = chargeList;
        this.backColor = backColor;
        this.clickBackColor = clickBackColor;
        this.layoutProgressBar = layoutProgressBar;
        this.customSnackBar = customSnackBar;
        this.thisBuilding = thisBuilding;
        this.listAdaptersInterface = listAdaptersInterface;
        this.selectedIndex = -1;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.charge_list_row, parent, false);
        return new MyHolder(v);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final MyHolder holder, @SuppressLint("RecyclerView") final int position) {

        AnimationUtils.loadAnimation(context, R.anim.slide_down);

        final BuildingUnitCharge charge = chargeList.get(position);

        holder.title.setText(charge.title);
        holder.list_layout.setBackgroundResource(R.drawable.cardview_click);

        String chargePay = "";
        // payPeriod must not be null. "1" shows the pay day followed by a monthly phrase, while
        // any other value, for example "3", shows an "every 3 months" phrase.
        if (charge.payPeriod.equals("1")) {
            chargePay += charge.payDay + " م";
            chargePay += " هر ماه";
        } else {
            chargePay += "هر " + charge.payPeriod + " ماه";
        }
        // The start is year and month joined by a slash with no padding, so month 7 prints as 7.
        chargePay = chargePay + " از " + charge.startYear + "/" + charge.startMonth;
        holder.subTitle.setText(chargePay);
        holder.icon.setImageResource(R.mipmap.mmenu_icon_apartment_charges);

        // Fetches the category group on every bind; the row shows its size as the unit count.
        List<BuildingUnitCharge> group = BuildingUnitCharge.getGroup(charge.categoryId);
        holder.unit_id.setText(group.size() + " واحد");

        // Only the selected row gets the highlight colour. The else branch restores the drawable
        // because a recycled holder may still carry the highlight.
        if (selectedIndex != -1 && position == selectedIndex) {
            holder.list_layout.setBackgroundColor(context.getResources().getColor(R.color.checkbox_mark_color));
        } else {
            holder.list_layout.setBackgroundResource(R.drawable.cardview_click);
        }

        holder.list_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // While a row is selected, a tap only clears the selection, redraws every row and
                // reports listItemClick; it does not navigate.
                if (selectedIndex != -1) {

                    selectedIndex = -1;
                    notifyDataSetChanged();

                    if (listAdaptersInterface != null) {
                        listAdaptersInterface.listItemClick();
                    }

                    return;
                }

                // Uses the position captured at bind time. The two extras carry the category id
                // and building id that ChargeViewActivity is started with.
                Intent intent = new Intent(context, ChargeViewActivity.class);
                intent.putExtra("charge_category_id", chargeList.get(position).categoryId);
                intent.putExtra("this_building", chargeList.get(position).buildingId);
                context.startActivity(intent);
            }
        });


        // Every bind hides the snackbar's home view.
        customSnackBar.getShowHome().setVisibility(View.GONE);
        holder.list_layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                // Selecting then redrawing every row removes the old highlight from any previously
                // selected row. Returning true consumes the long press, so the click listener does
                // not also fire.
                selectedIndex = position;
                notifyDataSetChanged();

                if (listAdaptersInterface != null) {
                    listAdaptersInterface.listItemLongClicked(position);
                }

                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return chargeList.size();
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView subTitle;
        public TextView unit_id;
        ImageView icon;
        public RelativeLayout list_layout;

        public MyHolder(@NonNull View v) {
            super(v);
            list_layout = v.findViewById(R.id.list_layout);
            title = v.findViewById(R.id.title);
            subTitle = v.findViewById(R.id.sub_title);
            unit_id = v.findViewById(R.id.unit_id);
            icon = v.findViewById(R.id.icon);
        }
    }

    /**
     * Sorts in place and returns the same list. Each spUnitId's MergedUnit title must parse as an
     * integer, or NumberFormatException is thrown. Titles "2" and "10" sort as 2 before 10, unlike
     * string order.
     */
    public static List<BuildingUnitCharge> sortUnits(List<BuildingUnitCharge> list) {
        Collections.sort(list, new Comparator<BuildingUnitCharge>() {
            @Override
            public int compare(BuildingUnitCharge o1, BuildingUnitCharge o2) {

                String item1 = String.valueOf(MergedUnit.get(o1.spUnitId).title);
                String item2 = String.valueOf(MergedUnit.get(o2.spUnitId).title);

                int result = Integer.parseInt(item1) - Integer.parseInt(item2);
                return result;
            }
        });
        return list;
    }
}
