/*
 * Lets the user tick several building units for a charge and reports the choice through
 * OnAcceptListener when OK is tapped. ui_init binds the layout, the select-all row and the OK
 * button. The constructor then builds one checkbox row per unit inside a scroll view and re-ticks
 * the units that earlier results record under the same tag. Each row's check listener keeps the
 * public selectedUnitIdNumber list, the select-all box and the OK label in sync. The select-all
 * listener ticks or clears every row. The two listeners call each other, and size guards keep them
 * from undoing each other's changes.
 */
package com.lannedor.billpay.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.BuildingUnits;
import com.lannedor.billpay.view.activity.ManagerActivities.NewChargePart2Activity;
import com.lannedor.billpay.view.material_components.Dialog.MaterialBaseDialog;
import com.lannedor.billpay.view.widget.CustomCheckBox;

import java.util.ArrayList;
import java.util.List;

public class SelectMultiUnitAddChargeDialog extends MaterialBaseDialog {

    OnAcceptListener acceptListener;


    CustomCheckBox selectAll;
    LinearLayout checkboxLayout;
    Context context;
    int unitCount;
    ArrayList<CustomCheckBox> checkBoxArrayList;
    /**
     * Groups this dialog's choices: only previous results whose index tag equals this value are
     * restored as ticked.
     */
    int tag;
    boolean edit = false;
    /**
     * Holds the ids of ticked units in tick order. Each id is added once per unchecked-to-checked
     * change and removed on the reverse change.
     */
    public List<Long> selectedUnitIdNumber = new ArrayList<>();
    List<Long> allUnitsId = new ArrayList<>();

    List<BuildingUnits> allBuildingUnitsList;
    List<NewChargePart2Activity.ResultCharge> resultChargeList;



