/*
 * Uses ViewPager's page-transform callback only to show or hide previous and next arrow images
 * based on the pager's current item. With the one-argument constructor both arrows stay null, so
 * transformPage changes nothing.
 */
package com.lannedor.billpay.view.widget;

import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

public class CustomPageTransformer implements ViewPager.PageTransformer
{

    public CustomPageTransformer(ImageView leftarrow,ImageView rightarrow,CustomViewPager vp,int lastIndex){
        mPager=vp;
        leftArrow=leftarrow;
        rightArrow=rightarrow;
        this.lastIndex=lastIndex;
    }

    public CustomPageTransformer(CustomViewPager vp){
        mPager=vp;
    }

    /**
     * Assigned only in the constructors; lastIndex is the item index at which the right arrow
     * hides.
     */
    CustomViewPager mPager;
    ImageView leftArrow;
    ImageView rightArrow;
    int lastIndex;

    @Override
    public void transformPage(View view, float position) {
        // only toggles the arrows; the base transform steps are not applied
        if (leftArrow != null) {
            // The callback runs for every visible page on each scroll step, but the result depends
            // only on the current item, not on view or position.
            if (mPager.getCurrentItem() == 0) {
                leftArrow.setVisibility(View.INVISIBLE);
            } else {
                leftArrow.setVisibility(View.VISIBLE);
            }
        }
        //---
        if (rightArrow != null) {
            // With three pages and lastIndex 2, the right arrow hides on the third page.
            if (mPager.getCurrentItem() == lastIndex) {
                rightArrow.setVisibility(View.INVISIBLE);
            } else {
                rightArrow.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void onTransform(View view, float position) {
    }

    protected void onPreTransform(View view, float position) {
    }

}
