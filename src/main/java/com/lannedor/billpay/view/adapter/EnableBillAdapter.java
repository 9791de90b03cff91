/*
 * Manages a snack bar for a list of bill rows. A long press on a row toggles the snack bar with
 * slide-up or slide-down animations and sets it to a single action labelled with the disable
 * string. A plain tap on a row, or a tap on that action, hides the snack bar when it is showing.
 * Each row only wires listeners and sets no content.
 */
package com.lannedor.billpay.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.view.widget.CustomSnackBar;

public class EnableBillAdapter extends RecyclerView.Adapter<EnableBillAdapter.MyCardHolder> {
    public Context context;
    CustomSnackBar customSnackBar;

    public class MyCardHolder extends RecyclerView.ViewHolder {
        public RelativeLayout list_layout;
        public ImageView icon;
        TextView enableParameter, title;


        public MyCardHolder(View view) {
            super(view);
            list_layout = (RelativeLayout) view.findViewById(R.id.list_layout);
            icon = (ImageView) view.findViewById(R.id.icon);
            title = (TextView) view.findViewById(R.id.title);
            enableParameter = view.findViewById(R.id.enable_parameter);
        }
    }

    @Override
    public MyCardHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.enable_bill_list_view, parent, false);
        return new MyCardHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyCardHolder holder, final int position) {

        // Long press toggles the snack bar through showSnackBarLayout and returns true so no click
        // follows.
        holder.list_layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showSnackBarLayout(position);
                return true;
            }
        });

        // A plain tap only hides a visible snack bar, with the slide-down animation. When the
        // snack bar is already hidden, the tap does nothing.
        holder.list_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(customSnackBar.getVisibility()==View.VISIBLE){
                    final Animation down = AnimationUtils.loadAnimation(context, R.anim.slide_down);
                    customSnackBar.startAnimation(down);
                    customSnackBar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Toggles visibility on every call: hidden becomes visible with slide_up, and anything else
     * becomes gone with slide_down. The edit action is hidden and the delete action is relabelled,
     * so only one action is offered.
     */
    private void showSnackBarLayout(final int position) {

        final Animation down = AnimationUtils.loadAnimation(context, R.anim.slide_down);
        final Animation up = AnimationUtils.loadAnimation(context, R.anim.slide_up);


        if(customSnackBar.getVisibility()==View.GONE){
            customSnackBar.startAnimation(up);
            customSnackBar.setVisibility(View.VISIBLE);
        }else {
            customSnackBar.startAnimation(down);
            customSnackBar.setVisibility(View.GONE);
        }

        customSnackBar.getEdit().setVisibility(View.GONE);
        customSnackBar.getDeleteTextView().setText(context.getResources().getString(R.string.disable));
        // The relabelled action only hides the snack bar. The position captured here is not used
        // inside the listener.
        customSnackBar.getDelete().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(customSnackBar.getVisibility()==View.VISIBLE){
                    final Animation down = AnimationUtils.loadAnimation(context, R.anim.slide_down);
                    customSnackBar.startAnimation(down);
                    customSnackBar.setVisibility(View.GONE);
                }

            }
        });
    }




    @Override
    public int getItemCount() {
        return 0;
    }


}
