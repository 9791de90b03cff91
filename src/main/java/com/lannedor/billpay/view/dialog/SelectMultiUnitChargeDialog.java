/*
 * Builds a scrollable list of checkboxes, one per building unit, lets the user pick several units,
 * and hands the dialog to an accept listener when OK is pressed. The constructor chooses which
 * units to show. If any existing charge result carries this dialog's tag, it edits that earlier
 * selection over the given units. Otherwise it shows the building's units that no result uses yet,
 * sorted. Each unit checkbox keeps the public selectedUnitIdNumber list in step, syncs the
 * select-all box and relabels the OK button. The constructor body reads views that ui_init binds,
 * so ui_init must already have run by then.
 */
package com.lannedor.billpay.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.data.db.BuildingUnits;
import com.lannedor.billpay.view.activity.ManagerActivities.NewChargePart2Activity;
import com.lannedor.billpay.view.fragments.BuildingFragment.ListBuildingUnitsFragment;
import com.lannedor.billpay.view.material_components.Dialog.MaterialBaseDialog;
import com.lannedor.billpay.view.widget.CustomCheckBox;

import java.util.ArrayList;
import java.util.List;

public class SelectMultiUnitChargeDialog extends MaterialBaseDialog {

    OnAcceptListener acceptListener;
    /**
     * Unit ids currently checked, in the order they were checked; public so the accept listener
     * can read it from the dialog it receives.
     */
    public List<Long> selectedUnitIdNumber;
    LinearLayout checkboxLayout;
    CustomCheckBox selectAll;
    /**
     * Ids of the units shown, in display order; its size is what "every unit selected" is measured
     * against.
     */
    List<Long> allUnitsId = new ArrayList<>();
    ArrayList<CustomCheckBox> checkBoxArrayList = new ArrayList<>();
    int unitCount;
    Context context;
    List<BuildingUnits> allBuildingUnitsList;
    /**
     * Becomes true when some result in selectedArray has the same tag, meaning this dialog reopens
     * an earlier selection.
     */
    boolean edit = false;
    List<NewChargePart2Activity.ResultCharge> selectedArray;
    /**
     * Identifies this selection among the results; compared with each result's index tag.
     */
    int tag;
    Building thisBuilding;

