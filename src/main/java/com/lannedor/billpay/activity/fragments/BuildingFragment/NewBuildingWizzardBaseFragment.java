/*
 * Shared base for the building wizard's step fragments. It finds the building being edited,
 * prepares the FAB scale-up animation, logs each start to analytics and links the fragment to its
 * host activity. onAttach runs first: it binds fragmentInterface and rejects hosts that do not
 * implement FragmentBuildingInteractionListenerInterface, and onDetach clears that link again.
 * onCreateView then fills thisBuilding from the passed intent, or from the activity's intent, so
 * subclasses should call it before they read thisBuilding or showFabAnimation.
 */
package com.lannedor.billpay.activity.fragments.BuildingFragment;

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

import com.lannedor.billpay.FragmentBuildingInteractionListenerInterface;
import com.lannedor.billpay.R;
import com.lannedor.billpay.db.Building;
import com.lannedor.billpay.utils.AppCenterAnalyticsUtil;

/**
 * Base class for the building wizard fragments.
 */
@SuppressLint("ValidFragment")
public class NewBuildingWizzardBaseFragment extends Fragment {
    public static String activityTAG = "NewBuildingWizzardBaseFragment";
    public static View layoutProgressBar;
    public String startAction = "start_activity";
    public Building thisBuilding;
    public Animation showFabAnimation;

    FragmentBuildingInteractionListenerInterface fragmentInterface;
    boolean updatMood = false;
    public Intent passedDataIntent;


    @Override
    public void onStart() {
        super.onStart();
        try {
            // Analytics errors are printed and swallowed, so a tracking failure cannot stop the
            // fragment from starting.
            AppCenterAnalyticsUtil.trackActivityOpened(activityTAG);
        }
        catch (Exception e){e.printStackTrace();}
    }

    public NewBuildingWizzardBaseFragment() {
    }

    /**
     * Sets updatMood, which the no-arg constructor leaves false. The system recreates fragments
     * through the no-arg constructor, so this intent and flag are not restored after recreation.
     */
    public NewBuildingWizzardBaseFragment(Intent passedIntent) {
        this.passedDataIntent = passedIntent;
        updatMood = true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Rebuilt by the system, a step has no Intent of its own; the wizard's intent carries the
        // same "this_building" id.
        if (passedDataIntent == null) passedDataIntent = getActivity().getIntent();
        // Load the building passed in with the intent, if any
        if (passedDataIntent != null && passedDataIntent.hasExtra("this_building"))
            thisBuilding = Building.get(passedDataIntent.getExtras().getLong("this_building"));

        // Subclasses take this animation from here instead of loading their own.
        showFabAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fab_scale_up);


        return super.onCreateView(inflater, container, savedInstanceState);
    }


    public boolean onBackPressed() {
        // Pops this step off the fragment back stack, then reports false to the caller.
        getFragmentManager().popBackStack();
        return false;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentBuildingInteractionListenerInterface) {
            fragmentInterface = (FragmentBuildingInteractionListenerInterface) context;
            return;
        }
        // A host without the listener fails at attach time rather than later, when the step would
        // use a null fragmentInterface.
        throw new RuntimeException(context.toString()
                + " must implement FragmentBuildingInteractionListenerInterface");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        fragmentInterface = null;
    }
}
