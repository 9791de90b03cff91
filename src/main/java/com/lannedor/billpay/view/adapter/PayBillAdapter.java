/*
 * Lists saved bills one row each, showing the title, a subtitle chosen by bill kind, the state of
 * the last payment as a coloured badge, an icon drawn grey or coloured according to that state,
 * and a tag icon for a building or unit assignment. A single selectedIndex, where -1 means none,
 * drives a one-row selection mode. A long press selects a row and reports it through
 * BillListAdapterInterface, and the next plain tap clears the selection instead of opening a row.
 * Every selection change calls notifyDataSetChanged, so the row that was highlighted before is
 * redrawn as well.
 */
package com.lannedor.billpay.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.callback.BillListAdapterInterface;
import com.lannedor.billpay.data.db.Bill;
import com.lannedor.billpay.data.db.MergedUnit;

import java.util.List;

public class PayBillAdapter extends RecyclerView.Adapter<PayBillAdapter.MyCardHolder> {

    public List<Bill> billList;
    public Context context;
    /**
     * May be null; each listener call below checks it first.
     */
    BillListAdapterInterface listAdaptersInterface;

    public PayBillAdapter(Context context, List<Bill> cartItems, BillListAdapterInterface itemListFragment) {

        this.context = context;
        this.billList = cartItems;
        this.listAdaptersInterface = itemListFragment;
        // -1 means that no row is selected.
        this.selectedIndex = -1;
    }

    @Override
    public MyCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.paybills_adapter_row_layout, parent, false);
        return new MyCardHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyCardHolder holder, final int position) {


        Bill item = billList.get(position);

        // Uses the row's adapter position as the id of its layout view.
        holder.list_layout.setId(position);
        holder.title.setText(item.toString());
        // With extra info present, the label prefix depends on the company: Fine gets the car-name
        // label, Phone gets the phone label, and any other company gets the mobile label. Without
        // extra info the subtitle is a fixed prefix followed by BillCode.
        if (item.getExtraInfo() != null && !item.getExtraInfo().equals("")) {
            if (item.getBillCompany().equals(Bill.BillCompany.Fine)) {
                holder.subTitle.setText(context.getResources().getString(R.string.car_name) + " " + item.getExtraInfo());
            } else if (item.getBillCompany().equals(Bill.BillCompany.Phone))
                holder.subTitle.setText(context.getResources().getString(R.string.extra_name_phone) + " " + item.getExtraInfo());
            else
                holder.subTitle.setText(context.getResources().getString(R.string.extra_name_mobile) + " " + item.getExtraInfo());

        } else {
            holder.subTitle.setText("شناسه " + item.BillCode);
        }

        // The badge is written only when a last payment exists; otherwise this bind leaves it
        // untouched.
        if (item.getLast() != null) {
            holder.last_paybill_state.setText(item.getLast().State.toString());

            // Payed gives green text on a green badge, NoPayed a red badge, Expire an orange
            // badge, and any other state a grey badge.
            if (item.getLast().State.equals(Bill.BillState.Payed)) {
                holder.last_paybill_state.setTextColor(context.getResources().getColor(R.color.green_text_color));
                holder.last_paybill_state.setBackgroundResource(R.drawable.green_background);
            } else if (item.getLast().State.equals(Bill.BillState.NoPayed)) {
                holder.last_paybill_state.setTextColor(context.getResources().getColor(R.color.white));
                holder.last_paybill_state.setBackgroundResource(R.drawable.red_background);
            } else if (item.getLast().State.equals(Bill.BillState.Expire)) {
                holder.last_paybill_state.setTextColor(context.getResources().getColor(R.color.white));
                holder.last_paybill_state.setBackgroundResource(R.drawable.orange_background);
            } else {
                holder.last_paybill_state.setTextColor(context.getResources().getColor(R.color.white));
                holder.last_paybill_state.setBackgroundResource(R.drawable.gray_background);
            }
        }


        // Paid or postponed bills get the grey icon on the neutral list background. Every other
        // bill, including one with no last payment, gets its coloured icon and its own background
        // drawable.
        if (item.getLast() != null && (item.getLast().State.equals(Bill.BillState.Payed) || item.getLast().State.equals(Bill.BillState.Postponed))) {
            try {
                holder.icon_background.setBackgroundResource(R.drawable.list_icon_background);
                holder.icon.setImageResource(item.getBillGrayIconRes());

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            holder.icon_background.setBackgroundResource(item.getBillViewDrawableBottom());
            holder.icon.setImageResource(item.getBillColoredIconRes());
        }

        // A buildingId other than -1 takes priority and shows the building tag. Otherwise a house
        // shows the house tag when its type is MergedUnitType.house and the unit tag for any other
        // type, and with neither the tag is hidden.
        if (item.getLast() != null && item.getLast().buildingId != -1L) {

            holder.building_assign_icon.setVisibility(View.VISIBLE);
            holder.building_assign_icon.setImageResource(R.mipmap.icon_list_tag_energy_for_building);
        } else if (item.getLast() != null && item.getLast().getHouse() != null) {
            holder.building_assign_icon.setVisibility(View.VISIBLE);
            holder.building_assign_icon.setImageResource(item.getLast().getHouse().getMergedUnitType().equals(MergedUnit.MergedUnitType.house) ? R.mipmap.icon_list_tag_energy_for_energy : R.mipmap.icon_list_tag_energy_for_unit);
        } else
            holder.building_assign_icon.setVisibility(View.GONE);


        // Only the selected row gets the highlight colour; every other row is reset to the
        // clickable background, which recycled holders need.
        if (selectedIndex != -1)
            if (position == selectedIndex)
                holder.list_layout.setBackgroundColor(context.getResources().getColor(R.color.checkbox_mark_color));

            else
                holder.list_layout.setBackgroundResource(R.drawable.cardview_click);
        else
            holder.list_layout.setBackgroundResource(R.drawable.cardview_click);

        // The listener captures the position passed to this bind. Returning true consumes the long
        // press, so no click follows it.
        holder.list_layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                selectedIndex = position;
                notifyDataSetChanged();

                if (listAdaptersInterface != null)
                    listAdaptersInterface.listItemBillLongClicked(position);

                return true;
            }
        });

        // If a selection exists, the tap only clears it and calls the no-argument listItemClick.
        // The tap reports its own position only when nothing is selected.
        holder.list_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (selectedIndex != -1) {

                    selectedIndex = -1;
                    notifyDataSetChanged();

                    if (listAdaptersInterface != null)
                        listAdaptersInterface.listItemClick();
                } else if (listAdaptersInterface != null)
                    listAdaptersInterface.listItemClick(position);
            }
        });


    }

    @Override
    public int getItemCount() {
        return billList.size();
    }

    public class MyCardHolder extends RecyclerView.ViewHolder {
        public View list_layout;

        public ImageView icon;
        public TextView title, subTitle, last_paybill_state;
        ImageView building_assign_icon;
        View icon_background;


        public MyCardHolder(View view) {
            super(view);
            list_layout = view.findViewById(R.id.list_layout);
            this.icon = (ImageView) view.findViewById(R.id.icon);
            this.title = (TextView) view.findViewById(R.id.title);
            this.subTitle = (TextView) view.findViewById(R.id.subtitle);

            this.last_paybill_state = (TextView) view.findViewById(R.id.last_paybill_state);
            this.building_assign_icon = (ImageView) view.findViewById(R.id.building_assign_icon);
            this.icon_background = view.findViewById(R.id.icon_background);

        }
    }

    /**
     * Index of the long-pressed row, or -1; it is changed only by the row listeners above.
     */
    int selectedIndex;


}
