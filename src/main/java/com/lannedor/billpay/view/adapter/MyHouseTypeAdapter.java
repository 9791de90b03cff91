/*
 * Offers a fixed choice of four house types. Each row shows the type name, its icon from
 * MergedUnit.getHouseIconWithType and a fixed subtitle. The list is built once in the constructor
 * and is public, so a row position maps directly to houseTyps.get(position).
 */
package com.lannedor.billpay.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.MergedUnit;

import java.util.ArrayList;
import java.util.List;

public class MyHouseTypeAdapter extends RecyclerView.Adapter<MyHouseTypeAdapter.MyHouseHolder> {

    private Context context;
    public List<MergedUnit.HouseType> houseTyps;

    public MyHouseTypeAdapter(Context context) {
        this.context = context;

        // This order decides which subtitle each type gets, because onBindViewHolder picks
        // subtitles by position 0 to 3. Reordering this list without changing those branches gives
        // types the wrong subtitle.
        houseTyps = new ArrayList<>();
        houseTyps.add(MergedUnit.HouseType.Residential);
        houseTyps.add(MergedUnit.HouseType.Apartment);
        houseTyps.add(MergedUnit.HouseType.Commercial);
        houseTyps.add(MergedUnit.HouseType.Administrative);
    }

    @NonNull
    @Override
    public MyHouseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bottom_sheet_item_layout, parent, false);



        return new MyHouseHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHouseHolder holder, int position) {
        holder.title.setText(houseTyps.get(position).toString());
        holder.icon.setImageResource(MergedUnit.getHouseIconWithType(houseTyps.get(position)));

        // Visibility is set on every bind rather than left to the layout.
        holder.subTitle.setVisibility(View.VISIBLE);
        // Positions past 3 match no branch and would keep whatever subtitle text the view already
        // had.
        if(position == 0){
            holder.subTitle.setText("خانه ، ویلا");

        }
        else if(position==1){
            holder.subTitle.setText("آپارتمان ، برج");
        }else if(position == 2){
            holder.subTitle.setText("مغازه، فروشگاه");
        }else if(position == 3){
            holder.subTitle.setText("شرکت، سازمان");
        }



    }

    @Override
    public int getItemCount() {
        // Four rows unless a caller changes the public list.
        return houseTyps.size();
    }


    public class MyHouseHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public TextView title;
        public ImageView icon;
        public TextView subTitle;
        public LinearLayout lineView;

        public MyHouseHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            icon = itemView.findViewById(R.id.icon);
            subTitle =itemView.findViewById(R.id.subtitle);
            lineView = itemView.findViewById(R.id.line_view);
        }

        @Override
        public void onClick(View v) {
        }
    }
}
