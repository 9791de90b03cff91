/*
 * Shows BuildingBoard entries in a RecyclerView and lets the user select one row with a long
 * press. A long press stores the row position in selectedIndex, rebinds every row so that row gets
 * a highlight color, and reports the position to the ListAdaptersInterface. A later tap on any row
 * clears the selection and calls the no-argument listItemClick. A tap with nothing selected passes
 * the tapped position to listItemClick(int). selectedIndex is the only state shared between
 * binding and the listeners, and -1 means no row is selected.
 */
package com.lannedor.billpay.adapter.Manager_Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.ListAdaptersInterface;
import com.lannedor.billpay.R;
import com.lannedor.billpay.models.BuildingBoard;
import com.lannedor.billpay.utils.TimeUtil;

import java.util.List;

/**
 * <h1>Define the root content view List view to
 * create list item form {@link com.lannedor.billpay.models.BuildingBoard}
 *
 * </h1>
 */
public class BuildingBoardListAdapter extends RecyclerView.Adapter<BuildingBoardListAdapter.MyCardHolder> {
    private Context context;
    private List<BuildingBoard> buildingBoardList;
    int backColor;
    int clickBackColor;
    View layoutProgressBar;
    ListAdaptersInterface listAdaptersInterface;
    boolean isAdmin = false;
    /**
     * Position of the long-pressed row, or -1 when none is selected. The constructor starts it at
     * -1, the listeners change it, and onBindViewHolder reads it to pick each row's background.
     */
    int selectedIndex;

    /**
     * Holds the views of one inflated row, looked up once here so each later bind only sets values
     * on them.
     */
    public class MyCardHolder extends RecyclerView.ViewHolder {
        TextView title, shortDescription, date;
        ImageView icon;
        RelativeLayout list_layout;
        View line_view;
        ImageView read_tik;

        public MyCardHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            shortDescription = (TextView) view.findViewById(R.id.short_description);
            date = (TextView) view.findViewById(R.id.date);
            icon = (ImageView) view.findViewById(R.id.icon);
            list_layout = (RelativeLayout) view.findViewById(R.id.list_layout);
            line_view = view.findViewById(R.id.line_view);
            read_tik = view.findViewById(R.id.read_tik);
        }
    }


    public BuildingBoardListAdapter(Context context, List<BuildingBoard> buildingBoardList, int backColor, int clickBackColor, View layoutProgressBar, ListAdaptersInterface listAdaptersInterface, boolean isAdmin) {
        this.context = context;
        this.buildingBoardList = buildingBoardList;
        this.backColor = backColor;
        this.clickBackColor = clickBackColor;
        this.layoutProgressBar = layoutProgressBar;
        this.listAdaptersInterface = listAdaptersInterface;
        selectedIndex = -1;
        this.isAdmin = isAdmin;
    }

    @Override
    public MyCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_board_list_row, parent, false);

        return new MyCardHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyCardHolder holder, final int position) {

        // The list is indexed directly by the adapter position, so the list and getItemCount must
        // stay in step until the caller notifies the adapter.
        final BuildingBoard buildingBoard = buildingBoardList.get(position);
        holder.title.setText(buildingBoardList.get(position).getTitle());
        holder.shortDescription.setText(buildingBoard.getDescription());
        // The board date goes through TimeUtil.getShamsidate with the extra true argument before
        // display.
        holder.date.setText(TimeUtil.getShamsidate(buildingBoard.getDate(), true));
        holder.icon.setImageResource(R.mipmap.icon_apartment_board);

        // Only the last row hides its divider. With 4 boards, position 3 gets GONE and positions 0
        // to 2 get VISIBLE. It is set on every bind because recycled views keep their old
        // visibility.
        holder.line_view.setVisibility(position == buildingBoardList.size() - 1 ? View.GONE : View.VISIBLE);

        // Both branches set a background, so a recycled view that was highlighted for another
        // position is reset to the normal drawable.
        if (selectedIndex != -1 && position == selectedIndex) {
            holder.list_layout.setBackgroundColor(context.getResources().getColor(R.color.checkbox_mark_color));
        } else {
            holder.list_layout.setBackgroundResource(R.drawable.cardview_click);
        }

        // The listener captures the position from this bind. After a selection change,
        // notifyDataSetChanged rebinds all rows, so the captured positions stay current.
        holder.list_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // While a selection exists, a tap only cancels it. The index is cleared, all
                    // rows are rebound to drop the highlight, and the no-argument callback is
                    // called; the tapped row is not opened.
                    if (selectedIndex != -1) {
                        selectedIndex = -1;
                        notifyDataSetChanged();
                        listAdaptersInterface.listItemClick();

                    } else {

                        listAdaptersInterface.listItemClick(position);


                    }

                } catch (Exception e) {
                    // Any exception thrown by the callbacks, including a null
                    // listAdaptersInterface, is printed here and not rethrown.
                    e.printStackTrace();
                }
            }
        });

        holder.list_layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The long-pressed row becomes the selection and all rows are rebound so only it
                // shows the highlight color. The callback runs only when an interface was
                // supplied.
                selectedIndex = position;
                notifyDataSetChanged();
                if (listAdaptersInterface != null) {
                    listAdaptersInterface.listItemLongClicked(position);
                }
                // Returning true consumes the long press, so Android does not also deliver a
                // normal click for the same gesture.
                return true;
            }
        });

    }

    @Override
    public int getItemCount() {

        // The count is read live from the list reference passed to the constructor, so caller
        // changes to that list show up after a notify call.
        return buildingBoardList.size();

    }
}
