/*
 * Lists building units with their read status for a board item. Each row shows status text and an
 * icon taken from the record's read status. The title joins the unit name with the tenant's or
 * owner's name, depending on occupantType. No click handling is attached.
 */
package com.lannedor.billpay.view.adapter.Manager_Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.models.ReadUserBoard;

import java.util.List;

public class ReadUserBoardAdapter extends RecyclerView.Adapter<ReadUserBoardAdapter.MyCardHolder> {

    private List<ReadUserBoard> list;
    private Context context;

    public ReadUserBoardAdapter(Context context,List<ReadUserBoard> list) {
        this.context = context;
        this.list  = list;
    }

    @NonNull
    @Override
    public MyCardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.read_user_board_list_row, parent, false);
        return new MyCardHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyCardHolder myCardHolder, int i) {
        ReadUserBoard readUserBoard = list.get(i);

        // The status enum's toString gives the label and getIcon gives the drawable resource id.
        myCardHolder.statusTxt.setText(readUserBoard.getReadStatus().toString());
        myCardHolder.statusImg.setImageResource(readUserBoard.getReadStatus().getIcon());

        // Starts empty, so a null occupantType, or a type that is neither tenant nor owner, leaves
        // only the unit name.
        String occupant="";
        if (readUserBoard.getBuildingUnits().occupantType != null) {
            switch (readUserBoard.getBuildingUnits().occupantType) {
                case tenant:
                    // Tenants use occupantName and owners use ownerName. A null name becomes a
                    // fixed parenthesised placeholder, and both forms begin with a space.
                    occupant = readUserBoard.getBuildingUnits().occupantName != null ? " "+readUserBoard.getBuildingUnits().occupantName : " (نامشخص)";
                    break;
                case owner:
                    occupant = readUserBoard.getBuildingUnits().ownerName != null ? " "+readUserBoard.getBuildingUnits().ownerName : " (نامشخص)";
                    break;
            }
        }
        // occupant already starts with a space, so unit "4" with tenant "X" yields the prefix,
        // "4", two spaces, then "X". With no occupant the title ends in a trailing space.
        myCardHolder.title.setText("واحد "+readUserBoard.getBuildingUnits().name+" "+occupant);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyCardHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView statusTxt;
        ImageView statusImg;

        public MyCardHolder(@NonNull View itemView) {
            super(itemView);

            title       = (TextView)   itemView.findViewById(R.id.title);
            statusTxt   = (TextView)   itemView.findViewById(R.id.status_text);
            statusImg   = (ImageView)  itemView.findViewById(R.id.status_img);
        }
    }
}
