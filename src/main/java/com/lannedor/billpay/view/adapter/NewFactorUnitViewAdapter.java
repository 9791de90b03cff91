/*
 * Renders one card per unit of a factor, showing a title with the unit name and, when known, the
 * owner name, a nested list of that unit's charge rows, and the total of their amounts in rials.
 * The nested rows are driven by a UnitElementsAdapter built on each bind with this class as its
 * callback, and the edit and delete taps it reports are forwarded unchanged to the
 * ReturnActionCallback given at construction. The editable flag set by hideEdit or showEdit is
 * read only during binding, so it reaches cards bound after the call.
 */
package com.lannedor.billpay.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.BuildingUnits;
import com.lannedor.billpay.models.BuildingCartableFixManager;
import com.lannedor.billpay.utils.FactorUtils;
import com.lannedor.billpay.utils.Utils;
import com.lannedor.billpay.view.adapter.Manager_Adapters.UnitElementsAdapter;
import com.lannedor.billpay.view.widget.DetailsView;
import com.lannedor.billpay.view.widget.NumberTextWatcherForThousand;

import java.util.List;

public class NewFactorUnitViewAdapter extends RecyclerView.Adapter<NewFactorUnitViewAdapter.MyHolder> implements UnitElementsAdapter.ClickActionCallback {

    /**
     * Receives edit and delete taps relayed from the nested row adapters; both ints are passed
     * through exactly as UnitElementsAdapter reports them.
     */
    public interface ReturnActionCallback {

        void onEditClick(int unitPosition, int position);

        void onDeleteClick(int unitPosition, int position);

    }

    Context context;
    ReturnActionCallback returnActionCallback;
    List<FactorUtils.UnitView> list;

    /**
     * Holds only the nested adapter of the card bound most recently, because each bind replaces
     * it.
     */
    public UnitElementsAdapter unitElementsAdapter;
    /**
     * Records the adapter position of the most recent bind, not of any tapped card.
     */
    public int unitPosition;
    /**
     * Starts as true, so rows show their edit controls until hideEdit is called.
     */
    private boolean isEditable = true;

    public NewFactorUnitViewAdapter(Context context, List<FactorUtils.UnitView> list, NewFactorUnitViewAdapter.ReturnActionCallback returnActionCallback) {
        this.context = context;
        this.list = list;
        this.returnActionCallback = returnActionCallback;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_factor_unit_view, parent, false);
        return new MyHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyHolder holder, final int position) {
        FactorUtils.UnitView item = list.get(position);
        // The owner is looked up by unit id; a null unit, a null owner or an owner stored as the
        // literal text "null" all fall back to the title without an owner.
        BuildingUnits buildingUnit = BuildingUnits.get(item.getUnitId());
        if (buildingUnit != null && buildingUnit.ownerName != null && !buildingUnit.ownerName.equals("null")) {
            holder.unit_title.getTitleView().setText("واحد " + item.getUnitName() + " (" + buildingUnit.ownerName + ")");

        } else {
            holder.unit_title.getTitleView().setText("واحد " + item.getUnitName());
        }


        // A new nested adapter is made on every bind and given this card's position, so a recycled
        // holder never keeps the rows of a unit it showed before.
        unitElementsAdapter = new UnitElementsAdapter(context, item.getItems(), position, this);

        if (isEditable) {
            unitElementsAdapter.showEdit();
        } else {
            unitElementsAdapter.hideEdit();
        }

        holder.recyclerViewFixes.setLayoutManager(new LinearLayoutManager(context));
        holder.recyclerViewFixes.setItemAnimator(new DefaultItemAnimator());
        holder.recyclerViewFixes.setAdapter(unitElementsAdapter);

        holder.sum.getTitleView().setText("جمع فاکتور واحد " + item.getUnitName());


        // Each amount string has its thousands separators stripped before parsing, so "1,200" and
        // "300" add up to 1500; parseLong throws if a trimmed amount is not a whole number.
        Long sum = 0L;
        for (BuildingCartableFixManager fixItem : item.getItems()
        ) {
            sum = sum + Long.parseLong(NumberTextWatcherForThousand.trimCommaOfString(fixItem.getAmount()));
        }
        holder.sum.getContentView().setText(Utils.addThousandsSeparator(sum) + " ریال");


        unitPosition = position;


    }

    /**
     * Only flips the flag; cards already on screen keep their controls until they are bound again.
     */
    public void hideEdit() {
        isEditable = false;
    }

    public void showEdit() {
        isEditable = true;
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onEditClick(int unitId, int position) {
        returnActionCallback.onEditClick(unitId, position);
    }

    @Override
    public void onDeleteClick(int unitId, int position) {
        returnActionCallback.onDeleteClick(unitId, position);
    }


    public class MyHolder extends RecyclerView.ViewHolder {
        DetailsView unit_title;
        DetailsView sum;
        RecyclerView recyclerViewFixes;
        Context context;
        View layout;

        public MyHolder(View itemView) {
            super(itemView);
            this.unit_title = (DetailsView) itemView.findViewById(R.id.unit_name);
            this.recyclerViewFixes = (RecyclerView) itemView.findViewById(R.id.recycleview_fixes);
            this.sum = (DetailsView) itemView.findViewById(R.id.sum);
            this.layout = itemView.findViewById(R.id.layout);


        }


    }

}
