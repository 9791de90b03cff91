/*
 * Shows building board posts as rows with title, description, formatted date and a fixed icon, and
 * supports selecting one row with a long press. selectedIndex is the only shared state. A long
 * press stores the row position and rebinds every row, so only that row is tinted. The next tap
 * clears the selection and calls the no-argument listItemClick instead of opening the row. Taps
 * with no selection report the row position to ListAdaptersInterface, so the hosting screen
 * decides what opening a post means.
 */
package com.lannedor.billpay.view.adapter.Manager_Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.callback.ListAdaptersInterface;
import com.lannedor.billpay.models.BuildingBoard;
import com.lannedor.billpay.utils.timeDate.TimeUtil;

import java.util.List;

public class BuildingBoardListAdapter extends RecyclerView.Adapter<BuildingBoardListAdapter.MyCardHolder> {

    private Context context;
    private List<BuildingBoard> buildingBoardList;
    int backColor;
    int clickBackColor;
    View layoutProgressBar;
    ListAdaptersInterface listAdaptersInterface;
    /**
     * Position of the long-pressed row, or -1 when no row is selected; every bind and every tap
     * reads it.
     */
    int selectedIndex;
    boolean isAdmin;


    public BuildingBoardListAdapter(Context context, List<BuildingBoard> buildingBoardList, int backColor
            , int clickBackColor
            , View layoutProgressBar, ListAdaptersInterface listAdaptersInterface, boolean isAdmin) {
        this.context = context;
        this.buildingBoardList = buildingBoardList;
        this.backColor = backColor;
        this.clickBackColor = clickBackColor;
        this.layoutProgressBar = layoutProgressBar;
        this.listAdaptersInterface = listAdaptersInterface;
        selectedIndex = -1;
        this.isAdmin = isAdmin;
    }


    @NonNull
    @Override
    public BuildingBoardListAdapter.MyCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_board_list_row,parent,false);

        return new BuildingBoardListAdapter.MyCardHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyCardHolder holder, final int position) {
        final BuildingBoard buildingBoard = buildingBoardList.get(position);
        holder.title.setText(buildingBoardList.get(position).getTitle());
        holder.shortDescription.setText(buildingBoard.getDescription());


        // The raw value from getDate is never shown; it always goes through TimeUtil.getShamsidate
        // first.
        holder.date.setText(TimeUtil.getShamsidate(buildingBoard.getDate(), true));
        holder.icon.setImageResource(R.mipmap.icon_apartment_board);
        // Hides the divider under the last row only: with 3 posts, position 2 gets GONE and
        // positions 0 and 1 keep theirs.
        holder.line_view.setVisibility(position==buildingBoardList.size()-1?View.GONE:View.VISIBLE);

        // Both branches set the background because holders are recycled; without the else branch,
        // a reused view could keep the selection tint on an unselected row.
        if (selectedIndex != -1 && position == selectedIndex) {
            holder.list_layout.setBackgroundColor(context.getResources().getColor(R.color.checkbox_mark_color));
        }
        else {
            holder.list_layout.setBackgroundResource(R.drawable.cardview_click);

        }

        holder.list_layout.setOnClickListener(v -> {
            // Any exception thrown while handling the tap, including one from the callback, is
            // caught and printed, so a tap cannot crash the list.
            try {
                // While a row is selected, a tap only leaves selection mode: the index is reset,
                // all rows rebind to drop the tint, and the host is told through the no-argument
                // callback.
                if (selectedIndex != -1) {
                    selectedIndex = -1;
                    notifyDataSetChanged();
                    listAdaptersInterface.listItemClick();
                }
                else {
                    listAdaptersInterface.listItemClick(position);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        holder.list_layout.setOnLongClickListener(v -> {
            // position is the value captured at bind time; notifyDataSetChanged rebinds all rows,
            // so each listener is replaced by a fresh one.
            selectedIndex = position;
            notifyDataSetChanged();
            if (listAdaptersInterface != null) {
                listAdaptersInterface.listItemLongClicked(position);
            }
            // Returning true consumes the long press, so the ordinary click listener does not also
            // fire for it.
            return true;
        });





    }




    @Override
    public int getItemCount() {
        return buildingBoardList.size();
    }
    public class MyCardHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView shortDescription;
        TextView date;
        View line_view;
        ImageView icon,read_tik;
        RelativeLayout list_layout;

        /**
         * Looks up the row's child views once, so every bind reuses them without searching the
         * hierarchy again.
         */
        public MyCardHolder(@NonNull View itemView) {
            super(itemView);
             title = (TextView)itemView.findViewById(R.id.title);
             shortDescription = (TextView)itemView.findViewById(R.id.short_description);
             date = (TextView)itemView.findViewById(R.id.date);
             icon = (ImageView)itemView.findViewById(R.id.icon);
            list_layout = itemView.findViewById(R.id.list_layout);
            line_view = itemView.findViewById(R.id.line_view);
           read_tik=itemView.findViewById(R.id.read_tik);


        }
    }
}
