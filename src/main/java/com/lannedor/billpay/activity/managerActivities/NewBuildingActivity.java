/*
 * Hosts a four-step wizard that sets up a building through fragments loaded with
 * MainActivity.loadFragment, each given an Intent carrying the building's spBuildingId. The step
 * indicator circles and the lines between them live in static fields, so the static
 * setFragmentNumber can recolor them without an activity reference; onDestroy clears them.
 * Fragments report their tag through onFragmentInteraction, and the step click handlers use that
 * tag to decide whether a jump is allowed. Back presses go to the wizard fragments first, and
 * activity and permission results are forwarded to a visible "NewBuildingAccountFragment".
 */
package com.lannedor.billpay.activity.managerActivities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.lannedor.billpay.FragmentBuildingInteractionListenerInterface;
import com.lannedor.billpay.R;
import com.lannedor.billpay.activity.fragments.BuildingFragment.NewBuildingBudgetFragment;
import com.lannedor.billpay.activity.fragments.BuildingFragment.NewBuildingChargesFragment;
import com.lannedor.billpay.activity.fragments.BuildingFragment.NewBuildingUnitsFragment;
import com.lannedor.billpay.activity.fragments.BuildingFragment.NewBuildingWizzardBaseFragment;
import com.lannedor.billpay.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.activity.sabzpardazActivities.MainActivity;
import com.lannedor.billpay.db.Building;

public class NewBuildingActivity extends BaseActivity  implements FragmentBuildingInteractionListenerInterface {

    Building thisBuilding;
    /**
     * Static so setFragmentNumber can reach them; assigned in ui_init and cleared in onDestroy.
     */
    public static TextView number1, number2, number3, number4;
    public static View line1, line2, line3;

    /**
     * Tag last reported through onFragmentInteraction; it is null until a fragment reports, and
     * while null every step jump is blocked.
     */
    String currentFragment;

    @Override
    public void onStart() {
        // Set ahead of super.onStart() so the base class already sees this name.
        activityTAG = "NewBuildingActivity";
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Flags on BaseActivity, set right after super.onCreate.
        isMain = false;
        handleBackKey = false;
    }

