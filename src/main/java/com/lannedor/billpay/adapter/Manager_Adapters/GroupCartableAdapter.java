/*
 * Lists group cartables as rows that show the group title, a fixed unit-count label with the
 * count, and the share month name with its year. Tapping a row opens GroupCartableDetailActivity
 * for that group, passing the building id, the group id and the factor status this adapter was
 * created with.
 */
package com.lannedor.billpay.adapter.Manager_Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.activity.managerActivities.GroupCartableDetailActivity;
import com.lannedor.billpay.db.Building;
import com.lannedor.billpay.models.GroupCartable;
import com.lannedor.billpay.remote_api.BuildingApi.ApiCartable;
import com.lannedor.billpay.timeDate.SolarDate;

import java.util.List;

public class GroupCartableAdapter extends RecyclerView.Adapter<GroupCartableAdapter.MyCardHolder> {

    private List<GroupCartable> cartableList;
    Context context;
    /**
     * The same status is passed on to every row's detail screen; it is not read from the
     * individual groups.
     */
    ApiCartable.FactorStatus factorStatus;
    Building thisBuilding;

    public GroupCartableAdapter(Context context, List<GroupCartable> cartableList,ApiCartable.FactorStatus factorStatus,Building thisBuilding) {
        this.cartableList = cartableList;
        this.factorStatus = factorStatus;
        this.context = context;
        this.thisBuilding = thisBuilding;
    }

    @Override
    public MyCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.group_cartable_list_row, parent, false);

        return new MyCardHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyCardHolder holder, int position) {

        final GroupCartable groupCartable = cartableList.get(position);
        holder.title.setText(groupCartable.getGroupTitle());


        holder.subTitle.setText( "تعداد واحدها: " + groupCartable.getUnitsCount());

        // The share month is stored as a string and parsed before SolarDate.getMonthName is
        // called, so a non-numeric month throws NumberFormatException during the bind.
        holder.date.setText(SolarDate.getMonthName(Integer.parseInt(groupCartable.getShareMonth())) +" " + groupCartable.getShareYear());

        holder.list_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The detail activity has to read these exact extra keys. The status is sent as
                // its toString text, and thisBuilding is only dereferenced here, at click time.
                Intent intent=new Intent(context, GroupCartableDetailActivity.class);
                intent.putExtra("this_building", thisBuilding.spBuildingId);
                intent.putExtra("factor_category_id", groupCartable.getGroupId());
                intent.putExtra("factor_status", factorStatus.toString());
                context.startActivity(intent);
            }
        });

    }



    @Override
    public int getItemCount() {
        return cartableList.size();
    }

    public class MyCardHolder extends RecyclerView.ViewHolder {
        public View list_layout;
        protected TextView title;
        protected TextView subTitle;
        protected ImageView smallIcon;

        TextView date;

        public MyCardHolder(View view) {
            super(view);

            list_layout = (View) view.findViewById(R.id.list_layout);
            title = (TextView) view.findViewById(R.id.title);
            subTitle = (TextView) view.findViewById(R.id.sub_title);
            smallIcon = (ImageView) view.findViewById(R.id.small_icon);
            date = (TextView)view.findViewById(R.id.date);


        }
    }

}
