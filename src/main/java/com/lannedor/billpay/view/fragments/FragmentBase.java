/*
 * Shared base for the app's fragments: it binds the host activity as a
 * FragmentInteractionListenerInterface in onAttach and drops it in onDetach, reads an optional
 * building id from the passed Intent when the view is created, and logs the current tag to
 * analytics in onStart. Subclasses set activityTAG, isRoot and returnBuildingHome in their own
 * onCreateView after calling super, and onBackPressed hands those values to the host. Payment
 * results come back through onActivityResult and go to whichever payment helper a subclass has
 * assigned.
 */
package com.lannedor.billpay.view.fragments;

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

import com.lannedor.billpay.R;
import com.lannedor.billpay.callback.FragmentInteractionListenerInterface;
import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.utils.AppCenterAnalyticsUtil;
import com.lannedor.billpay.utils.FactorPardakhtUtil;
import com.lannedor.billpay.utils.PardakhtUtil;
import com.github.clans.fab.FloatingActionButton;

/**
 * When the system recreates a fragment it uses the no-argument constructor, so passedDataIntent is
 * then null and no building is loaded.
 */
@SuppressLint("ValidFragment")
public class FragmentBase extends Fragment {
    public FragmentInteractionListenerInterface fragmentInteractionListenerInterface;
    /**
     * Static, so one value is shared by every fragment: each subclass overwrites it in
     * onCreateView, and onStart, which runs after that, logs whichever tag was set last.
     */
    public static String activityTAG = "FragmentBase";
    public static View layoutProgressBar;
    public View layoutDisable;
    public String startAction = "start_activity";

    public Intent passedDataIntent;

    public PardakhtUtil pardakhtUtil;
    public FactorPardakhtUtil factorPardakhtUtil;

    public Building thisBuilding = null;
    /**
     * Static flags shared by all fragment instances; returnBuildingHome is set in onCreateView and
     * read by onBackPressed.
     */
    public static Boolean returnBuildingList = false;
    public static Boolean returnBuildingHome = false;
    public Boolean isRoot = false;

    public FragmentBase() {
    }

    public FragmentBase(Intent data) {
        this.passedDataIntent = data;
    }

    @Override
    public void onStart() {
        super.onStart();
        // An exception from analytics is printed and swallowed so it does not stop the fragment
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

        // Only an Intent with the this_building extra loads a building, by its long id; it also
        // sets the shared returnBuildingHome flag, which a subclass may reset right after super
        // returns.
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

    /**
     * Before onAttach or after onDetach the listener is null, so this throws a
     * NullPointerException.
     */
    public boolean onBackPressed() {
        return fragmentInteractionListenerInterface.backPressed(isRoot, returnBuildingHome, passedDataIntent);
    }

    public void popStackFragment() {
        fragmentInteractionListenerInterface.popStack();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any context that does not implement the interface fails at once with a RuntimeException.
        if (context instanceof FragmentInteractionListenerInterface) {
            fragmentInteractionListenerInterface = (FragmentInteractionListenerInterface) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement FragmentInteractionListenerInterface");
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

    /**
     * show animation for this button and then show the button in view
     */
    public static void showFabButton(Context mContext, final FloatingActionButton fabButton) {
        // The Handler uses the calling thread's looper, normally the UI thread; 200 ms later the
        // button starts its scale-up animation and turns visible.
        final Animation animShowFab = AnimationUtils.loadAnimation(mContext, R.anim.fab_scale_up);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fabButton.startAnimation(animShowFab);
                fabButton.setVisibility(View.VISIBLE);
            }
        }, 200);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 goes to pardakhtUtil and 10 to factorPardakhtUtil; other codes, or a
        // helper left null, leave the result unhandled here.
        if (requestCode == 1) {
            if (pardakhtUtil != null) {
                pardakhtUtil.onActivityResult(requestCode, resultCode, data);
            }
        }
        if (requestCode == 10) {
            if (factorPardakhtUtil != null) {
                factorPardakhtUtil.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
