/*
 * Common base for the app's fragments. It binds the host activity as a
 * FragmentInteractionListenerInterface in onAttach, drops it in onDetach, and forwards back
 * presses and stack pops to it. On each start it logs an analytics open event under activityTAG.
 * When created with an intent carrying this_building, onCreateView loads that Building and sets
 * the static returnBuildingHome flag, which subclasses may reset. Payment results for request
 * codes 1 and 10 go to whichever payment helper a subclass has assigned.
 */
package com.lannedor.billpay.activity.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lannedor.billpay.FragmentInteractionListenerInterface;
import com.lannedor.billpay.R;
import com.lannedor.billpay.db.Building;
import com.lannedor.billpay.utils.AppCenterAnalyticsUtil;
import com.lannedor.billpay.utils.FactorPardakhtUtil;
import com.lannedor.billpay.utils.PardakhtUtil;
import com.github.clans.fab.FloatingActionButton;

@SuppressLint("ValidFragment")
public class FragmentBase extends Fragment {
    public static View layoutProgressBar;
    public FragmentInteractionListenerInterface fragmentInteractionListenerInterface;
    /**
     * Static, so a subclass that assigns it in onCreateView changes the tag for all fragments;
     * onStart reports whichever value was written last.
     */
    public static String activityTAG = "FragmentBase";//log
    public String startAction = "start_activity";
    public View layoutDisable;
    public Building thisBuilding = null;
    public Boolean isRoot = false;
    /**
     * Static and shared by all instances: the last fragment to set or reset it decides what
     * onBackPressed passes to the host.
     */
    public static Boolean returnBuildingHome = false;
    public Intent passedDataIntent;
    public PardakhtUtil pardakhtUtil;
    public FactorPardakhtUtil factorPardakhtUtil;

    public FragmentBase() {
    }

    public FragmentBase(Intent data) {
        passedDataIntent = data;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Exceptions from analytics are caught and printed, so they do not stop the fragment from
        // starting.
        try {
            AppCenterAnalyticsUtil.trackActivityOpened(activityTAG);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // hasExtra guards the getExtras() call. With no building id, thisBuilding stays null and
        // the flag is left as it was.
        if (passedDataIntent != null && passedDataIntent.hasExtra("this_building")) {
            thisBuilding = Building.get(passedDataIntent.getExtras().getLong("this_building"));
            returnBuildingHome = true;
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void stopDisable() {
        if (layoutDisable != null) {
            layoutDisable.setVisibility(View.GONE);
        }
    }

    public void closeFragment() {
        getFragmentManager().popBackStack();
    }

    public boolean onBackPressed() {
       // Works only while attached, because the listener is null before onAttach and after
       // onDetach.
       return fragmentInteractionListenerInterface.backPressed(isRoot, returnBuildingHome, passedDataIntent);
    }

    public void popStackFragment() {
        fragmentInteractionListenerInterface.popStack();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentInteractionListenerInterface) {
            fragmentInteractionListenerInterface = (FragmentInteractionListenerInterface) context;
        } else {
            // Failing here means every later use of the listener can rely on a host that
            // implements the interface.
            throw new RuntimeException(context.toString() + " must implement FragmentInteractionListenerInterface");
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        fragmentInteractionListenerInterface = null;
    }


    @Override
    public void onResume() {
        super.onResume();
    }
    public static void showFabButton(Context context,final FloatingActionButton fab) {
        final Animation animShow = AnimationUtils.loadAnimation(context, R.anim.fab_scale_up);
        // Waits 200 ms, then starts the scale-up animation and shows the button. The no-argument
        // Handler binds to the calling thread's Looper, so call this from a thread that has one,
        // normally the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fab.startAnimation(animShow);
                fab.setVisibility(View.VISIBLE);
            }
        }, 200);

    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1: bill payment result
        if (requestCode == 1) {
            // The helpers stay null unless a subclass assigns them; in that case the result is
            // dropped.
            if(pardakhtUtil != null) {
                pardakhtUtil.onActivityResult(requestCode, resultCode, data);
            }
        }
        // 10: factor payment result
        if (requestCode == 10) {
            if(factorPardakhtUtil != null) {
                factorPardakhtUtil.onActivityResult(requestCode, resultCode, data);
            }
        }

    }
}
