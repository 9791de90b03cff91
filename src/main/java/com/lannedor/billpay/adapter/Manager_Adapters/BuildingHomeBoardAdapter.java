/*
 * Shows HomeBoard messages with a title, message text, date and an optional read-status icon.
 * Tapping any row opens ListBuildingBoardFragment inside the building management fragment, passing
 * the message's merged unit id as an Intent extra. The context and list fields are public, and the
 * list is read live on every bind and count.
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
import com.lannedor.billpay.activity.fragments.BuildingFragment.BuildingManagmentFragment;
import com.lannedor.billpay.activity.fragments.BuildingFragment.ListBuildingBoardFragment;
import com.lannedor.billpay.models.HomeBoard;
import com.lannedor.billpay.models.ReadUserBoard;
import com.lannedor.billpay.utils.TimeUtil;

import java.util.List;

/**
 * <h1>Define the root content view List view to
 * create list item form {@link HomeBoard}
 *
 * </h1>
 */
public class BuildingHomeBoardAdapter extends RecyclerView.Adapter<BuildingHomeBoardAdapter.MyCardHolder> {
    /**
     * This context is handed to BuildingManagmentFragment.loadFragmentInBuildingFragment when a
     * row is tapped, so it must be one that method can load fragments from.
     */
    public Context context;
    public List<HomeBoard> homeBoards;


    public class MyCardHolder extends RecyclerView.ViewHolder {
        public TextView description;
        public TextView title;
        TextView board_date;
        View line_view;
        View listLayout;
        ImageView status;

        public MyCardHolder(View view) {
            super(view);
            description = (TextView) view.findViewById(R.id.board_item_desc);
            title = (TextView) view.findViewById(R.id.board_item_title);
            board_date = (TextView) view.findViewById(R.id.board_date);
            line_view = view.findViewById(R.id.line_view);
            listLayout = view.findViewById(R.id.data_board);
            status = view.findViewById(R.id.status_img);

        }
    }


    public BuildingHomeBoardAdapter(Context context, List<HomeBoard> homeBoards) {
        this.context = context;
        this.homeBoards = homeBoards;
    }

    @Override
    public MyCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.home_board_adapter_row_layout, parent, false);
        return new MyCardHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyCardHolder holder, final int position) {
        final HomeBoard homeBoard = homeBoards.get(position);
        holder.description.setText(homeBoard.getMessage());
        holder.title.setText(homeBoard.getTitle());
        // Uses the one-argument TimeUtil.getShamsidate, unlike the two-argument call in the other
        // adapters.
        holder.board_date.setText(TimeUtil.getShamsidate(homeBoard.getDate()));
        holder.line_view.setVisibility(position == homeBoards.size() - 1 ? View.GONE : View.VISIBLE);
        // The status icon is shown only when the status is non-null and is neither archive nor
        // unknown. In that case it uses the status's own icon; an archive status, for example,
        // hides the view. Both branches set visibility so recycled rows are reset.
        if (homeBoard.getStatus() != null && !homeBoard.getStatus().equals(ReadUserBoard.ReadStatus.archive) && !homeBoard.getStatus().equals(ReadUserBoard.ReadStatus.unknown)) {
            holder.status.setImageResource(homeBoard.getStatus().getIcon());
            holder.status.setVisibility(View.VISIBLE);
        } else {
            holder.status.setVisibility(View.GONE);
        }

        holder.listLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Intent is used only to carry extras into the fragment's constructor. The key
                // this_building holds the message's merged unit id.
                Intent intent = new Intent();
                intent.putExtra("this_building", homeBoard.getMergedUnitId());
                // The tap always opens a new ListBuildingBoardFragment, whatever the row's read
                // status.
                BuildingManagmentFragment.loadFragmentInBuildingFragment(context, new ListBuildingBoardFragment(intent), null);
            }
        });
    }


    @Override
    public int getItemCount() {


        // Reads the live size of the list passed in the constructor.
        return homeBoards.size();

    }
}
