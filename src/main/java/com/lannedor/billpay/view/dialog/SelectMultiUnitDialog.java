/*
 * Shows one checkbox row per unit in the given list and collects the checked unit ids in the
 * public selectedUnitIdNumber list. An accept listener reads that list after the OK button closes
 * the dialog. The list is shown as given, with nothing filtered and nothing pre-checked. Each
 * row's listener keeps the id list, the select-all box and the OK label in step, while the
 * select-all box checks or clears every row. The constructor body uses views bound in ui_init, so
 * ui_init must already have run by then.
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
import com.lannedor.billpay.view.material_components.Dialog.MaterialBaseDialog;
import com.lannedor.billpay.view.widget.CustomCheckBox;

import java.util.ArrayList;
import java.util.List;

public class SelectMultiUnitDialog extends MaterialBaseDialog {
    OnAcceptListener acceptListener;
    /**
     * Checked unit ids in check order; public so the accept listener can read them from the dialog
     * it receives.
     */
    public ArrayList<Long> selectedUnitIdNumber = new ArrayList<>();

    LinearLayout checkboxLayout;
    CustomCheckBox selectAll;
    /**
     * Ids of the displayed units; its size is the total that "all selected" compares against.
     */
    List<Long> allUnitsId = new ArrayList<>();
    ArrayList<CustomCheckBox> checkBoxArrayList = new ArrayList<>();
    int unitCount;
    Context context;
    List<BuildingUnits> allBuildingUnitsList;
    Building thisBuilding;

    public SelectMultiUnitDialog(Context context_, boolean cancelable, OnCancelListener cancelListener, OnAcceptListener acceptListener, List<BuildingUnits> thisBuilding, Building building) {
        super(context_, cancelable, cancelListener);

        this.context = context_;
        this.acceptListener = acceptListener;
        this.allBuildingUnitsList = thisBuilding;
        this.thisBuilding = building;

        for (BuildingUnits buildingUnits : allBuildingUnitsList) {
            allUnitsId.add(buildingUnits.spUnitId);
        }

        // Create Scroll view programmatically
        ScrollView scrollView = new ScrollView(context_);
        scrollView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // checkboxLayout comes from ui_init, so this call needs ui_init to have run during the
        // super constructor call; otherwise it fails on null.
        checkboxLayout.addView(scrollView);

        // Create vertical inner layout
        LinearLayout verticalLayout = new LinearLayout(context_);
        verticalLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        verticalLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(verticalLayout);

        // Create Custom checkbox programmatically
        unitCount = allBuildingUnitsList.size();
        for (int i = 0; i < unitCount; i++) {
            final CustomCheckBox cb = new CustomCheckBox(context_, null);
            // Each unit is fetched again by the id at the same index in allUnitsId, which mirrors
            // the passed list.
            BuildingUnits thisBuildingUnits = BuildingUnits.get(allUnitsId.get(i));
            cb.getNumber().setText(thisBuildingUnits.name);

            // Only tenant and owner fill in the row labels; any other occupant type leaves them
            // unset here.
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

            // The unit id is kept as a string tag and parsed back to a long when the box changes.
            cb.setTag(String.valueOf(thisBuildingUnits.spUnitId));
            verticalLayout.addView(cb);

            checkBoxArrayList.add(cb);

            cb.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    cb.getImageView().setImageResource(b ? R.mipmap.checkbox_unit_enable : R.mipmap.checkbox_unit_disable);
                    cb.getNumber().setTextColor(b ? context.getResources().getColor(R.color.black) : context.getResources().getColor(R.color.text_color_gray));
                    cb.getMain().setBackgroundColor(b ? context.getResources().getColor(R.color.selected) : context.getResources().getColor(R.color.white));

                    if (b) {
                        // The change event fires only on an actual state change, so re-checking an
                        // already checked box adds no duplicate id.
                        selectedUnitIdNumber.add(Long.parseLong(String.valueOf(cb.getTag())));
                    } else {
                        // A primitive long cannot be taken as an int index, so this calls
                        // remove(Object) and drops the id value itself.
                        selectedUnitIdNumber.remove(Long.parseLong(String.valueOf(cb.getTag())));
                        // Unticking select-all here does not clear the other rows, because its
                        // listener sees fewer than all units selected.
                        selectAll.getCheckBox().setChecked(false);
                    }

                    // Example: with 4 units, checking the fourth makes the size 4 and ticks
                    // select-all, whose pass over the rows changes nothing further.
                    if (selectedUnitIdNumber.size() == allUnitsId.size()) {
                        selectAll.getCheckBox().setChecked(true);
                    }


                    // The button label is one text for none, another for all, and otherwise the
                    // selected count, e.g. 2 of 4 shows 2.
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
            // A tap on the row toggles its checkbox, so the change still runs through the listener
            // above.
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

        // The title is set after the rows are built, since this dialog's ui_init does not set it.
        setTitle(getContext().getResources().getString(R.string.select_unit));
    }

    @Override
    protected void ui_init() {
        // Binds checkboxLayout, selectAll and the OK button handler used by the constructor body
        // and the row listeners.
        super.ui_init();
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
                    selectAllCheckBox();
                } else {
                    // Clears every row only when all units are selected, which means select-all
                    // was unticked directly rather than by a single row unchecking.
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
                // The dialog is dismissed before the listener runs; the listener reads
                // selectedUnitIdNumber from the dialog it is given.
                dismiss();
                if (acceptListener != null)
                    acceptListener.onAccept(SelectMultiUnitDialog.this);
            }
        });
    }

    /**
     * Boxes that are already checked raise no event, so only newly checked rows add their ids.
     */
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

    @Override
    public void setObject() {

    }

    public interface OnAcceptListener {
        public void onAccept(DialogInterface dialogInterface);
    }

}
