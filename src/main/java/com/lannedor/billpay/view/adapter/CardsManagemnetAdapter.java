/*
 * Lists bank cards, each drawn by a BankCardView, with a single-selection mode held in
 * selectedIndex. A long press stores that row's position, redraws every row so that only this one
 * gets the highlight color, and reports the position through listItemLongClicked. While a card is
 * selected, a tap on any row clears the selection, redraws and calls listItemClick. With nothing
 * selected, a tap opens CardViewActivity for that card's ID.
 */
package com.lannedor.billpay.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.callback.ListAdaptersInterface;
import com.lannedor.billpay.data.db.BankCard;
import com.lannedor.billpay.view.activity.sabzpardazActivities.CardViewActivity;
import com.lannedor.billpay.view.widget.BankCardView;
import com.lannedor.billpay.view.widget.CustomSnackBar;

import java.util.ArrayList;

public class CardsManagemnetAdapter extends RecyclerView.Adapter<CardsManagemnetAdapter.MyCardHolder> {
    private ArrayList<BankCard> cardList;
    private Context context;
    CustomSnackBar customSnackBar;
    ListAdaptersInterface listAdaptersInterface;
    /**
     * -1 means no card is selected; any other value is the position of the highlighted card in
     * cardList.
     */
    int selectedIndex;
    public CardsManagemnetAdapter(Context context, ArrayList<BankCard> cardList, CustomSnackBar customSnackBar, ListAdaptersInterface listAdaptersInterface) {
        this.context = context;
        this.cardList = cardList;
        this.customSnackBar = customSnackBar;
        this.listAdaptersInterface = listAdaptersInterface;
        selectedIndex = -1;
    }
    @Override
    public MyCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cards_list_row, parent, false);
        return new MyCardHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyCardHolder holder, final int position) {
        AnimationUtils.loadAnimation(context, R.anim.slide_down);
        BankCard bankCard = cardList.get(position);
        holder.bankCardView.setCard(bankCard);

        // The check-mark layout is hidden on every bind.
        holder.tik_layout.setVisibility(View.GONE);
        holder.list_layout.setBackgroundResource(R.drawable.cardview_click);

        // After a long press on position 2, selectedIndex is 2, so only the row bound at position
        // 2 gets the color and every other row gets the drawable.
        if (selectedIndex!=-1&&position == selectedIndex)
        {
            // highlight the long-clicked card
            holder.list_layout.setBackgroundColor(context.getResources().getColor(R.color.checkbox_mark_color));
        }else
            holder.list_layout.setBackgroundResource(R.drawable.cardview_click);
        holder.list_layout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View view) {
                if (selectedIndex!=-1) {
                    selectedIndex = -1;
                    // Rebinding all rows is what removes the highlight from the previously
                    // selected card.
                    notifyDataSetChanged();
                    listAdaptersInterface.listItemClick();
                }
                else {
                    Intent intent = new Intent(context, CardViewActivity.class);
                    // Uses the bankCard captured in this bind, so the activity gets that card's
                    // ID.
                    intent.putExtra("bankCardId", bankCard.ID);
                    context.startActivity(intent);
                }
            }
        });
        holder.list_layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The position was captured at bind; because every change calls
                // notifyDataSetChanged, rows are rebound and their listeners take fresh positions.
                selectedIndex=position;
                notifyDataSetChanged();
                listAdaptersInterface.listItemLongClicked(position);
                // Returning true consumes the long press, so the click listener does not also fire
                // for it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return cardList.size();
    }

    public class MyCardHolder extends RecyclerView.ViewHolder {

        BankCardView bankCardView;
        public View tik_layout;
        View list_layout;

        public MyCardHolder(View view) {
            super(view);
            list_layout = view.findViewById(R.id.list_layout);
            tik_layout = view.findViewById(R.id.tik_layout);
            bankCardView = (BankCardView) view.findViewById(R.id.card_view);
        }
    }
}
