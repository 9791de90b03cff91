/*
 * Shows BuildingCartableManager records in a RecyclerView, one cartable_list_row per record. Each
 * record goes to a CustomCartableManager widget together with the FactorStatus given at
 * construction. The outer mainRecyclerView is handed to each widget once, when its holder is
 * created, not on every bind. Unlike CatrableUserAdapter, it sets no click listener on rows.
 */
package com.lannedor.billpay.view.adapter.Manager_Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.models.BuildingCartableManager;
import com.lannedor.billpay.data.network.BuildingApi.ApiCartable;
import com.lannedor.billpay.view.widget.CustomCartableManager;

import java.util.List;

public class CatrableManagerAdapter extends RecyclerView.Adapter<CatrableManagerAdapter.MyCardHolder> {

    private Context context;
    private List<BuildingCartableManager> cartableList;


    View layoutProgressBar;
    /**
     * This is the enclosing list, passed into every row widget. It must be set before any holder
     * is created, and the constructor ensures that.
     */
    RecyclerView mainRecyclerView;

    ApiCartable.FactorStatus factorStatus;

    public CatrableManagerAdapter(Context context, List<BuildingCartableManager> cartableList, View layoutProgressBar, RecyclerView mainRecyclerView, ApiCartable.FactorStatus factorStatus) {
        this.context = context;
        this.cartableList = cartableList;
        this.layoutProgressBar = layoutProgressBar;
        this.mainRecyclerView = mainRecyclerView;
        this.factorStatus = factorStatus;
    }

    public class MyCardHolder extends RecyclerView.ViewHolder{

        public CustomCartableManager customCartable;
        /**
         * list_layout is looked up as a plain View, so the layout may use any view type for it.
         */
        public View list_layout;

        public MyCardHolder(View view) {
            super(view);
            customCartable = (CustomCartableManager) view.findViewById(R.id.custom_house_view);
            // This call is made here and not in onBindViewHolder because the reference is the same
            // for every item, so one call per holder is enough.
            customCartable.setMainRecyclerView(mainRecyclerView);
            list_layout = view.findViewById(R.id.list_layout);
        }
    }

    @Override
    public MyCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView =  LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cartable_list_row, parent, false);

        return new MyCardHolder(itemView);
    }


    @Override
    public void onBindViewHolder(MyCardHolder holder, final int position) {
        BuildingCartableManager buildingCartable = cartableList.get(position);
        // Only the item and the status are passed, not the whole list as in CatrableUserAdapter.
        holder.customCartable.setCartable(buildingCartable ,factorStatus);
    }

    @Override
    public int getItemCount() {
        return cartableList.size();
    }
}
