/*
 * Pages through bank cards, inflating one card layout per entry and handing its BankCard to the
 * card view; pages have no tap action. Pages are added to the container when built and removed
 * again by destroyItem, and the inflated root serves as the key that isViewFromObject matches by
 * equality.
 */
package com.lannedor.billpay.view.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.BankCard;
import com.lannedor.billpay.view.widget.BankCardView;
import com.lannedor.billpay.view.widget.CustomPagerAdapter;

import java.util.ArrayList;

public class SlidingCardAdapter extends CustomPagerAdapter {

    /**
     * Overwritten in every instantiateItem call, so it ends up holding the card view of whichever
     * page the pager built last.
     */
    BankCardView cardView;
    private Context context;
    private ArrayList<BankCard> bankCards;
    private LayoutInflater inflater;

    public SlidingCardAdapter(Context context, ArrayList<BankCard> bankCards) {
        this.context = context;
        this.bankCards = bankCards;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public float getPageWidth(int position) {
        // There is no peek width here: each page uses the parent's width whatever the number of
        // cards.
        return super.getPageWidth(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return bankCards.size();
    }

    @Override
    public Object instantiateItem(ViewGroup view, final int position) {
        View myImageLayout = inflater.inflate(R.layout.item_card_view, view, false);

        cardView = (BankCardView) myImageLayout.findViewById(R.id.card_view);
        cardView.setCard(bankCards.get(position));

        view.addView(myImageLayout);
        return myImageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }
}
