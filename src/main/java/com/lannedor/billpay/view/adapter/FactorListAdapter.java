/*
 * Binds BuildingCartableManager items to FactorView rows in a RecyclerView. Tapping a row opens
 * FactorDetailActivity with the whole item attached under FACTOR_EXTRA. The row's pay button
 * passes the item to an optional OnPayFactorClickListener. That listener is read at tap time, so
 * setOnPayClickListener can be called before or after binding.
 */
package com.lannedor.billpay.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.callback.OnPayFactorClickListener;
import com.lannedor.billpay.models.BuildingCartableManager;
import com.lannedor.billpay.view.activity.sabzpardazActivities.FactorDetailActivity;
import com.lannedor.billpay.view.widget.FactorView;

import java.io.Serializable;
import java.util.ArrayList;

public class FactorListAdapter extends RecyclerView.Adapter<FactorListAdapter.FactorViewHolder> {

    private Context context;
    private ArrayList<BuildingCartableManager> buildingCartableManagerArrayList;
    /**
     * Null until setOnPayClickListener is called; while null, pay taps do nothing.
     */
    private OnPayFactorClickListener onPayClickListener;
    /**
     * Intent key under which the tapped row's item is put for the detail screen.
     */
    public static final String FACTOR_EXTRA = "factor_extra";

    public FactorListAdapter(Context context, ArrayList<BuildingCartableManager> buildingCartableManagerArrayList) {
        this.context = context;
        this.buildingCartableManagerArrayList = buildingCartableManagerArrayList;
    }

    @NonNull
    @Override
    public FactorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_factor_view, parent, false);
        return new FactorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FactorViewHolder holder, int position) {
        holder.factorView.setPunchWhite(true);
        holder.factorView.setFactor(buildingCartableManagerArrayList.get(position));
        holder.factorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FactorDetailActivity.class);
                // The cast requires BuildingCartableManager to implement Serializable; otherwise
                // the tap throws ClassCastException.
                intent.putExtra(FACTOR_EXTRA, (Serializable) buildingCartableManagerArrayList.get(position));
                context.startActivity(intent);
            }
        });
        // The pay button and separator inside FactorView are forced visible on each bind,
        // overriding the layout's own setting.
        Button button = holder.factorView.findViewById(R.id.payButton);
        View view = holder.factorView.findViewById(R.id.seperator);
        button.setVisibility(View.VISIBLE);
        view.setVisibility(View.VISIBLE);
        button.setOnClickListener(v -> {
            if (onPayClickListener != null) {
                onPayClickListener.onClick(buildingCartableManagerArrayList.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return buildingCartableManagerArrayList.size();
    }

    public static class FactorViewHolder extends RecyclerView.ViewHolder {
        FactorView factorView;

        public FactorViewHolder(View itemView) {
            super(itemView);
            factorView = itemView.findViewById(R.id.factor_view);
        }
    }

    public void setOnPayClickListener(OnPayFactorClickListener onPayClickListener) {
        this.onPayClickListener = onPayClickListener;
    }
}
