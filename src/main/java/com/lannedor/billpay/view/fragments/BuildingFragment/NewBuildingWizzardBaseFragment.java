/*
 * Shared base for the building wizard steps. It reads the "this_building" long extra, from the
 * Intent given to the constructor or else from the hosting activity, and keeps the matching
 * Building in thisBuilding for subclasses. onAttach requires the host to implement
 * FragmentBuildingInteractionListenerInterface and onDetach clears it, so fragmentInterface is
 * usable only while attached. Subclasses call super.onCreateView first and discard its result.
 */
package com.lannedor.billpay.view.fragments.BuildingFragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lannedor.billpay.R;
import com.lannedor.billpay.callback.FragmentBuildingInteractionListenerInterface;
import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.utils.AppCenterAnalyticsUtil;

@SuppressLint("ValidFragment")
public class NewBuildingWizzardBaseFragment extends Fragment {

    /**
     * Static, so every wizard step reports this same name to analytics in onStart.
     */
    public static String activityTAG="NewBuildingWizzardBaseFragment";
    public String startAction = "start_activity";
    public Intent passedDataIntent;
    public Animation showFabAnimation;
    /**
     * Static and shared by all wizard steps; each subclass's ui_init overwrites it with its own
     * progress view.
     */
    public static View layoutProgressBar;
    public Building thisBuilding;
    /**
     * True only when the fragment was built through the Intent constructor.
     */
    boolean updatMood = false;
    FragmentBuildingInteractionListenerInterface fragmentInterface;

    public NewBuildingWizzardBaseFragment() {

    }

    public NewBuildingWizzardBaseFragment(Intent intent) {
        passedDataIntent = intent;
        updatMood = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Analytics errors are caught and printed, so they cannot stop the fragment from starting.
        try {
            AppCenterAnalyticsUtil.trackActivityOpened(activityTAG);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Rebuilt by the system, a step has no Intent of its own; the wizard's intent carries the
        // same "this_building" id.
        if (passedDataIntent == null) passedDataIntent = getActivity().getIntent();
        // Without the extra, thisBuilding stays as it was: null for a fresh wizard.
        if ((passedDataIntent != null) && passedDataIntent.hasExtra("this_building")) {

            // Bundle.getLong returns 0 when the extra is not a long, so Building.get is then
            // called with 0.
            long ThisBuildingId = passedDataIntent.getExtras().getLong("this_building");
            thisBuilding = Building.get(ThisBuildingId);
        }

        showFabAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fab_scale_up);

        // With the no-argument Fragment constructor this returns null; subclasses inflate their
        // own layouts.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public boolean onBackPressed() {
        getFragmentManager().popBackStack();
        return false;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Checked at attach time, so a wrong host fails immediately rather than at the first
        // onFragmentInteraction call.
        if (!(context instanceof FragmentBuildingInteractionListenerInterface)) {
            throw new RuntimeException(context.toString()
                    + " must implement FragmentBuildingInteractionListenerInterface");
        }
        this.fragmentInterface = (FragmentBuildingInteractionListenerInterface) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.fragmentInterface = null;
    }
}