    @Override
    public void onDestroy() {
        // Clears the statics only when they hold this instance's views, so a newer
        // NewBuildingActivity that has already reassigned them keeps its own.
        if (number1 != null && number1.getContext() == this) {
            number1 = number2 = number3 = number4 = null;
            line1 = line2 = line3 = null;
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        // Repeats the flags of the single-argument onCreate for the overload the platform calls
        // with a PersistableBundle.
        super.onCreate(savedInstanceState, persistentState);
        isMain = false;
        handleBackKey = false;

    }

    @Override
    protected void ui_init() {
        super.ui_init();

        setContentView(R.layout.activity_new_building_wizzard);

        // Reassigning these statics points setFragmentNumber at the current instance's views.
        number1 = findViewById(R.id.number1);
        number2 = findViewById(R.id.number2);
        number3 = findViewById(R.id.number3);
        number4 = findViewById(R.id.number4);
        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);
        line3 = findViewById(R.id.line3);

        // thisBuilding is set only here; the step handlers below read its spBuildingId.
        if (getIntent().hasExtra("this_building"))
        {
            thisBuilding= Building.get( getIntent().getLongExtra("this_building", -1));

            Intent intent = new Intent();
            intent.putExtra("this_building", thisBuilding.spBuildingId);
            // The wizard opens on the budget step, tagged so findFragmentByTag and the step guards
            // can match it.
            MainActivity.loadFragment(getContext(), new NewBuildingBudgetFragment(intent), "NewBuildingBudgetFragment");


            if (actionBar != null) {
                actionBar.getTitleView().setVisibility(View.VISIBLE);
                actionBar.getMenuIcon().setVisibility(View.GONE);
                actionBar.getBack().setVisibility(View.VISIBLE);
                actionBar.getBack().setImageResource(R.mipmap.close_icon_white);
                // The back icon becomes a close button that finishes the activity directly,
                // without going through onBackPressed or the fragments' own back handling.
                actionBar.getBack().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });

            }

        }


        number1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Jumping back to the budget step is allowed from any reported step except budget
                // itself.
                if (currentFragment == null || currentFragment.equals("NewBuildingBudgetFragment"))
                    return;

                Intent intent = new Intent();
                intent.putExtra("this_building", thisBuilding.spBuildingId);
                MainActivity.loadFragment(getContext(), new NewBuildingBudgetFragment(intent), "NewBuildingBudgetFragment");


            }
        });

        number2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The units step opens only from a step other than budget or units, for example
                // from charges, so tapping it on the budget step does nothing.
                if (currentFragment != null && !currentFragment.equals("NewBuildingUnitsFragment")
                        && !currentFragment.equals("NewBuildingBudgetFragment")) {
                    Intent intent = new Intent();
                    intent.putExtra("this_building", thisBuilding.spBuildingId);
                    MainActivity.loadFragment(getContext(), new NewBuildingUnitsFragment(intent), "NewBuildingUnitsFragment");
                }


            }
        });

        number3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The charges step opens only when the current tag is none of budget, units or
                // charges, so it works only as a way back from a later step.
                if (currentFragment != null && !currentFragment.equals("NewBuildingUnitsFragment")
                        && !currentFragment.equals("NewBuildingBudgetFragment")
                        && !currentFragment.equals("NewBuildingChargesFragment")) {
                    Intent intent = new Intent();
                    intent.putExtra("this_building", thisBuilding.spBuildingId);
                    MainActivity.loadFragment(getContext(), new NewBuildingChargesFragment(intent), "NewBuildingChargesFragment");
                }


            }
        });

        // The fourth indicator does nothing when tapped.
        number4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result only while the account fragment exists and is visible; otherwise
        // only the base handling runs.
        if ((getSupportFragmentManager().findFragmentByTag("NewBuildingAccountFragment") != null) &&
                (getSupportFragmentManager().findFragmentByTag("NewBuildingAccountFragment").isVisible()))
            getSupportFragmentManager().findFragmentByTag("NewBuildingAccountFragment").onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Same visibility rule as onActivityResult, applied to permission results.
        if ((getSupportFragmentManager().findFragmentByTag("NewBuildingAccountFragment") != null) &&
                (getSupportFragmentManager().findFragmentByTag("NewBuildingAccountFragment").isVisible()))
            getSupportFragmentManager().findFragmentByTag("NewBuildingAccountFragment").onRequestPermissionsResult(requestCode, permissions, grantResults);
    }



    public static void setFragmentNumber(Context context, int position) {
        switch (position) {
            case 1:
                number1.setBackgroundResource(R.drawable.green_circle);
                number2.setBackgroundResource(R.drawable.gray_circle);
                number3.setBackgroundResource(R.drawable.gray_circle);
                number4.setBackgroundResource(R.drawable.gray_circle);
                line1.setBackgroundColor(context.getResources().getColor(R.color.gray));
                line2.setBackgroundColor(context.getResources().getColor(R.color.gray));
                line3.setBackgroundColor(context.getResources().getColor(R.color.gray));
                break;
            case 2:
                number2.setBackgroundResource(R.drawable.green_circle);
                number1.setBackgroundResource(R.drawable.green_circle);
                number3.setBackgroundResource(R.drawable.gray_circle);
                number4.setBackgroundResource(R.drawable.gray_circle);
                line1.setBackgroundColor(context.getResources().getColor(R.color.green_text_color));
                line2.setBackgroundColor(context.getResources().getColor(R.color.gray));
                line3.setBackgroundColor(context.getResources().getColor(R.color.gray));
                break;
            case 3:
                number3.setBackgroundResource(R.drawable.green_circle);
                number2.setBackgroundResource(R.drawable.green_circle);
                number1.setBackgroundResource(R.drawable.green_circle);
                number4.setBackgroundResource(R.drawable.gray_circle);
                line1.setBackgroundColor(context.getResources().getColor(R.color.green_text_color));
                line2.setBackgroundColor(context.getResources().getColor(R.color.green_text_color));
                line3.setBackgroundColor(context.getResources().getColor(R.color.gray));
                break;
            case 4:
                number4.setBackgroundResource(R.drawable.green_circle);
                number2.setBackgroundResource(R.drawable.green_circle);
                number3.setBackgroundResource(R.drawable.green_circle);
                number1.setBackgroundResource(R.drawable.green_circle);
                line1.setBackgroundColor(context.getResources().getColor(R.color.green_text_color));
                line2.setBackgroundColor(context.getResources().getColor(R.color.green_text_color));
                line3.setBackgroundColor(context.getResources().getColor(R.color.green_text_color));
                break;
        }
    }

    @Override
    public void onBackPressed() {

        // Each wizard fragment may consume the press; the loop stops at the first one that returns
        // true.
        boolean back = false;
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NewBuildingWizzardBaseFragment) {
                back = ((NewBuildingWizzardBaseFragment) fragment).onBackPressed();
                if (back)
                    break;
            }
        }

        // If no fragment consumed it and this is the last activity in the stack, MainActivity is
        // started before finishing; otherwise the default back handling applies.
        if (!back)
            if (BaseActivity.isLastActivityInStack(NewBuildingActivity.this)) {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            } else {


                super.onBackPressed();


            }
    }

    @Override
    public void onFragmentInteraction(String message) {

        // Stores the tag a fragment reports so the step handlers can decide which jumps to allow.
        currentFragment = message;
    }
}
