/*
 * Contract a host activity must implement for fragments derived from FragmentBase, whose onAttach
 * casts the context to it and throws otherwise. FragmentBase routes back presses and stack pops
 * through it. It also exposes control of the action bar and the yellow message bar, and a family
 * of change callbacks. Each of these hands the host an edited item together with the list,
 * adapter, RecyclerView and position it belongs to.
 */
package com.lannedor.billpay;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.view.adapter.CardsManagemnetAdapter;
import com.lannedor.billpay.view.adapter.CustomPayBillAdapter;
import com.lannedor.billpay.view.adapter.Manager_Adapters.BuildingBoardListAdapter;
import com.lannedor.billpay.view.adapter.Manager_Adapters.BuildingListAdapter;
import com.lannedor.billpay.view.adapter.Manager_Adapters.BuildingUnitListAdapter;
import com.lannedor.billpay.view.adapter.Manager_Adapters.SharedFixtAdapter;
import com.lannedor.billpay.view.adapter.MergedUnitAdapter;
import com.lannedor.billpay.view.adapter.PayBillAdapter;
import com.lannedor.billpay.data.db.BankCard;
import com.lannedor.billpay.data.db.Bill;
import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.data.db.BuildingUnitCharge;
import com.lannedor.billpay.data.db.BuildingUnits;
import com.lannedor.billpay.data.db.MergedUnit;
import com.lannedor.billpay.data.db.PayBill;
import com.lannedor.billpay.models.BuildingBoard;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;

public interface FragmentInteractionListenerInterface {
    void onFragmentInteraction(String title, long id);

    void showYellowBar(String messageBar);

    void hideYellowBar();

    void popStack();

    void resumeActivity();

    /**
     * FragmentBase passes its isRoot flag, the static returnBuildingHome flag and the intent it
     * was created with. It returns this result unchanged from its own onBackPressed.
     */
    boolean backPressed(boolean isRoot, boolean returnBuildingHome, Intent thisActivityIntent);

    void changeActionBarTitle(String title);

    void hideFadeActionbar();

    void showModalActionbar();

    void hideModalActionbar();

    void showWhiteActionBar(BottomSheetBehavior bottomSheetBehavior);

    void hideWhiteActionBar(BottomSheetBehavior bottomSheetBehavior);

    /**
     * Every change method has the same shape: the changed item, the list holding it, the adapter
     * bound to that list, the view showing it, and the item's index in the list.
     */
    void changeMergedUnit(MergedUnit mergeUnit, ArrayList<MergedUnit> list, MergedUnitAdapter adapter, RecyclerView recyclerView, int position);

    void changeShareFix(BuildingUnitCharge buildingUnitCharge, ArrayList<BuildingUnitCharge> list, SharedFixtAdapter adapter, RecyclerView recyclerView, int position);

    void changeBuildingUnit(BuildingUnits buildingUnit, ArrayList<BuildingUnits> list, BuildingUnitListAdapter adapter, RecyclerView recyclerView, int position);

    void changeBuilding(Building building, ArrayList<Building> list, BuildingListAdapter adapter, RecyclerView recyclerView, int position);

    void changeBuildingBoard(BuildingBoard buildingBoard, ArrayList<BuildingBoard> list, BuildingBoardListAdapter adapter, RecyclerView recyclerView, int position);

    void changePayBill(PayBill payBill, ArrayList<PayBill> oldBills, CustomPayBillAdapter adapter, RecyclerView recyclerView, int position);

    void changeCard(BankCard bankCard, ArrayList<BankCard> list, CardsManagemnetAdapter adapter, RecyclerView recyclerView, int position);

    void changeBill(Bill bill, ArrayList<Bill> oldBills, PayBillAdapter adapter, RecyclerView recyclerView, int position);
}
