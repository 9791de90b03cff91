/*
 * Lists BuildingCartableManager cartables. Each row is drawn by a CustomCartableUser view, which
 * receives the row's cartable, the adapter's FactorStatus and the whole list. Tapping a row opens
 * FactorDetailActivity with the cartable sent as the factor_extra extra.
 */
package com.lannedor.billpay.view.adapter.Manager_Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.network.BuildingApi.ApiCartable;
import com.lannedor.billpay.models.BuildingCartableManager;
import com.lannedor.billpay.view.activity.sabzpardazActivities.FactorDetailActivity;
import com.lannedor.billpay.view.widget.CustomCartableUser;

import java.util.List;

public class CatrableUserAdapter extends RecyclerView.Adapter<CatrableUserAdapter.MyCardHolder> {

    private Context context;
    private List<BuildingCartableManager> cartableList;
    int backColor, clickBackColor;
    View layoutProgressBar;
    /**
     * Fixed for the adapter's lifetime and passed to every row, so all rows use the same status.
     */
    ApiCartable.FactorStatus factorStatus;

    public CatrableUserAdapter(Context context, List<BuildingCartableManager> cartableList, int backColor, int clickBackColor, View layoutProgressBar, ApiCartable.FactorStatus factorStatus) {
        this.context = context;
        this.cartableList = cartableList;
        this.backColor = backColor;
        this.clickBackColor = clickBackColor;
        this.layoutProgressBar = layoutProgressBar;
        this.factorStatus = factorStatus;
    }

    @Override
    public MyCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cartable_list_user_row, parent, false);
        return new MyCardHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyCardHolder holder, int position) {
        BuildingCartableManager cartable = cartableList.get(position);
        holder.customCartable.setCartable(cartable,factorStatus,cartableList);
        // The listener captures this row's cartable at bind time; rebinding a recycled holder
        // replaces it with the new row's listener.
        holder.list_layout.setOnClickListener(view -> {
            Intent intent = new Intent(context, FactorDetailActivity.class);
            // A cartable object can be an extra only if BuildingCartableManager is Serializable or
            // Parcelable, and the started activity gets a marshalled copy, not this instance.
            intent.putExtra("factor_extra",cartable);
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return cartableList.size();
    }

    public class MyCardHolder extends RecyclerView.ViewHolder {
        public CustomCartableUser customCartable;
        public LinearLayout list_layout;
        public LinearLayout dateLayout;

        /**
         * Finds the row's views once, when the layout is inflated.
         */
        public MyCardHolder(View itemView) {
            super(itemView);
            customCartable = itemView.findViewById(R.id.custom_house_view);
            list_layout = itemView.findViewById(R.id.list_layout);
            dateLayout= itemView.findViewById(R.id.date_layout);
        }
    }
}
