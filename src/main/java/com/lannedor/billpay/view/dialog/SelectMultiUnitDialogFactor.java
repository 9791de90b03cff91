/*
 * Builds a dialog of checkable building units for one factor entry, identified by tag, and keeps
 * the ids of the checked units in selectedUnitIdNumber. The constructor picks the units to show.
 * If selectedArray already holds an entry with this tag, the dialog is an edit and the given list
 * is shown whole; otherwise it lists only the building's units that appear in no entry of
 * selectedArray. Each row's check listener keeps selectedUnitIdNumber, the select-all box and the
 * OK button's label in step, and the select-all box drives every row through that same listener.
 * OK dismisses the dialog and then passes it to the accept listener.
 */
package com.lannedor.billpay.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.data.db.BuildingUnits;
import com.lannedor.billpay.utils.FactorUtils;
import com.lannedor.billpay.view.fragments.BuildingFragment.ListBuildingUnitsFragment;
import com.lannedor.billpay.view.material_components.Dialog.MaterialBaseDialog;
import com.lannedor.billpay.view.widget.CustomCheckBox;

import java.util.ArrayList;
import java.util.List;

public class SelectMultiUnitDialogFactor extends MaterialBaseDialog {

    Context context;
    Building thisBuilding;
    public interface OnAcceptListener {
        void onAccept(DialogInterface dialog);
    }
    OnAcceptListener acceptListener;
    List<FactorUtils.ResultFactor> selectedArray;
    /**
     * Index of the factor entry this dialog serves; entries in selectedArray whose getIndexTag
     * equals it count as this dialog's own selections.
     */
    int tag;
    LinearLayout checkboxLayout;
    /**
     * Holds every row in display order; select-all, deselect-all and the pre-check loop all walk
     * it.
     */
    ArrayList<CustomCheckBox> checkBoxArrayList; // needed to check checked checkbox
    List<BuildingUnits> allBuildingUnitsList;
    CustomCheckBox selectAll;
    int unitCount;
    /**
     * Set when selectedArray already holds an entry with this tag; the given unit list is then
     * kept instead of being narrowed to unchosen units.
     */
    boolean edit = false;
    /**
     * Ids of the rows currently checked, kept in step by the row listeners; it is public, so the
     * chosen ids can be read from the dialog handed to onAccept.
     */
    public List<Long> selectedUnitIdNumber = new ArrayList<>();
    /**
     * Ids of the rows shown, in display order; its size is what "every unit selected" is measured
     * against.
     */
    List<Long> allUnitsId = new ArrayList<>();