    public SelectMultiUnitChargeDialog(Context context_, boolean cancelable, OnCancelListener cancelListener, OnAcceptListener acceptListener, List<BuildingUnits> thisBuilding, List<NewChargePart2Activity.ResultCharge> selectedArray, int tag, Building building) {
        super(context_, cancelable, cancelListener);
        this.selectedUnitIdNumber = new ArrayList<>();
        this.context = context_;
        this.acceptListener = acceptListener;
        this.selectedArray = selectedArray;
        this.tag = tag;
        this.allBuildingUnitsList = thisBuilding;
        this.thisBuilding = building;
        // One matching result is enough to switch to edit mode, and nothing later in the loop
        // clears the flag.
        for (NewChargePart2Activity.ResultCharge i : selectedArray) {
            if (i.getIndexTag() == tag) {
                edit = true;
            }
        }

        if (!edit) {
            // New selection: the passed list is replaced by the building's units minus those
            // already used by any result, so those units are not offered again.
            this.allBuildingUnitsList = ListBuildingUnitsFragment.sort(getUnSelectedUnits(selectedArray));
        }

        for (BuildingUnits buildingUnits : allBuildingUnitsList) {
            allUnitsId.add(buildingUnits.spUnitId);
        }

        // Create Scroll view programmatically
        ScrollView scrollView = new ScrollView(context_);
        scrollView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // checkboxLayout is assigned in ui_init, so this call needs ui_init to have run during the
        // super constructor call; otherwise it fails on null.
        checkboxLayout.addView(scrollView);

        // Create vertical inner layout
        LinearLayout verticalLayout = new LinearLayout(context_);
        verticalLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        verticalLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(verticalLayout);

        unitCount = allBuildingUnitsList.size();
        for (int i = 0; i < unitCount; i++) {

            // Create Custom checkbox programmatically
            final CustomCheckBox cb = new CustomCheckBox(context_, null);
            // i walks allUnitsId, which lines up index for index with allBuildingUnitsList, and
            // each unit is looked up again by its id.
            BuildingUnits thisBuildingUnits = BuildingUnits.get(allUnitsId.get(i));
            cb.getNumber().setText(thisBuildingUnits.name);

            // Only tenant and owner set the row labels; any other occupant type leaves them unset
            // here.
            switch (thisBuildingUnits.occupantType) {
                case tenant:
                    cb.getTextView().setText("واحد " + thisBuildingUnits.name + " - ");
                    cb.getOccupantName().setText(thisBuildingUnits.occupantName);
                    break;
                case owner:
                    cb.getTextView().setText("واحد " + thisBuildingUnits.name + " - ");
                    cb.getOccupantName().setText(thisBuildingUnits.ownerName);
                    break;
            }

            // The tag stores the unit id as a string; the listeners and the pre-check loop parse
            // it back.
            cb.setTag(String.valueOf(thisBuildingUnits.spUnitId));
            verticalLayout.addView(cb);
            checkBoxArrayList.add(cb);

            cb.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    cb.getImageView().setImageResource(b ? R.mipmap.checkbox_unit_enable : R.mipmap.checkbox_unit_disable);
                    cb.getNumber().setTextColor(b ? context.getResources().getColor(R.color.black) : context.getResources().getColor(R.color.text_color_gray));
                    cb.getMain().setBackgroundColor(b ? context.getResources().getColor(R.color.selected) : context.getResources().getColor(R.color.white));

                    // Android raises this event only on a real state change, so an id cannot be
                    // added twice by re-checking a box that is already checked.
                    if (b) {
                        selectedUnitIdNumber.add(Long.parseLong(String.valueOf(cb.getTag())));
                    } else {
                        // parseLong yields a primitive long, which cannot narrow to an int index,
                        // so this resolves to remove(Object) and removes the id value rather than
                        // a position.
                        selectedUnitIdNumber.remove(Long.parseLong(String.valueOf(cb.getTag())));
                        // The select-all listener then sees fewer than all units selected and
                        // leaves the other rows as they are.
                        selectAll.getCheckBox().setChecked(false);
                    }

                    // With 5 units, checking the fifth brings the size to 5 and ticks select-all;
                    // its selectAllCheckBox pass finds every box already checked and fires nothing
                    // more.
                    if (selectedUnitIdNumber.size() == allUnitsId.size()) {
                        selectAll.getCheckBox().setChecked(true);
                    }

                    // The button shows one text for no selection, another when all units are
                    // picked, and otherwise the count, e.g. 3 of 5 checked shows 3.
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
            // Tapping anywhere on the row flips the checkbox, so the change still goes through the
            // listener above.
            cb.getMain().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (cb.getCheckBox().isChecked()) {
                        cb.getCheckBox().setChecked(false);
                    } else {
                        cb.getCheckBox().setChecked(true);
                    }
                }
            });
        }

        // Pre-checks the rows whose unit belongs to a result with this tag; each setChecked(true)
        // runs the row listener, so the id list, select-all and the button label start out
        // matching the earlier choice.
        for (NewChargePart2Activity.ResultCharge resultCharge : selectedArray)
            for (CustomCheckBox i : checkBoxArrayList)
                if (resultCharge.getUnitId() == Integer.parseInt(String.valueOf(i.getTag()))) {
                    if (resultCharge.getIndexTag() == tag) {
                        i.getCheckBox().setChecked(true);
                        edit = true;
                    }
                }

    }

    @Override
    protected void ui_init() {
        super.ui_init();
        setTitle(getContext().getResources().getString(R.string.select_unit));
        setContentView(R.layout.dialog_select_unit);
        checkboxLayout = (LinearLayout) findViewById(R.id.checkbox_layout);

        selectAll = (CustomCheckBox) findViewById(R.id.select_all_check_box);
        selectAll.getTextView().setText("همه واحدها");
        selectAll.getImageviewFrame().setVisibility(View.GONE);
        selectAll.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                selectAll.getMain().setBackgroundColor(b ? context.getResources().getColor(R.color.selected) : context.getResources().getColor(R.color.white));

                if (b) {
                    // Ticking select-all checks every row; each newly checked row adds its id
                    // through its own listener.
                    selectAllCheckBox();
                } else {
                    // Clears all rows only when every unit is selected, i.e. the user unticked
                    // select-all directly. With 5 units, unchecking one row leaves 4 selected, so
                    // this guard stops the other 4 from being cleared.
                    if (selectedUnitIdNumber.size() == allBuildingUnitsList.size()) {
                        deSelectAllCheckBox();
                    }
                }
            }
        });
        selectAll.getMain().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectAll.getCheckBox().isChecked()) {
                    selectAll.getCheckBox().setChecked(false);
                } else {
                    selectAll.getCheckBox().setChecked(true);
                }
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes first, then the listener gets this dialog and reads
                // selectedUnitIdNumber from it.
                dismiss();
                if (acceptListener != null)
                    acceptListener.onAccept(SelectMultiUnitChargeDialog.this);
            }
        });
    }

    private void selectAllCheckBox() {
        for (CustomCheckBox i : checkBoxArrayList) {
            i.getCheckBox().setChecked(true);
        }
    }

    private void deSelectAllCheckBox() {
        for (CustomCheckBox i : checkBoxArrayList) {
            i.getCheckBox().setChecked(false);
        }
    }

    /**
     * Returns the building's units, minus any unit whose id appears in selectedArray; with no
     * building it returns an empty list.
     */
    private List<BuildingUnits> getUnSelectedUnits(List<NewChargePart2Activity.ResultCharge> selectedArray) {
        ArrayList<BuildingUnits> list = new ArrayList<>();
        if (thisBuilding != null) {
            list = (ArrayList<BuildingUnits>) BuildingUnits.getUnitList(thisBuilding);
            if (selectedArray.size() > 0) {
                for (NewChargePart2Activity.ResultCharge ch : selectedArray) {
                    for (int i = 0; i < list.size(); i++)
                        if (list.get(i).spUnitId == ch.getUnitId()) {
                            list.remove(i);
                        }
                }
            }
        }
        return list;
    }

    @Override
    public void setObject() {

    }

    /**
     * Callback for the OK button; it receives the dialog itself, not the selected ids.
     */
    public interface OnAcceptListener {
        public void onAccept(DialogInterface dialogInterface);
    }

}
