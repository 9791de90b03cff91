/*
 * Shows a list of HomeBoard notices in a RecyclerView, one row per entry with its title, its
 * message and a date converted by TimeUtil.getShamsidate. onCreateViewHolder inflates a fixed row
 * layout, and onBindViewHolder fills it from the shared homeBoards list. Tapping a row opens
 * ListUserBoardActivity and passes the entry's merged unit id as the "unit_id" extra. The list is
 * kept by reference, so a caller that changes it must notify the adapter itself.
 */
package com.lannedor.billpay.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.models.HomeBoard;
import com.lannedor.billpay.utils.timeDate.TimeUtil;
import com.lannedor.billpay.view.activity.ManagerActivities.ListUserBoardActivity;

import java.util.List;

public class HomeBoardAdapter extends RecyclerView.Adapter<HomeBoardAdapter.MyCardHolder> {

    public List<HomeBoard> homeBoards;
    public Context context;

    public HomeBoardAdapter(Context context, List<HomeBoard> homeBoards) {
         this.context = context;
        this.homeBoards = homeBoards;
    }

    @Override
    public MyCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_board_adapter_row_layout, parent, false);
        return new MyCardHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyCardHolder holder, final int position) {
        final HomeBoard homeBoard = homeBoards.get(position);

        holder.description.setText(homeBoard.getMessage());
        holder.title.setText(homeBoard.getTitle());
        holder.board_date.setText(TimeUtil.getShamsidate(homeBoard.getDate()));

        // The separator line is hidden only on the last row. The else branch shows it again
        // because a recycled holder may still carry GONE from an earlier last-row bind. With 3
        // items, position 2 hides the line and positions 0 and 1 show it.
        if (position == homeBoards.size() - 1) {
            holder.line_view.setVisibility(View.GONE);
        } else holder.line_view.setVisibility(View.VISIBLE);

        holder.listLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the activity from the adapter's stored context. homeBoard is captured in
                // this bind, so the click uses the entry that was bound to this row at that time.
                Intent intent = new Intent(context, ListUserBoardActivity.class);
                intent.putExtra("unit_id", homeBoard.getMergedUnitId());
                context.startActivity(intent);

            }
        });
    }


    @Override
    public int getItemCount() {
        return homeBoards.size();
    }


    /**
     * Looks up the row's views once per inflation, so binding only sets text, visibility and
     * listeners.
     */
    public class MyCardHolder extends RecyclerView.ViewHolder {
        public TextView description, title;
        TextView board_date;
        View line_view;
        View listLayout;

        public MyCardHolder(View view) {
            super(view);
            description = (TextView) view.findViewById(R.id.board_item_desc);
            title = (TextView) view.findViewById(R.id.board_item_title);
            board_date = (TextView) view.findViewById(R.id.board_date);
            line_view = (View) view.findViewById(R.id.line_view);
            listLayout = view.findViewById(R.id.data_board);
        }
    }


}
