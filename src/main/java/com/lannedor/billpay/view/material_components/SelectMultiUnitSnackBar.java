/*
 * Slide-up panel that lists building units as checkboxes, with a select-all box and an OK button
 * whose label tracks how many units are checked. The constructors only inflate the layout.
 * initComponent must then be called: it stores the data, decides whether the panel edits an
 * existing group (any ResultCharge with the same index tag), and calls the no-argument ui_init to
 * build one checkbox per unit. Checkbox listeners keep selectedUnitIdNumber in step with what is
 * checked, and the select-all box and the per-unit boxes drive each other through setChecked.
 */
package com.lannedor.billpay.view.material_components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.data.db.BuildingUnits;
import com.lannedor.billpay.data.db.MergedUnit;
import com.lannedor.billpay.view.activity.ManagerActivities.NewChargePart2Activity;
import com.lannedor.billpay.view.fragments.BuildingFragment.ListBuildingUnitsFragment;
import com.lannedor.billpay.view.widget.CustomCheckBox;
import com.lannedor.billpay.view.widget.WizzardButtonView;

import java.util.ArrayList;
import java.util.List;

public class SelectMultiUnitSnackBar extends LinearLayout {

    TextView title;
    CustomCheckBox selectAll;
    List<BuildingUnits> allBuildingUnitsList;
    LinearLayout checkboxLayout;
    Context context;
    /**
     * Charges already chosen across groups; entries whose index tag equals tag are pre-checked
     * here.
     */
    List<NewChargePart2Activity.ResultCharge> selectedArray;
    ArrayList<CustomCheckBox> checkBoxArrayList;
    /**
     * Index tag of the group this panel fills or edits.
     */
    int tag;
    Building thisBuilding;
    /**
     * Becomes true once any selected charge carries this tag; in that case the given unit list is
     * kept as is instead of being filtered.
     */
    boolean edit = false ;
    /**
     * Merged-unit ids, taken from the checkbox tags, of the boxes currently checked, in the order
     * they were checked; callers read it directly.
     */
    public List<Long> selectedUnitIdNumber =new ArrayList<>();
    int unitCount ;
    /**
     * spUnitId of each unit, in the same order as allBuildingUnitsList; its size is the threshold
     * for "all selected".
     */
    List<Long> allUnitsId = new ArrayList<>();
    protected WizzardButtonView btnOk ;

    public SelectMultiUnitSnackBar(Context context) {
        super(context);
        checkBoxArrayList = new ArrayList<>();
        ui_init(0,null);
    }

    public SelectMultiUnitSnackBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        checkBoxArrayList = new ArrayList<>();
        ui_init(0,attrs);
    }

    @SuppressLint("NewApi")
    public SelectMultiUnitSnackBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        checkBoxArrayList = new ArrayList<>();
        ui_init(defStyleAttr,attrs);
    }

    /**
     * Must run before the panel is used, since views and listeners are bound only in the
     * no-argument ui_init called at the end.
     */
    public void initComponent(Context context, List<BuildingUnits> allBuildingUnitsList,
                              List<NewChargePart2Activity.ResultCharge> selectedArray, int tag , Building thisBuilding){
        this.context=context;
        this.selectedArray = selectedArray;
        this.tag= tag;
        this.allBuildingUnitsList = allBuildingUnitsList;
        this.thisBuilding=thisBuilding;
        for(NewChargePart2Activity.ResultCharge r : selectedArray){
            if (r.getIndexTag()==tag)
                edit =true;
        }
        // When not editing, units already used by any selected charge are dropped and the rest are
        // sorted, so a new group offers only free units.
        if (!edit)
            this.allBuildingUnitsList = ListBuildingUnitsFragment.sort(getUnSelectedUnits(selectedArray));
        ui_init();
    }

    /**
     * ListSnackBar attributes are obtained and recycled without reading any value, so only the
     * inflation has an effect.
     */
    private void ui_init(int defStyle,AttributeSet attrs) {
        if (attrs!=null) {
            TypedArray a = getContext().obtainStyledAttributes(
                    attrs, R.styleable.ListSnackBar, defStyle, 0);

            a.recycle();
        }

        inflate(getContext(),R.layout.dialog_select_unit,this);

    }

    /**
     * Hides the panel only when it is visible, so closing an already hidden panel does not replay
     * the slide-down.
     */
    public void closeSnakBar(Context context) {
        if (getVisibility()==View.VISIBLE) {
            Animation slideDown = AnimationUtils.loadAnimation(context, R.anim.slide_down);
            startAnimation(slideDown);
            setVisibility(View.GONE);
        }
    }

    /**
     * Toggles visibility: GONE slides up and shows; any other state, including INVISIBLE, slides
     * down and hides.
     */
    public void showSnackBarLayout(Context context) {
        Animation slideDown = AnimationUtils.loadAnimation(context, R.anim.slide_down);
        Animation slideUp = AnimationUtils.loadAnimation(context, R.anim.slide_up);
        if (getVisibility()==View.GONE) {
            startAnimation(slideUp);
            setVisibility(View.VISIBLE);
        }
        else {
            startAnimation(slideDown);
            setVisibility(View.GONE);
        }

    }

    /**
     * Fills a fresh DisplayMetrics from the default display of the window service.
     */
    public static DisplayMetrics getDeviceMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }


    /**
     * Needs context, allBuildingUnitsList and selectedArray from initComponent; the listeners use
     * context to resolve colors.
     */
    protected void ui_init() {
        btnOk = findViewById(R.id.btn_add);
        title = findViewById(R.id.title);
        title.setText(R.string.select_units);
        checkboxLayout = findViewById(R.id.checkbox_layout);
        for (BuildingUnits u : allBuildingUnitsList)
            allUnitsId.add(Long.valueOf(u.spUnitId));
        selectAll = findViewById(R.id.select_all_check_box);
        selectAll.getTextView().setText("همه واحدها");
        selectAll.getImageviewFrame().setVisibility(View.GONE);

        selectAll.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                selectAll.getMain().setBackgroundColor(context.getResources()
                        .getColor(isChecked ? R.color.selected: R.color.white));
                // Unchecking select-all clears every box only while all units are selected, which
                // is the case when the user unchecks it directly. When a single unit is unchecked,
                // its listener removes that id first: with 5 units the count is 4, 4 != 5, and the
                // other boxes stay checked.
                if (isChecked) {
                    selectAllCheckBox();
                } else if(selectedUnitIdNumber.size()==allBuildingUnitsList.size()){
                    deSelectAllCheckBox();
                }
            }
        });

        selectAll.getMain().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectAll.getCheckBox().isChecked()){
                    selectAll.getCheckBox().setChecked(false);
                }else {
                    selectAll.getCheckBox().setChecked(true);
                }
            }
        });

        btnOk.setTypeface(Static.Fonts.getfontMedium());

        unitCount = allBuildingUnitsList.size();

        for (int i = 0 ; i<unitCount;i++){

            final CustomCheckBox cb = new CustomCheckBox(context,null);
            // Each unit id is mapped to its merged unit; the checkbox tag holds the merged-unit
            // id, and that is what gets collected in selectedUnitIdNumber.
            MergedUnit mergedUnit = MergedUnit.get(allUnitsId.get(i));
            cb.getNumber().setText(mergedUnit.title);
                // Only tenant and owner set a caption and a name; for any other value only the
                // number is shown.
                switch (mergedUnit.occupantType) {
                    case tenant:
                        cb.getTextView().setText("واحد " + mergedUnit.title + " - ");
                        cb.getOccupantName().setText(mergedUnit.occupantName);
                        break;
                    case owner:
                        cb.getTextView().setText("واحد " + mergedUnit.title + " - ");
                        cb.getOccupantName().setText(mergedUnit.ownerName);
                        break;
                }
                cb.setTag(String.valueOf(mergedUnit.spMergedUnitId));
                checkboxLayout.addView(cb);
                checkBoxArrayList.add(cb);
                cb.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        cb.getImageView().setImageResource(isChecked ? R.mipmap.checkbox_unit_enable : R.mipmap.checkbox_unit_disable);
                        cb.getNumber().setTextColor(context.getResources().getColor(isChecked ? R.color.black : R.color.text_color_gray));
                        cb.getMain().setBackgroundColor(context.getResources().getColor(isChecked ? R.color.selected : R.color.white));
                        if (isChecked) {
                            selectedUnitIdNumber.add(Long.parseLong(String.valueOf(cb.getTag())));
                        } else {
                            // Boxing to Long makes remove pick remove(Object), so the id value is
                            // removed rather than the element at that index.
                            selectedUnitIdNumber.remove(Long.valueOf(Long.parseLong(String.valueOf(cb.getTag()))));
                            // Any uncheck clears select-all; its listener then skips the mass
                            // deselect because the count has already dropped.
                            selectAll.getCheckBox().setChecked(false);
                        }
                        // Checking the last unchecked box turns select-all on; selectAllCheckBox
                        // then calls setChecked(true) on boxes already checked, which fires no
                        // listener because their state does not change.
                        if (selectedUnitIdNumber.size()==allUnitsId.size()){
                            selectAll.getCheckBox().setChecked(true);
                        }
                        // With none checked the label is the plain confirm text, with all checked
                        // it is the select-all text, and otherwise it shows the count; for
                        // example, 2 of 5 checked shows 2 in parentheses.
                        if (selectedUnitIdNumber.size() > 0){
                            if (selectedUnitIdNumber.size()==allUnitsId.size())
                                btnOk.getTextView().setText("انتخاب همه");
                            else
                                btnOk.getTextView().setText("انتخاب ( " +String.valueOf(selectedUnitIdNumber.size())+ " مورد )");
                        }else
                            btnOk.getTextView().setText("تایید");
                    }
                });

                cb.getMain().setOnClickListener(new OnClickListener() {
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

        // check the units already selected for this charge
        for (NewChargePart2Activity.ResultCharge resultCharge : selectedArray){
            for (CustomCheckBox cb : checkBoxArrayList){
                // The unit id is compared with the checkbox tag, which is the merged-unit id.
                // setChecked fires the listener, so pre-checked ids land in selectedUnitIdNumber
                // and the button label updates.
                if (resultCharge.getUnitId()==Integer.parseInt(String.valueOf(cb.getTag())))
                    if (resultCharge.getIndexTag()==tag) {
                        cb.getCheckBox().setChecked(true);
                        edit = true;
                    }
            }
        }

    }

    /**
     * Each setChecked fires the per-unit listener, so ids are added one at a time and the label
     * ends at the select-all text.
     */
    private void selectAllCheckBox(){
        for (CustomCheckBox cb : checkBoxArrayList){
            cb.getCheckBox().setChecked(true);
        }
    }

    private void deSelectAllCheckBox(){
        for (CustomCheckBox cb : checkBoxArrayList){
            cb.getCheckBox().setChecked(false);
        }
    }

    /**
     * Marks the button valid and enabled, and sets the label from the count in the same way as the
     * per-unit listener.
     */
    private void enableContinue(){
        btnOk.setValid();
        btnOk.setEnabled(true);
        if (selectedUnitIdNumber.size()==allUnitsId.size())
            btnOk.getTextView().setText("انتخاب همه");
        else
            btnOk.getTextView().setText("انتخاب ( " +String.valueOf(selectedUnitIdNumber.size())+ " مورد )");
    }

    /**
     * Marks the button invalid and disabled, and resets its label.
     */
    private void disableContinue(){
        btnOk.setInvalid();
        btnOk.setEnabled(false);
        btnOk.getTextView().setText("انتخاب");
    }

    /**
     * Returns an empty list when thisBuilding is null; otherwise returns the building's units
     * minus those whose spUnitId equals a selected charge's unit id.
     */
    private List<BuildingUnits> getUnSelectedUnits(List<NewChargePart2Activity.ResultCharge> selectedArray){
        List<BuildingUnits> buildingUnits= new ArrayList<>();
        if (thisBuilding!=null) {
            buildingUnits = BuildingUnits.getUnitList(thisBuilding);
            if (selectedArray.size() > 0) {
                for (NewChargePart2Activity.ResultCharge r : selectedArray){
                    for (int j= 0 ;j<buildingUnits.size();j++) {
                        if (buildingUnits.get(j).spUnitId==r.getUnitId())
                            buildingUnits.remove(j);
                    }
                }
            }
        }
        return buildingUnits;
    }


    public WizzardButtonView getBtnOk() {
        return btnOk;
    }

    public interface OkClick {
    }
}
