/*
 * Shows group cartables as rows with a title, a unit count and a share month and year, and opens
 * GroupCartableDetailActivity for the clicked group. The building and factor status passed to the
 * constructor are the same for every row and are sent to the detail screen along with that row's
 * group id.
 */
package com.lannedor.billpay.view.adapter.Manager_Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.data.network.BuildingApi.ApiCartable;
import com.lannedor.billpay.models.GroupCartable;
import com.lannedor.billpay.utils.timeDate.SolarDate;
import com.lannedor.billpay.view.activity.ManagerActivities.GroupCartableDetailActivity;

import java.util.List;

public class GroupCartableAdapter extends RecyclerView.Adapter<GroupCartableAdapter.MyCardHolder> {


    private List<GroupCartable> cartableList;
    Building thisBuilding;
    ApiCartable.FactorStatus factorStatus;
    Context context;

    public class MyCardHolder extends RecyclerView.ViewHolder {

        public View list_layout;
        protected TextView title;
        protected TextView subTitle;
        protected ImageView smallIcon;
        TextView date;


        public MyCardHolder(final View view) {

            super(view);
            list_layout = view.findViewById(R.id.list_layout);
            title =  view.findViewById(R.id.title);
            subTitle = view.findViewById(R.id.sub_title);
            smallIcon = view.findViewById(R.id.small_icon);
            date = view.findViewById(R.id.date);
        }
    }


    /**
     * The list is kept by reference and read on each bind, so changes to it need the usual notify
     * calls before they are shown.
     */
    public GroupCartableAdapter(Context context, List<GroupCartable> moviesList, ApiCartable.FactorStatus factorStatus, Building thisBuilding) {
        this.cartableList = moviesList;
        this.factorStatus = factorStatus;
        this.context =context;
        this.thisBuilding =thisBuilding;
    }

    @Override
    public MyCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View b = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.group_cartable_list_row, parent, false);
        return new MyCardHolder(b);
    }

    @Override
    public void onBindViewHolder(final MyCardHolder holder, int position) {
        final GroupCartable groupCartable = cartableList.get(position);
        // A null entry shows an empty row with no click listener.
        if (null == groupCartable) {
            holder.title.setText("");
            holder.subTitle.setText("");
            holder.date.setText("");
            holder.list_layout.setOnClickListener(null);
            return;
        }
        // The subtitle is a fixed prefix followed by the group's unit count.
        holder.title.setText(groupCartable.getGroupTitle());
        holder.subTitle.setText("تعداد واحدها: " + groupCartable.getUnitsCount());
        // The share month is parsed with Integer.parseInt before SolarDate.getMonthName turns it
        // into a name. A non-numeric month throws NumberFormatException during the bind.
        holder.date.setText(SolarDate.getMonthName(Integer.parseInt(groupCartable.getShareMonth()))+" "+groupCartable.getShareYear());
        holder.list_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent activity = new Intent(context, GroupCartableDetailActivity.class);

                // thisBuilding is read only when the row is clicked, so it must be non-null by
                // then. factorStatus is sent by its toString value, so the receiver has to rebuild
                // it from that text.
                activity.putExtra("this_building", thisBuilding.spBuildingId);
                activity.putExtra("factor_category_id", groupCartable.getGroupId());
                activity.putExtra("factor_status", factorStatus.toString());
                context.startActivity(activity);

            }
        });
    }

    @Override
    public int getItemCount() {
        return cartableList.size();
    }

}
