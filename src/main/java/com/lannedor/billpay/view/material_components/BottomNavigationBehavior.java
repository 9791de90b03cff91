/*
 * Hides and shows a bottom view as content scrolls inside a CoordinatorLayout. Each layout pass
 * records the child's height. Each vertical nested scroll then slides the child down by that
 * height when the scrolling view consumes a positive dy, or back to its resting position when the
 * consumed dy is negative. Horizontal nested scrolls are refused, so they never reach the slide
 * logic.
 */
package com.lannedor.billpay.view.material_components;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

public class BottomNavigationBehavior extends  CoordinatorLayout.Behavior<View> {
    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection)
    {
        // Recorded on every layout so slideDown moves the child by exactly its current height;
        // until the first layout it stays 0 and slideDown leaves the child in place.
        height = child.getHeight();

        // first let the parent lay it out
        return super.onLayoutChild(parent, child, layoutDirection);
    }

    private int height;


    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        // Only the consumed distance is checked, so a zero dy leaves the child where it is.
        if(dyConsumed > 0)
        {
            slideDown(child);
        }
        else if (dyConsumed < 0)
        {
            slideUp(child);
        }
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, View child, @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
        // Returning false for any other axis means CoordinatorLayout does not deliver
        // onNestedScroll for that scroll to this behavior.
        return axes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    private void slideUp(View child) {
        child.clearAnimation();
        // A new translationY animation through animate() replaces any running one on the same
        // property, so a quick change of scroll direction reverses the slide midway.
        child.animate().translationY(0).setDuration(300);
    }

    private void slideDown(View child) {
        child.clearAnimation();
        child.animate().translationY(height).setDuration(200);
    }
}
