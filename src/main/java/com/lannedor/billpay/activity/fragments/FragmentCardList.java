/*
 * Shows the stored bank cards in reverse order in a RecyclerView, with a floating button that
 * opens NewCardActivity. onCreateView inflates the layout and ui_init binds the views once.
 * onResume then reloads the cards, builds a new adapter and toggles the empty placeholder, so the
 * list is rebuilt each time the fragment comes back to the foreground, such as after a card is
 * added. Long clicks pass the card, the list, the adapter and the position to the host listener,
 * and the back key clears the selection before it is handed to onBackPressed.
 */
package com.lannedor.billpay.activity.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.ListAdaptersInterface;
import com.lannedor.billpay.R;
import com.lannedor.billpay.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.activity.sabzpardazActivities.NewCardActivity;
import com.lannedor.billpay.adapter.CardsManagemnetAdapter;
import com.lannedor.billpay.db.BankCard;
import com.lannedor.billpay.db.Shortcut;
import com.lannedor.billpay.widget.CustomSnackBar;
import com.github.clans.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Purpose: A fragment containing a list view.
 */
public class FragmentCardList extends FragmentBase implements ListAdaptersInterface {

    protected RecyclerView mRecyclerView;
    protected CardsManagemnetAdapter mAdapter;
    FloatingActionButton fab;
    CustomSnackBar snackBarLayout;
    View emptyLayout;
    /**
     * Replaced in onResume; listItemLongClicked indexes into it, so its positions match the
     * adapter's rows only because both are given this same list instance.
     */
    ArrayList<BankCard> cardsList = new ArrayList<>();

    @Override
    public void onStart() {
        super.onStart();

    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        activityTAG = Shortcut.fragmentsTagName.FragmentCardList.toString();
        fragmentInteractionListenerInterface.onFragmentInteraction(Shortcut.fragmentsTagName.FragmentCardList.toString(), -1L) ;
        View view = inflater.inflate(R.layout.fragment_list_cards, null);
        ui_init(view);
        return view ;
    }

    @Override
    public void onResume() {
        super.onResume();
        fragmentInteractionListenerInterface.changeActionBarTitle(getString(R.string.cards_managemnet));

        // The cast needs BankCard.all() to return an ArrayList; any other List type would throw
        // ClassCastException here.
        cardsList = (ArrayList<BankCard>) BankCard.all();
        // Reversed in place, so the rows appear in the opposite order to what BankCard.all()
        // returns.
        Collections.reverse(cardsList);
        mAdapter = new CardsManagemnetAdapter(getActivity(), cardsList, snackBarLayout, this);
        mRecyclerView.setAdapter(mAdapter);

        emptyLayout.setVisibility(cardsList.size() > 0 ?
                View.GONE : View.VISIBLE);

        // A key listener on the root view only receives events while that view has focus, so it is
        // made focusable in touch mode and given focus first.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Handling only ACTION_UP reacts once per back press rather than on both down and
                // up; every other key or action returns false, so default handling goes on.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        //event captured, handle it here
                        BaseActivity.deselectAll(mRecyclerView);
                        return onBackPressed();
                    }

                }
                return false;
            }
        } );

    }

    protected void ui_init(View view) {
        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        // Shows the floating button 200 ms after the views are bound instead of at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //UI changes
                FragmentBase.showFabButton(getContext(), fab);

            }
        }, 200);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), NewCardActivity.class));
            }
        });
        snackBarLayout = (CustomSnackBar) view.findViewById(R.id.snackbar_layout);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        emptyLayout = view.findViewById(R.id.empty_layout);
    }

    @Override
    public void listItemClick(int position) {}

    @Override
    public void listItemLongClicked(int position) {
        // The position comes from the adapter and indexes cardsList directly.
        fragmentInteractionListenerInterface.changeCard(cardsList.get(position), cardsList, mAdapter, mRecyclerView, position) ;
    }

    @Override
    public void listItemClick() {
        fragmentInteractionListenerInterface.hideFadeActionbar();
    }
}
