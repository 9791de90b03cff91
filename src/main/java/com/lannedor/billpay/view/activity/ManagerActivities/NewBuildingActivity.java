/*
 * Hosts a four-step building setup wizard whose fragments are shown through
 * MainActivity.loadFragment, with numbered circles and connecting lines as a step indicator. When
 * launched with a this_building extra, ui_init opens the budget step and turns the action bar's
 * back button into a close button. Fragments report their tag through onFragmentInteraction, and
 * that tag decides which step circles may be tapped to jump back to an earlier step. Activity and
 * permission results are forwarded to a visible account fragment. Back presses are offered to the
 * wizard fragments before the activity handles them.
 */
package com.lannedor.billpay.view.activity.ManagerActivities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.lannedor.billpay.R;
import com.lannedor.billpay.callback.FragmentBuildingInteractionListenerInterface;
import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.view.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.MainActivity;
import com.lannedor.billpay.view.fragments.BuildingFragment.NewBuildingBudgetFragment;
import com.lannedor.billpay.view.fragments.BuildingFragment.NewBuildingChargesFragment;
import com.lannedor.billpay.view.fragments.BuildingFragment.NewBuildingUnitsFragment;
import com.lannedor.billpay.view.fragments.BuildingFragment.NewBuildingWizzardBaseFragment;

import java.util.List;

public class NewBuildingActivity extends BaseActivity implements FragmentBuildingInteractionListenerInterface {

    /**
     * Set only when the intent has this_building; the step circle handlers read its spBuildingId.
     */
    Building thisBuilding;

    /**
     * Static so the static setFragmentNumber can reach them. Each ui_init overwrites them with the
     * newest instance's views, and that instance's onDestroy clears them.
     */
    public static TextView number1, number2, number3, number4;
    public static View line1, line2, line3;
    /**
     * Tag of the fragment last reported through onFragmentInteraction. It is null until the first
     * report, and while it is null every step circle ignores taps.
     */
    String currentFragment;

    @Override
    public void onStart() {
        activityTAG = "NewBuildingActivity";
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isMain = false;
        handleBackKey = false;
    }

    @Override
    public void onDestroy() {
        // The context check keeps a newer instance's views. If a newer instance's ui_init has
        // already replaced the statics, destroying this older instance leaves them alone.
        if (number1 != null && number1.getContext() == this) {
            number1 = number2 = number3 = number4 = null;
            line1 = line2 = line3 = null;
        }
        super.onDestroy();
    }

