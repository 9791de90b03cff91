/*
 * Lists the saved bank cards in a RecyclerView, with a floating button that opens NewCardActivity
 * to add one. Views are found once in ui_init during onCreateView, while onResume reloads every
 * card, rebuilds the adapter and re-registers the back-key handler, so a card added in the other
 * activity shows on return. Row clicks and long clicks come back through ListAdaptersInterface and
 * are passed on to the host activity.
 */
package com.lannedor.billpay.view.fragments;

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

import com.lannedor.billpay.R;
import com.lannedor.billpay.callback.ListAdaptersInterface;
import com.lannedor.billpay.data.db.BankCard;
import com.lannedor.billpay.data.db.Shortcut;
import com.lannedor.billpay.view.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.NewCardActivity;
import com.lannedor.billpay.view.adapter.CardsManagemnetAdapter;
import com.lannedor.billpay.view.widget.CustomSnackBar;
import com.github.clans.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;

public class FragmentCardList extends FragmentBase implements ListAdaptersInterface {
    protected RecyclerView mRecyclerView;
    protected CardsManagemnetAdapter mAdapter;
    FloatingActionButton fab;
    ArrayList<BankCard> cardsList = new ArrayList<>();
    View emptyLayout;

    CustomSnackBar snackBarLayout;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        activityTAG = Shortcut.fragmentsTagName.FragmentCardList.toString();
        // The host listener is set in onAttach, which runs before onCreateView, so it is available
        // here.
        fragmentInteractionListenerInterface
                .onFragmentInteraction(Shortcut.fragmentsTagName.FragmentCardList.toString(), -1L);

        View fragmentView = inflater.inflate(R.layout.fragment_list_cards, null);

        ui_init(fragmentView);

        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        fragmentInteractionListenerInterface.changeActionBarTitle(getString(R.string.cards_managemnet));

        // The cast relies on BankCard.all() returning an ArrayList; the list is then shown in the
        // reverse of that order.
        cardsList = (ArrayList<BankCard>) BankCard.all();
        Collections.reverse(cardsList);

        // A new adapter is built on each resume over the same cardsList that listItemLongClicked
        // indexes, so adapter positions and list indices match.
        mAdapter = new CardsManagemnetAdapter(getActivity(), cardsList, snackBarLayout, this);
        mRecyclerView.setAdapter(mAdapter);

        // The empty layout shows only when there are no cards.
        emptyLayout.setVisibility(cardsList.size() > 0 ? View.GONE : View.VISIBLE);

        // The root view must hold focus to receive key events, so it is made focusable and focused
        // before the listener is set.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up of the back key is handled: the row selection is cleared, then
                // the base onBackPressed decides; other keys fall through unhandled.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    BaseActivity.deselectAll(mRecyclerView);
                    return FragmentCardList.this.onBackPressed();
                }
                return false;
            }
        });
    }

    protected void ui_init(View view) {
        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        Handler handler = new Handler();
        // This 200 ms delay adds to the 200 ms inside showFabButton, so the button appears about
        // 400 ms after the view is built.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showFabButton(FragmentCardList.this.getContext(), fab);
            }
        }, 200);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
    public void listItemClick(int i) {

    }

    @Override
    public void listItemLongClicked(int pos) {
        // pos indexes cardsList, the same list the current adapter shows.
        fragmentInteractionListenerInterface.changeCard(cardsList.get(pos), cardsList, mAdapter, mRecyclerView, pos);
    }

    @Override
    public void listItemClick() {
        fragmentInteractionListenerInterface.hideFadeActionbar();
    }
}