    public SelectMultiUnitDialogFactor(Context context, boolean cancelable, OnCancelListener listener,
                                       final OnAcceptListener acceptListener, List<BuildingUnits> allBuildingUnitsList,
                                       List<FactorUtils.ResultFactor> selectedArray, int tag,Building building) {
        // checkboxLayout and selectAll are used below but only assigned in ui_init, so they must
        // be set by the time the base constructor returns; having no initializers, they are not
        // reset when this class's field initializers run after super.
        super(context, cancelable, listener);
        this.checkBoxArrayList = new ArrayList<>();
        this.context=context;
        this.acceptListener = acceptListener;
        this.selectedArray = selectedArray; // array of selected units
        this.tag = tag;
        this.allBuildingUnitsList = allBuildingUnitsList;

        thisBuilding=building;
        // Any one entry carrying this tag marks the dialog as an edit.
        for (FactorUtils.ResultFactor resultFactor : selectedArray) {
            if (resultFactor.getIndexTag() == tag) {
                edit = true;
            }
        }
        // For a new entry, units already chosen under any tag are left out; e.g. building units
        // 1..5 with 2 and 4 in selectedArray leaves 1, 3 and 5 to choose from.
        if (!edit) {
            this.allBuildingUnitsList = ListBuildingUnitsFragment.sort(getUnSelectedUnits(selectedArray));
        }
        // The i-th id belongs to the i-th row built below, where each unit is looked up again by
        // that id.
        for (BuildingUnits mBuildingUnit : this.allBuildingUnitsList) {
            allUnitsId.add(mBuildingUnit.spUnitId);
        }

        // Rows go into a vertical LinearLayout inside a ScrollView, so a long unit list scrolls
        // within checkbox_layout.
        ScrollView scrollView=new ScrollView(context);
        scrollView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        checkboxLayout.addView(scrollView);
        LinearLayout linearLayout=new LinearLayout(context);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(linearLayout);
        unitCount = this.allBuildingUnitsList.size(); // add available units to dialog

        for (int i = 0; i < unitCount; i++) {
           final CustomCheckBox cb=new CustomCheckBox(context,null);

           BuildingUnits buildingUnits=BuildingUnits.get(allUnitsId.get(i));
            cb.getNumber().setText(buildingUnits.name);
            // Only tenant and owner units get the label and a name (occupantName for a tenant,
            // ownerName for an owner); any other occupant type shows just the unit number.
            switch (buildingUnits.occupantType) {
                case tenant:
                    cb.getTextView().setText("واحد "+ buildingUnits.name + " - ");
                    cb.getOccupantName().setText(buildingUnits.occupantName);
                    break;
                case owner:
                    cb.getTextView().setText("واحد "+buildingUnits.name + " - ");
                    cb.getOccupantName().setText(buildingUnits.ownerName);
                    break;
                default:
                    break;
            }
            // The id is stored as a string tag; the row listener and the pre-check loop parse it
            // back.
            cb.setTag(String.valueOf(buildingUnits.spUnitId));

            linearLayout.addView(cb);
            checkBoxArrayList.add(cb);

            cb.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    cb.getImageView().setImageResource(isChecked ? R.mipmap.checkbox_unit_enable : R.mipmap.checkbox_unit_disable);
                    cb.getNumber().setTextColor(isChecked ? context.getResources().getColor(R.color.black) : context.getResources().getColor(R.color.text_color_gray));
                    cb.getMain().setBackgroundColor(isChecked ? context.getResources().getColor(R.color.selected) : context.getResources().getColor(R.color.white));

                    if (isChecked) {
                        selectedUnitIdNumber.add(Long.parseLong(String.valueOf(cb.getTag())));
                    } else {
                        // Long.parseLong yields a primitive long, which cannot widen to an int
                        // index, so remove resolves to remove(Object) and deletes the id by value.
                        selectedUnitIdNumber.remove(Long.parseLong(String.valueOf(cb.getTag())));
                        // The id is removed before select-all is cleared, so the select-all
                        // listener sees fewer ids than units and leaves the other rows checked;
                        // e.g. with 5 of 5 checked, unchecking one leaves 4, and 4 ≠ 5 skips
                        // deSelectAllCheckBox.
                        selectAll.getCheckBox().setChecked(false);
                    }
                    // Checking the last unchecked row checks select-all, whose listener re-checks
                    // every row; rows already checked do not fire again, since CompoundButton only
                    // notifies on a change, so no id is added twice.
                    if (selectedUnitIdNumber.size() == allUnitsId.size()) {
                        selectAll.getCheckBox().setChecked(true);
                    }
                    // The OK label shows the all-units text when every row is checked, the count
                    // otherwise (e.g. 3 of 5 checked puts 3 in the label), and the plain confirm
                    // text when nothing is checked.
                    if (selectedUnitIdNumber.size() > 0) {
                        if (selectedUnitIdNumber.size() == allUnitsId.size()) {
                            okBtn.setText("انتخاب همه");
                        } else {
                            okBtn.setText("انتخاب (" + String.valueOf(selectedUnitIdNumber.size()) + " مورد)");
                        }
                    } else {
                        okBtn.setText("تایید");
                    }

                }
            });

            // Tapping anywhere on the row flips the inner checkbox, which runs the listener above.
            cb.getMain().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cb.getCheckBox().isChecked()) {
                        cb.getCheckBox().setChecked(false);
                    } else {
                        cb.getCheckBox().setChecked(true);
                    }
                }
            });


        }

        // Pre-checks the rows already chosen for this tag; each setChecked(true) runs the row
        // listener, so selectedUnitIdNumber, select-all and the OK label start out matching.
        for (FactorUtils.ResultFactor resultFactor : selectedArray) {
            for (CustomCheckBox customCheckBox : checkBoxArrayList) {
               if (resultFactor.getUnitId() == Integer.parseInt(String.valueOf(customCheckBox.getTag())) &&
                       resultFactor.getIndexTag()==tag) {
                   customCheckBox.getCheckBox().setChecked(true);
                   edit=true;
               }
            }
        }

        setTitle(getContext().getResources().getString(R.string.select_unit));

    }

    @Override
    public void setObject() {

    }

    @Override
    protected void ui_init() {
        super.ui_init();
        setContentView(R.layout.dialog_select_unit);

       checkboxLayout=findViewById(R.id.checkbox_layout);

       selectAll=findViewById(R.id.select_all_check_box);
       selectAll.getTextView().setText("همه واحدها");
       selectAll.getImageviewFrame().setVisibility(View.GONE);
       selectAll.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
           @Override
           public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


               selectAll.getMain().setBackgroundColor(isChecked?context.getResources().getColor(R.color.selected):context.getResources().getColor(R.color.white));

               // Unchecking clears the rows only when every unit is selected, which holds when the
               // user unchecks select-all directly but not when a single row's uncheck cleared it.
               if (isChecked) {
                    selectAllCheckBox();
               }else if (selectedUnitIdNumber.size() == allBuildingUnitsList.size()) {
                     deSelectAllCheckBox();
                }
           }
       });
       // Tapping the select-all row toggles its checkbox, as for the unit rows.
       selectAll.getMain().setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               if (selectAll.getCheckBox().isChecked()) {
                   selectAll.getCheckBox().setChecked(false);
               } else {
                   selectAll.getCheckBox().setChecked(true);
               }
           }
       });

       okBtn.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // The dialog is dismissed before the listener runs, and the listener receives the
               // dialog itself rather than a list of ids.
               dismiss();
               if (acceptListener != null) {
                   acceptListener.onAccept(SelectMultiUnitDialogFactor.this);
               }
           }
       });


    }

    private void selectAllCheckBox() {
        for (CustomCheckBox customCheckBox : checkBoxArrayList) {
            customCheckBox.getCheckBox().setChecked(true);
        }
    }

    private void deSelectAllCheckBox(){
        for (CustomCheckBox customCheckBox : checkBoxArrayList) {
            customCheckBox.getCheckBox().setChecked(false);
        }
    }

    /**
     * Loads all units of thisBuilding and drops any whose spUnitId matches an entry's unit id;
     * with no building it returns an empty list.
     */
    private List<BuildingUnits> getUnSelectedUnits(List<FactorUtils.ResultFactor> selectedArray){
        List<BuildingUnits> selectUnits = new ArrayList<>();
        if (thisBuilding != null) {
            selectUnits = BuildingUnits.getUnitList(thisBuilding);
            if (selectedArray.size() > 0) {
                for (FactorUtils.ResultFactor s : selectedArray) {
                    for (int i = 0; i < selectUnits.size(); i++) {
                        if (selectUnits.get(i).spUnitId == s.getUnitId()) {
                            selectUnits.remove(i);
                        }
                    }
                }
            }
        }
        return selectUnits;
    }





}