    @Override

    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        // Android calls this two-argument overload only for activities with a persistable mode; it
        // repeats the flags that the one-argument onCreate sets.
        super.onCreate(savedInstanceState, persistentState);
        isMain = false;
        handleBackKey = false;
    }


    @Override
    protected void ui_init() {
        super.ui_init();
        setContentView(R.layout.activity_new_building_wizzard);

        number1 = findViewById(R.id.number1);
        number2 = findViewById(R.id.number2);
        number3 = findViewById(R.id.number3);
        number4 = findViewById(R.id.number4);

        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);
        line3 = findViewById(R.id.line3);

        if (getIntent().hasExtra("this_building")) {
            // The building is looked up by the local id from the extra, but the fragment receives
            // the building's spBuildingId under the same extra name.
            thisBuilding = Building.get(getIntent().getLongExtra("this_building", -1));
            Intent intent = new Intent();
            intent.putExtra("this_building", thisBuilding.spBuildingId);

            selectedBottomNavigationItem = 0;
            MainActivity.loadFragment(getContext(), new NewBuildingBudgetFragment(intent), "NewBuildingBudgetFragment");
            if (actionBar != null) {
                actionBar.getTitleView().setVisibility(View.VISIBLE);
                actionBar.getMenuIcon().setVisibility(View.GONE);
                actionBar.getBack().setVisibility(View.VISIBLE);
                actionBar.getBack().setImageResource(R.mipmap.close_icon_white);
                // The back arrow becomes a close icon that finishes the activity directly,
                // bypassing onBackPressed and the fragments' own back handling.
                actionBar.getBack().setOnClickListener(view -> finish());
            }

        }

        // Step circles only jump backwards: each handler returns when the current step is the
        // target or an earlier one. For example, from NewBuildingChargesFragment, tapping circle 1
        // loads budget, circle 2 loads units and circle 3 does nothing.
        number1.setOnClickListener(view -> {
            if (currentFragment == null || currentFragment.equals("NewBuildingBudgetFragment"))
                return;
            Intent intent = new Intent();
            intent.putExtra("this_building", thisBuilding.spBuildingId);
            selectedBottomNavigationItem = 0;
            MainActivity.loadFragment(getContext(), new NewBuildingBudgetFragment(intent), "NewBuildingBudgetFragment");
        });
        number2.setOnClickListener(view -> {
            if (currentFragment == null || currentFragment.equals("NewBuildingUnitsFragment") || currentFragment.equals("NewBuildingBudgetFragment"))
                return;
            Intent intent = new Intent();
            intent.putExtra("this_building", thisBuilding.spBuildingId);
            selectedBottomNavigationItem = 0;
            MainActivity.loadFragment(getContext(), new NewBuildingUnitsFragment(intent), "NewBuildingUnitsFragment");
        });
        number3.setOnClickListener(view -> {
            if (currentFragment == null || currentFragment.equals("NewBuildingUnitsFragment") || currentFragment.equals("NewBuildingBudgetFragment") || currentFragment.equals("NewBuildingChargesFragment"))
                return;
            Intent intent = new Intent();
            intent.putExtra("this_building", thisBuilding.spBuildingId);
            selectedBottomNavigationItem = 0;
            MainActivity.loadFragment(getContext(), new NewBuildingChargesFragment(intent), "NewBuildingChargesFragment");
        });
        number4.setOnClickListener(view -> {
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded only when a fragment tagged NewBuildingAccountFragment exists and is visible;
        // otherwise only the default handling in super runs.
        if (getSupportFragmentManager().findFragmentByTag("NewBuildingAccountFragment") != null &&
                getSupportFragmentManager().findFragmentByTag("NewBuildingAccountFragment").isVisible())
            getSupportFragmentManager().findFragmentByTag("NewBuildingAccountFragment").
                    onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Uses the same forwarding rule as onActivityResult, here for permission results.
        if (getSupportFragmentManager().findFragmentByTag("NewBuildingAccountFragment") != null &&
                getSupportFragmentManager().findFragmentByTag("NewBuildingAccountFragment").isVisible())
            getSupportFragmentManager().findFragmentByTag("NewBuildingAccountFragment").
                    onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onFragmentInteraction(String fragmentTag) {
        // In the shown code this is the only place currentFragment changes, so the step circle
        // handlers rely on this report to know which step is showing.
        this.currentFragment = fragmentTag;
    }

    /**
     * Highlights the wizard steps up to the given step and the lines between them.
     */
    public static void setFragmentNumber(Context context, int fragmentNumber) {
        switch (fragmentNumber) {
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
        // Fragments are asked in the order getFragments returns them; the first one that returns
        // true consumes the press, and later ones are not asked.
        boolean consume = false;
        List<Fragment> frgList = getSupportFragmentManager().getFragments();

        for (Fragment fragment : frgList) {
            if (fragment instanceof NewBuildingWizzardBaseFragment) {
                NewBuildingWizzardBaseFragment newBuildingWizzardBaseFragment = (NewBuildingWizzardBaseFragment) fragment;
                consume = newBuildingWizzardBaseFragment.onBackPressed();
                if (consume)
                    break;
            }
        }
        if (!consume) {
            // When no fragment consumed the press and this is the last activity in the stack,
            // MainActivity is started before finishing, so back leads to the main screen instead
            // of the default back handling.
            if (BaseActivity.isLastActivityInStack(this)) {
                startActivity(new Intent(NewBuildingActivity.this, MainActivity.class));
                finish();
            } else {
                super.onBackPressed();
            }
        }
    }
}
