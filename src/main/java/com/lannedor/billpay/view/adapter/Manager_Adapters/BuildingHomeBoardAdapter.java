/*
 * Shows a home-screen summary of board messages. Each row has a title, message, date and an
 * optional read-status icon, and tapping a row opens the full board list for that row's unit. The
 * tap builds an Intent carrying the row's merged unit id under "this_building". It then hands a
 * new ListBuildingBoardFragment, built from that Intent, to
 * BuildingManagmentFragment.loadFragmentInBuildingFragment with a null third argument.
 */
package com.lannedor.billpay.view.adapter.Manager_Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.models.HomeBoard;
import com.lannedor.billpay.models.ReadUserBoard;
import com.lannedor.billpay.utils.timeDate.TimeUtil;
import com.lannedor.billpay.view.fragments.BuildingFragment.BuildingManagmentFragment;
import com.lannedor.billpay.view.fragments.BuildingFragment.ListBuildingBoardFragment;

import java.util.List;

public class BuildingHomeBoardAdapter extends RecyclerView.Adapter<BuildingHomeBoardAdapter.MyCardHolder>{
    public Context context;
    public List<HomeBoard> homeBoards;

    public BuildingHomeBoardAdapter(Context context, List<HomeBoard> homeBoards) {
        this.context = context;
        this.homeBoards = homeBoards;
    }

    @NonNull
    @Override
    public MyCardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_board_adapter_row_layout,parent,false);
        return new MyCardHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyCardHolder holder, int position) {
        final HomeBoard homeBoard=homeBoards.get(position);
        holder.description.setText(homeBoard.getMessage());
        holder.title.setText(homeBoard.getTitle());
        // This uses the one-argument getShamsidate overload, while the other adapters pass true as
        // a second argument.
        holder.board_date.setText(TimeUtil.getShamsidate(homeBoard.getDate()));
        holder.line_view.setVisibility(position==homeBoards.size()-1?View.GONE:View.VISIBLE);
        // The null test comes first, so equals is never called on a null status. Null, archive and
        // unknown all hide the icon; any other status shows the image its getIcon returns.
        if (homeBoard.getStatus()==null||homeBoard.getStatus().equals(ReadUserBoard.ReadStatus.archive)||homeBoard.getStatus().equals(ReadUserBoard.ReadStatus.unknown)) {
            holder.status.setVisibility(View.GONE);
        } else {
            // Visibility is set in both branches because a recycled holder may carry the previous
            // row's state.
            holder.status.setImageResource(homeBoard.getStatus().getIcon());
            holder.status.setVisibility(View.VISIBLE);
        }

        holder.listLayout.setOnClickListener(v->{
                // A fresh Intent is built on each tap and used only as an argument bundle for the
                // fragment constructor; it is not started or broadcast here.
                Intent broadCasterIntent = new Intent();
                // getMergedUnitId is read at tap time from the homeBoard captured when the row was
                // bound.
                broadCasterIntent.putExtra("this_building",homeBoard.getMergedUnitId());
            BuildingManagmentFragment.loadFragmentInBuildingFragment(context, new ListBuildingBoardFragment(broadCasterIntent), null);
        });
    }

    @Override
    public int getItemCount() {
        return homeBoards.size();
    }

    public class MyCardHolder extends RecyclerView.ViewHolder  {
        public TextView description,title;
        TextView board_date;
        View line_view;
        View listLayout;
        ImageView status;


        public MyCardHolder(@NonNull View itemView) {
            super(itemView);
            description = itemView.findViewById(R.id.board_item_desc);
            title=itemView.findViewById(R.id.board_item_title);
            board_date = itemView.findViewById(R.id.board_date);
            line_view=itemView.findViewById(R.id.line_view);
            // Taps register on the data_board view, because the click listener is set on this
            // field.
            listLayout = itemView.findViewById(R.id.data_board);
            status = itemView.findViewById(R.id.status_img);
        }
        
    }
}
