/*
 * Shows a list of strings in a RecyclerView, one row per entry. Each row is inflated from
 * simple_list_view, with a divider under every row except the last.
 */
package com.lannedor.billpay.view.adapter.Manager_Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;

import java.util.List;

public class StringAdapter extends RecyclerView.Adapter<StringAdapter.MyHolder> {

    /**
     * Read at bind time and by getItemCount, so callers who change it must tell RecyclerView
     * through its notify methods.
     */
    public List<String> list;
    private Context context;

    public StringAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.simple_list_view, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, final int position) {
        holder.title.setText(list.get(position));
        // Set on every bind because holders are recycled; for a size of 3, rows 0 and 1 show the
        // divider and row 2 hides it.
        holder.lineView.setVisibility(position == list.size() - 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Caches the title text and divider views once, so binding does no lookups.
     */
    public class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView title;
        public LinearLayout lineView;

        public MyHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            lineView = view.findViewById(R.id.line_view);
        }

        @Override
        public void onClick(View view) {
        }
    }


}