    public SelectMultiUnitAddChargeDialog(Context context, boolean cancelable, OnCancelListener cancelListener, OnAcceptListener acceptListener, List<BuildingUnits> allUnitsNum , List<NewChargePart2Activity.ResultCharge> selectedArray , int tag) {
        super(context, cancelable, cancelListener);
        checkBoxArrayList = new ArrayList<>();
        this.context = context;
        this.acceptListener = acceptListener;
        this.resultChargeList = selectedArray;
        this.tag = tag;
        this.allBuildingUnitsList = allUnitsNum;


        // Sets edit when any earlier result carries this dialog's tag, meaning the dialog reopens
        // an existing selection.
        for (NewChargePart2Activity.ResultCharge r : selectedArray) {
            if( r.getIndexTag() == tag) {
                edit = true;
            }
        }

        for (BuildingUnits buildingUnits : allBuildingUnitsList ){
            allUnitsId.add(buildingUnits.spUnitId);
        }

        ScrollView scrollView = new ScrollView(context);
        FrameLayout.LayoutParams scrollViewParams = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        scrollView.setLayoutParams(scrollViewParams);

        // checkboxLayout is only assigned in ui_init, so that method must have run before this
        // line is reached.
        checkboxLayout.addView(scrollView);


        LinearLayout linearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        linearLayout.setLayoutParams(linearLayoutParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(linearLayout);

        unitCount = allBuildingUnitsList.size();


        for (int i = 0; i < unitCount; i++) {
            CustomCheckBox cb = new CustomCheckBox(context, null);

            // Each unit is looked up again by its id rather than taken from the passed list. The
            // unit name goes in the number view and the occupant or owner name goes beside it.
            // Occupant types other than tenant and owner leave the row text unset.
            BuildingUnits  buildingUnits = BuildingUnits.get(allUnitsId.get(i));
            cb.getNumber().setText(buildingUnits.name);
            switch (buildingUnits.occupantType) {
                case tenant:
                    cb.getTextView().setText("واحد " + buildingUnits.name + " - ");
                    cb.getOccupantName().setText(buildingUnits.occupantName);
                    break;
                case owner:
                    cb.getTextView().setText("واحد " + buildingUnits.name + " - ");
                    cb.getOccupantName().setText(buildingUnits.ownerName);
                    break;

            }
            // The unit id is stored as a string tag, and the listeners parse it back to recover
            // which unit a row stands for.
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
                        // Long.parseLong returns a long, which is boxed to Long and so matches
                        // remove(Object): it deletes the id value, not an index. Unticking one
                        // unit also clears select-all. The select-all listener then leaves the
                        // other rows alone, because the count is no longer full.
                        selectedUnitIdNumber.remove(Long.parseLong(String.valueOf(cb.getTag())));
                        selectAll.getCheckBox().setChecked(false);
                    }


                    // When the last missing unit is ticked, select-all is checked. Its listener
                    // re-checks every row, which changes nothing because a CompoundButton only
                    // notifies on an actual state change.
                    if (selectedUnitIdNumber.size() == allUnitsId.size() ){
                        selectAll.getCheckBox().setChecked(true);
                    }


                    // Sets the OK label from the count. All ticked shows the select-all label, 2
                    // of 5 shows a label with 2 in it, and none shows the plain confirm label.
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

            // Tapping anywhere on the row toggles its checkbox, which runs the check listener
            // above.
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


        // Restoring a tick fires the row listener, so the id is added to selectedUnitIdNumber and
        // the label is updated, just as for a user tap. Tags are parsed with Integer.parseInt, so
        // ids must fit in an int.
        for (NewChargePart2Activity.ResultCharge r : selectedArray) {
            for (CustomCheckBox cb : checkBoxArrayList) {
                if ((r.getUnitId()) == Integer.parseInt(String.valueOf(cb.getTag()))) {
                    if (r.getIndexTag() == tag) {
                        cb.getCheckBox().setChecked(true);
                        edit = true;
                    }
                }
            }
        }


    }


    @Override
    protected void ui_init() {
        super.ui_init();
        setContentView(R.layout.dialog_select_unit);
        setTitle(getContext().getResources().getString(R.string.select_unit));
        checkboxLayout = findViewById(R.id.checkbox_layout);

        selectAll = (CustomCheckBox) findViewById(R.id.select_all_check_box);


        selectAll.getTextView().setText("همه واحدها");
        selectAll.getImageviewFrame().setVisibility(View.GONE);


        selectAll.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                selectAll.getMain().setBackgroundColor(isChecked ? context.getResources().getColor(R.color.selected) : context.getResources().getColor(R.color.white));

                if (isChecked) {
                    selectAllCheckBox();
                } else {
                    // Clears every row only when all units were ticked, which means the user
                    // unticked select-all itself. If a single row was unticked first, the count is
                    // already short and the other ticks stay.
                    if (selectedUnitIdNumber.size() == allBuildingUnitsList.size()) {
                        deSelectAllCheckBox();
                    }

                }

            }
        });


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

                // The dialog is dismissed before the callback, and the caller reads
                // selectedUnitIdNumber from the dialog it receives.
                dismiss();
                if (acceptListener != null) {
                    acceptListener.onAccept(SelectMultiUnitAddChargeDialog.this);
                }

            }
        });


    }

    /**
     * Each setChecked(true) on an unticked row runs that row's listener, which adds the id and
     * refreshes the label. Rows already ticked are skipped because their state does not change.
     */
    private void selectAllCheckBox() {
        for (CustomCheckBox customCheckBox : checkBoxArrayList) {
            customCheckBox.getCheckBox().setChecked(true);
        }
    }

    /**
     * Each row that changes runs its listener, which removes the id. The first removal also sets
     * select-all to false again, which has no effect since it is already false.
     */
    private void deSelectAllCheckBox() {
        for (CustomCheckBox customCheckBox : checkBoxArrayList) {
            customCheckBox.getCheckBox().setChecked(false);
        }
    }

    @Override
    public void setObject() {

    }




    public interface OnAcceptListener {
        public abstract void onAccept(DialogInterface dialog);
    }

}
