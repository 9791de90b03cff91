/*
 * Handles touches on enable_bill_list_view rows through a shared CustomSnackBar. A long press
 * toggles the bar with slide animations and sets it up as a single disable action with the edit
 * button hidden. A tap on a row, or on the bar's delete button, slides the bar down and hides it
 * when it is visible. Both context and customSnackBar must be non-null before a row is bound or
 * touched, because every handler uses them.
 */
package com.lannedor.billpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.widget.CustomSnackBar;

public class EnableBillAdapter extends RecyclerView.Adapter<EnableBillAdapter.MyCardHolder> {
    CustomSnackBar customSnackBar;
    public Context context;

    @NonNull
    @Override
    public MyCardHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.enable_bill_list_view, viewGroup, false);
        return new MyCardHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyCardHolder myCardHolder, final int i) {
        // Returning true consumes the long press, so the row's tap listener does not also run.
        myCardHolder.list_layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showSnackBarLayout(i);
                return true;
            }
        });

        myCardHolder.list_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking visibility first avoids replaying the slide-down on a bar that is
                // already hidden.
                if (customSnackBar.getVisibility() == View.VISIBLE) {
                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_down);
                    customSnackBar.startAnimation(animation);
                    customSnackBar.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    /**
     * Only GONE counts as hidden: from GONE the bar slides up and shows; from VISIBLE or INVISIBLE
     * it slides down and becomes GONE.
     */
    private void showSnackBarLayout(final int i) {
        final Animation animationDown = AnimationUtils.loadAnimation(context, R.anim.slide_down);
        Animation animationUp = AnimationUtils.loadAnimation(context, R.anim.slide_up);
        if (customSnackBar.getVisibility() == View.GONE) {
            customSnackBar.startAnimation(animationUp);
            customSnackBar.setVisibility(View.VISIBLE);
        } else {
            customSnackBar.startAnimation(animationDown);
            customSnackBar.setVisibility(View.GONE);
        }

        // Runs in both toggle directions, so the bar is set up again on every long press and
        // replaces any earlier delete listener.
        customSnackBar.getEdit().setVisibility(View.GONE);
        customSnackBar.getDeleteTextView().setText(context.getResources().getString(R.string.disable));
        customSnackBar.getDelete().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (customSnackBar.getVisibility() == View.VISIBLE) {
                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_down);
                    customSnackBar.startAnimation(animation);
                    customSnackBar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Holds the row's views, found once when the layout is inflated.
     */
    public class MyCardHolder extends RecyclerView.ViewHolder {
        TextView title;
        public ImageView icon;
        public RelativeLayout list_layout;
        TextView enableParameter;

        public MyCardHolder(@NonNull View v) {
            super(v);
            list_layout = v.findViewById(R.id.list_layout);
            icon = v.findViewById(R.id.icon);
            title = v.findViewById(R.id.title);
            enableParameter = v.findViewById(R.id.enable_parameter);
        }
    }
}
