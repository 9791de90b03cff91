/*
 * Shows creditor cartable entries. Each row hands its content to a CustomCartableCreditorManager
 * view, passing the entry and the factor status that the whole adapter shares. Rows alternate
 * between two background resources depending on whether their position is even or odd.
 */
package com.lannedor.billpay.view.adapter.Manager_Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.models.BuildingCartableManager;
import com.lannedor.billpay.data.network.BuildingApi.ApiCartable;
import com.lannedor.billpay.view.widget.CustomCartableCreditorManager;

import java.util.List;

public class CartableCreditorManagerAdapter extends RecyclerView.Adapter<CartableCreditorManagerAdapter.MyCardHolder> {

    private Context context;
    private List<BuildingCartableManager> cartableList;
    /**
     * This and clickBackColor are drawable resource ids, not colour values, because both are
     * passed to setBackgroundResource.
     */
    int backColor;
    int clickBackColor;
    boolean expand;
    View layoutProgressBar;
    /**
     * The same status applies to every row and is passed into each setCartable call.
     */
    ApiCartable.FactorStatus factorStatus;

    RecyclerView mainRecyclerView;

    public CartableCreditorManagerAdapter(Context context, List<BuildingCartableManager> cartableList, int backColor, int clickBackColor, View layoutProgressBar, RecyclerView mainRecyclerView, boolean expand, ApiCartable.FactorStatus factorStatus) {
        this.context = context;
        this.cartableList = cartableList;
        this.backColor = backColor;
        this.clickBackColor = clickBackColor;
        this.layoutProgressBar = layoutProgressBar;
        this.mainRecyclerView = mainRecyclerView;
        this.expand = expand;
        this.factorStatus = factorStatus;
    }

    public class MyCardHolder extends RecyclerView.ViewHolder {
        public CustomCartableCreditorManager customCartable;
        public LinearLayout list_layout;

        public MyCardHolder(View view) {
            super(view);
            customCartable = view.findViewById(R.id.custom_house_view);
            list_layout = view.findViewById(R.id.list_layout);
        }
    }

    @Override
    public MyCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cartable_creditor_list_row, parent, false);
        return new MyCardHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyCardHolder holder, final int position) {
        final BuildingCartableManager cartable = cartableList.get(position);

        // The custom view fills its own content from the entry and the shared status.
        holder.customCartable.setCartable(cartable, factorStatus);

        // Even positions get backColor and odd ones get clickBackColor, so rows 0, 2 and 4 use the
        // first and rows 1 and 3 the second. Every bind sets the background, so a recycled holder
        // does not keep the shade of its previous position.
        if (position % 2 == 0)
            holder.list_layout.setBackgroundResource(backColor);
        else
            holder.list_layout.setBackgroundResource(clickBackColor);
    }

    @Override
    public int getItemCount() {
        return cartableList.size();
    }


}
