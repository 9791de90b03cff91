/*
 * Shows a list of BuildingCartableManager records in a RecyclerView, one cartable_list_user_row
 * per record. Each row's CustomCartableUser widget gets its record, the FactorStatus given at
 * construction and the whole list. Tapping a row's list_layout opens FactorDetailActivity carrying
 * that record. The adapter keeps the caller's list object itself, so the caller must call a notify
 * method after changing it.
 */
package com.lannedor.billpay.adapter.Manager_Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.activity.sabzpardazActivities.FactorDetailActivity;
import com.lannedor.billpay.models.BuildingCartableManager;
import com.lannedor.billpay.remote_api.BuildingApi.ApiCartable;
import com.lannedor.billpay.widget.CustomCartableUser;

import java.util.List;

public class CatrableUserAdapter extends RecyclerView.Adapter<CatrableUserAdapter.MyCardHolder>{

    private Context context;
    private List<BuildingCartableManager> cartableList;
    int backColor ;
    int clickBackColor;
    View layoutProgressBar;

    ApiCartable.FactorStatus factorStatus;


     /**
      * The context must be able to start activities, because row clicks call context.startActivity
      * on it.
      */
     public CatrableUserAdapter(Context context, List<BuildingCartableManager> cartableList, int backColor, int clickBackColor, View layoutProgressBar, ApiCartable.FactorStatus factorStatus) {
        this.context = context;
        this.cartableList = cartableList;
        this.backColor = backColor;
        this.clickBackColor = clickBackColor;
        this.layoutProgressBar = layoutProgressBar;
        this.factorStatus = factorStatus;
     }

    /**
     * Looks up the row's views once per inflated row, so binding does not repeat findViewById. The
     * casts assume cartable_list_user_row defines these ids with these view types.
     */
    public class MyCardHolder extends RecyclerView.ViewHolder{

        public CustomCartableUser customCartable;

        public LinearLayout list_layout;
        public LinearLayout dateLayout;

        public MyCardHolder(View view) {
            super(view);
            customCartable = (CustomCartableUser) view.findViewById(R.id.custom_house_view);
            list_layout = (LinearLayout) view.findViewById(R.id.list_layout);
            dateLayout = (LinearLayout) view.findViewById(R.id.date_layout);
        }
    }

    @Override
    public MyCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView =  LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cartable_list_user_row, parent, false);

        return new MyCardHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyCardHolder holder, final int position) {
        // The record is captured as final so the click listener below sends the item that was
        // bound at this moment.
        final BuildingCartableManager buildingCartable = cartableList.get(position);
        // The row widget does the rendering. It receives the item, the FactorStatus from the
        // constructor and the full list.
        holder.customCartable.setCartable(buildingCartable ,factorStatus, cartableList);

        // A new listener is set on every bind, so a recycled holder drops the listener of the item
        // it showed before.
        holder.list_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context, FactorDetailActivity.class);
                // The record travels inside the Intent, so its class must be Serializable or
                // Parcelable. The key factor_extra must match the key FactorDetailActivity reads.
                intent.putExtra("factor_extra", buildingCartable);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return cartableList.size();
    }

}
