/*
 * Lists saved bills as clickable rows and keeps a single-selection state driven by long presses.
 * Each bind fills the title and subtitle from the Bill, styles the state badge and icon from the
 * last payment record returned by getLast(), and shows a tag when that record is tied to a
 * building or a merged unit. All rows share selectedIndex: a long press sets it and redraws the
 * list, and a later tap clears it. Both report to the optional BillListAdapterInterface.
 */
package com.lannedor.billpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.BillListAdapterInterface;
import com.lannedor.billpay.R;
import com.lannedor.billpay.db.Bill;
import com.lannedor.billpay.db.MergedUnit;

import java.util.List;

public class PayBillAdapter extends RecyclerView.Adapter<PayBillAdapter.MyCardHolder> {
    public Context context;
    public List<Bill> billList;
    /**
     * Position of the long-pressed row, or -1 when nothing is selected; each bind compares it with
     * the row's position to choose the highlight.
     */
    int selectedIndex;
    BillListAdapterInterface listAdaptersInterface;

    public PayBillAdapter(Context con, List<Bill> list, BillListAdapterInterface listAdaptersInterface) {
        this.context = con;
        this.billList = list;
        this.listAdaptersInterface = listAdaptersInterface;
        selectedIndex = -1;
    }

    @Override
    public MyCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.paybills_adapter_row_layout, parent, false);

        MyCardHolder myViewHolder = new MyCardHolder(itemView);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyCardHolder holder, final int position) {

        Bill data = billList.get(position);
        holder.list_layout.setId(position);
        holder.title.setText(data.toString());
        // When extra info is non-empty, the subtitle label depends on the company: Fine uses the
        // car-name string, Phone uses the phone label, and every other company uses the mobile
        // label. With no extra info it falls back to the bill code.
        if (data.getExtraInfo() != null && !data.getExtraInfo().equals("")) {
            if (data.getBillCompany().equals(Bill.BillCompany.Fine))
                holder.subTitle.setText(context.getResources().getString(R.string.car_name) + " " + data.getExtraInfo());
            else if (data.getBillCompany().equals(Bill.BillCompany.Phone))
                holder.subTitle.setText(context.getResources().getString(R.string.extra_name_phone) + " " + data.getExtraInfo());
            else
                holder.subTitle.setText(context.getResources().getString(R.string.extra_name_mobile) + " " + data.getExtraInfo());
        } else holder.subTitle.setText("شناسه " + String.valueOf(data.BillCode));

        // The badge is restyled only when there is a last record: Payed is green, NoPayed red,
        // Expire orange, and any other state gray.
        if (data.getLast() != null) {
            holder.last_paybill_state.setText(data.getLast().State.toString());
            if (data.getLast().State.equals(Bill.BillState.Payed)) {
                holder.last_paybill_state.setTextColor(context.getResources().getColor(R.color.green_text_color));
                holder.last_paybill_state.setBackgroundResource(R.drawable.green_background);
            } else if (data.getLast().State.equals(Bill.BillState.NoPayed)) {
                holder.last_paybill_state.setTextColor(context.getResources().getColor(R.color.white));
                holder.last_paybill_state.setBackgroundResource(R.drawable.red_background);
            } else if (data.getLast().State.equals(Bill.BillState.Expire)) {
                holder.last_paybill_state.setTextColor(context.getResources().getColor(R.color.white));
                holder.last_paybill_state.setBackgroundResource(R.drawable.orange_background);
            } else {
                holder.last_paybill_state.setTextColor(context.getResources().getColor(R.color.white));
                holder.last_paybill_state.setBackgroundResource(R.drawable.gray_background);
            }
        }
        // A row gets the coloured icon on its bill-specific background unless the last record is
        // Payed or Postponed. For example, no record or an Expire record gives the coloured icon,
        // and a Payed record gives the gray one on the shared list background.
        if (data.getLast() == null || (!data.getLast().State.equals(Bill.BillState.Payed) && !data.getLast().State.equals(Bill.BillState.Postponed))) {
            holder.icon_background.setBackgroundResource(data.getBillViewDrawableBottom());
            holder.icon.setImageResource(data.getBillColoredIconRes());
        } else {
            // Exceptions from the gray icon lookup are printed and swallowed so the bind
            // continues.
            try {
                holder.icon_background.setBackgroundResource(R.drawable.list_icon_background);
                holder.icon.setImageResource(data.getBillGrayIconRes());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // A buildingId other than -1 wins over a house link. Otherwise a linked MergedUnit picks
        // the house or unit tag by its type, and with neither the tag is hidden.
        if (data.getLast() != null && data.getLast().buildingId != -1) {
            holder.building_assign_icon.setVisibility(View.VISIBLE);
            holder.building_assign_icon.setImageResource(R.mipmap.icon_list_tag_energy_for_building);
        } else if (data.getLast() != null && data.getLast().getHouse() != null) {
            holder.building_assign_icon.setVisibility(View.VISIBLE);
            boolean isHouse = data.getLast().getHouse().getMergedUnitType().equals(MergedUnit.MergedUnitType.house);
            holder.building_assign_icon.setImageResource(isHouse ? R.mipmap.icon_list_tag_energy_for_energy : R.mipmap.icon_list_tag_energy_for_unit);
        } else {
            holder.building_assign_icon.setVisibility(View.GONE);
        }

        // Only the row at selectedIndex gets the solid highlight colour. All others get the
        // clickable card drawable back, which matters for recycled views.
        if (selectedIndex != -1 && (position == selectedIndex)) {
            holder.list_layout.setBackgroundColor(context.getResources().getColor(R.color.checkbox_mark_color));
        } else {
            holder.list_layout.setBackgroundResource(R.drawable.cardview_click);
        }

        // position is captured at bind time. Redrawing every row moves the highlight to this one
        // before the listener is told, and returning true consumes the press so the tap listener
        // does not also fire.
        holder.list_layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                selectedIndex = position;
                PayBillAdapter.this.notifyDataSetChanged();
                if (listAdaptersInterface != null)
                    listAdaptersInterface.listItemBillLongClicked(position);
                return true;
            }
        });

        // While a row is selected, any tap only clears the selection and calls the no-argument
        // listItemClick. A tap reports its own position only when nothing is selected.
        holder.list_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (selectedIndex != -1) {
                    selectedIndex = -1;
                    PayBillAdapter.this.notifyDataSetChanged();
                    if (listAdaptersInterface != null)
                        listAdaptersInterface.listItemClick();

                } else if (listAdaptersInterface != null) {
                    listAdaptersInterface.listItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return billList.size();
    }

    public class MyCardHolder extends RecyclerView.ViewHolder {

        public View list_layout;
        View icon_background;
        public ImageView icon;
        ImageView building_assign_icon;
        public TextView title, subTitle, last_paybill_state;


        public MyCardHolder(View view) {
            super(view);
            list_layout = view.findViewById(R.id.list_layout);
            icon = (ImageView) view.findViewById(R.id.icon);
            title = (TextView) view.findViewById(R.id.title);
            subTitle = (TextView) view.findViewById(R.id.subtitle);
            last_paybill_state = (TextView) view.findViewById(R.id.last_paybill_state);
            building_assign_icon = (ImageView) view.findViewById(R.id.building_assign_icon);
            icon_background = view.findViewById(R.id.icon_background);

        }


    }
}
