/*
 * Shows one card per unit in a factor: each card gets a title built from the unit name, a nested
 * list of that unit's items driven by a new UnitElementsAdapter, and a sum row with the total of
 * the item amounts in rials. The nested adapter reports edit and delete taps to this adapter. This
 * adapter forwards them unchanged to the ReturnActionCallback supplied by the caller, so the
 * caller receives both the unit position and the item position.
 */
package com.lannedor.billpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.adapter.Manager_Adapters.UnitElementsAdapter;
import com.lannedor.billpay.models.BuildingCartableFixManager;
import com.lannedor.billpay.utils.FactorUtils;
import com.lannedor.billpay.utils.Utils;
import com.lannedor.billpay.widget.DetailsView;
import com.lannedor.billpay.widget.NumberTextWatcherForThousand;

import java.util.List;

public class NewFactorUnitViewAdapter extends RecyclerView.Adapter<NewFactorUnitViewAdapter.MyHolder> implements UnitElementsAdapter.ClickActionCallback {
    Context context;
    List<FactorUtils.UnitView> list;
    public UnitElementsAdapter unitElementsAdapter;
    public int unitPosition;
    ReturnActionCallback returnActionCallback;

    public NewFactorUnitViewAdapter(Context context,
                                    List<FactorUtils.UnitView> list,
                                    ReturnActionCallback returnActionCallback) {
        this.context = context;
        this.list = list;
        this.returnActionCallback = returnActionCallback;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.new_factor_unit_view, parent, false);
        return new MyHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {

        final FactorUtils.UnitView data = list.get(position);

        holder.unit_title.getTitleView().setText("واحد " + data.getUnitName());

        // A new child adapter is built on every bind and given this row's position, which it hands
        // back with each edit or delete tap; the public field only keeps the one from the latest
        // bind.
        unitElementsAdapter = new UnitElementsAdapter(context, data.getItems(), position, this);

        holder.recyclerViewFixes.setLayoutManager(new LinearLayoutManager(context));
        holder.recyclerViewFixes.setItemAnimator(new DefaultItemAnimator());
        holder.recyclerViewFixes.setAdapter(unitElementsAdapter);

        holder.sum.getTitleView().setText("جمع فاکتور واحد " + data.getUnitName());

        Long total = 0L;
        for (BuildingCartableFixManager item : data.getItems()) {
            // Long.parseLong rejects separators and other non-digits, so each amount must be plain
            // digits once trimCommaOfString returns, or the bind throws NumberFormatException.
            // Items with amounts 1500 and 2500 give a total of 4000, and a unit with no items
            // shows a total of 0.
            total += Long.parseLong(NumberTextWatcherForThousand.trimCommaOfString(item.getAmount()));
        }

        holder.sum.getContentView().setText(Utils.addThousandsSeparator(total) + " ریال");

        // Like unitElementsAdapter, this holds whichever row was bound last, not a chosen or
        // visible unit.
        this.unitPosition = position;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onEditClick(int unitPosition, int itemPosition) {
        returnActionCallback.onEditClick(unitPosition, itemPosition);
    }

    @Override
    public void onDeleteClick(int unitPosition, int itemPosition) {
        returnActionCallback.onDeleteClick(unitPosition, itemPosition);
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        DetailsView unit_title, sum;
        Context context;
        RecyclerView recyclerViewFixes;
        View layout;

        public MyHolder(View itemView) {
            super(itemView);
            unit_title = (DetailsView) itemView.findViewById(R.id.unit_name);
            recyclerViewFixes = (RecyclerView) itemView.findViewById(R.id.recycleview_fixes);
            sum = (DetailsView) itemView.findViewById(R.id.sum);
            layout = itemView.findViewById(R.id.layout);
        }
    }

    public interface ReturnActionCallback {
        public void onEditClick(int unitPosition, int itemPosition);

        public void onDeleteClick(int unitPosition, int itemPosition);
    }
}
