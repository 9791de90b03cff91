/*
 * Declares a callback contract with three groups of methods. The first handles navigation:
 * onFragmentInteraction, popStack, resumeActivity and backPressed. The second shows and hides
 * several action bars and a titled yellow bar. The third is a family of change methods, one for
 * each list item type. The interface holds no state and fixes no call order, so what each call
 * does, and when it may be made, depends entirely on the implementer.
 */
package com.lannedor.billpay.callback;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.data.db.BankCard;
import com.lannedor.billpay.data.db.Bill;
import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.data.db.BuildingUnitCharge;
import com.lannedor.billpay.data.db.BuildingUnits;
import com.lannedor.billpay.data.db.MergedUnit;
import com.lannedor.billpay.data.db.PayBill;
import com.lannedor.billpay.models.BuildingBoard;
import com.lannedor.billpay.view.adapter.CardsManagemnetAdapter;
import com.lannedor.billpay.view.adapter.CustomPayBillAdapter;
import com.lannedor.billpay.view.adapter.Manager_Adapters.BuildingBoardListAdapter;
import com.lannedor.billpay.view.adapter.Manager_Adapters.BuildingListAdapter;
import com.lannedor.billpay.view.adapter.Manager_Adapters.BuildingUnitListAdapter;
import com.lannedor.billpay.view.adapter.Manager_Adapters.SharedFixtAdapter;
import com.lannedor.billpay.view.adapter.MergedUnitAdapter;
import com.lannedor.billpay.view.adapter.PayBillAdapter;
import com.lannedor.billpay.view.fragments.FragmentPayBillList;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;

public interface FragmentInteractionListenerInterface {

    public void onFragmentInteraction(String title, long id);

    void popStack();

    void resumeActivity();

    /**
     * The result is a boolean, and the call carries two flags plus an Intent that may hold extra
     * data.
     */
    public boolean backPressed(boolean isRoot, boolean returnBuildingHome, Intent data);

    /**
     * The white action bar pair takes the BottomSheetBehavior from the Material library, so the
     * implementer can tie the bar to that sheet.
     */
    void showWhiteActionBar(BottomSheetBehavior behavior);

    void hideWhiteActionBar(BottomSheetBehavior behavior);

    void hideYellowBar();

    void showYellowBar(String barTitle);

    void hideFadeActionbar();

    void showModalActionbar();

    void hideModalActionbar();

    void changeActionBarTitle(String Title);

    /**
     * Each change method hands over the chosen item together with the list it belongs to, the
     * adapter and RecyclerView showing that list, and the item's index in it.
     */
    void changeBuildingBoard(BuildingBoard selectedItem, ArrayList<BuildingBoard> list, BuildingBoardListAdapter adapter, RecyclerView recyclerView, int selectedIndex);

    /**
     * Unlike the others, changeBill also receives the FragmentPayBillList, and it names its item
     * newBill instead of selectedItem.
     */
    void changeBill(FragmentPayBillList fragmentPayBillList, Bill newBill, ArrayList<Bill> billList, PayBillAdapter adapter, RecyclerView recyclerView, int selectedIndex);

    void changePayBill(PayBill selectedItem, ArrayList<PayBill> list, CustomPayBillAdapter adapter, RecyclerView recyclerView, int selectedIndex);

    void changeMergedUnit(MergedUnit selectedItem, ArrayList<MergedUnit> list, MergedUnitAdapter adapter, RecyclerView recyclerView, int selectedIndex);

    void changeCard(BankCard selectedItem, ArrayList<BankCard> list, CardsManagemnetAdapter adapter, RecyclerView recyclerView, int selectedIndex);

    void changeShareFix(BuildingUnitCharge selectedItem, ArrayList<BuildingUnitCharge> list, SharedFixtAdapter adapter, RecyclerView recyclerView, int selectedIndex);

    void changeBuildingUnit(BuildingUnits selectedItem, ArrayList<BuildingUnits> list, BuildingUnitListAdapter adapter, RecyclerView recyclerView, int selectedIndex);

    void changeBuilding(Building selectedItem, ArrayList<Building> list, BuildingListAdapter adapter, RecyclerView recyclerView, int selectedIndex);
}
