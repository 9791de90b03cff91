/*
 * Shows point detail entries as RecyclerView rows, copying four text fields of each PointDetail
 * into the matching TextViews of its row. Holders find their views once when created, and
 * onBindViewHolder sets every one of the four texts on each bind, so no text carries over from a
 * recycled row.
 */
package com.lannedor.billpay.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.models.PointDetail;

import java.util.List;


public class UserPointDetailAdapter extends RecyclerView.Adapter<UserPointDetailAdapter.MyCardHolder> {

    /**
     * Read directly on each bind and count, so changes to it appear only after the RecyclerView is
     * told to refresh.
     */
    public List<PointDetail> pointDetailList;
    public Context context;


    public UserPointDetailAdapter(Context context, List<PointDetail> pointDetailList) {
        this.context = context;
        this.pointDetailList = pointDetailList;
    }


    @Override
    public MyCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.point_detail_adapter_row, parent, false);
        return new MyCardHolder(view);
    }

    @Override
    public void onBindViewHolder(MyCardHolder holder, final int position) {

        PointDetail pointDetail = pointDetailList.get(position);

        holder.title.setText(pointDetail.getText_title());

        holder.subTitle.setText(pointDetail.getText_description());

        holder.resultText.setText(pointDetail.getText_result());

        holder.point.setText(pointDetail.getText_point());

    }


    @Override
    public int getItemCount() {
        // The list must be non-null, since its size is read directly.
        return pointDetailList.size();
    }

    public class MyCardHolder extends RecyclerView.ViewHolder {

        public View list_layout;

        public TextView title, subTitle, resultText, point;
        /**
         * Looked up at creation together with list_layout, but neither is changed when a row is
         * bound.
         */
        View icon_background;

        public MyCardHolder(View view) {
            super(view);
            list_layout = (View) view.findViewById(R.id.list_layout);
            point = (TextView) view.findViewById(R.id.point);
            title = (TextView) view.findViewById(R.id.title);
            subTitle = (TextView) view.findViewById(R.id.subtitle);
            resultText = (TextView) view.findViewById(R.id.result_text);

            icon_background = (View) view.findViewById(R.id.icon_background);
        }
    }
}
