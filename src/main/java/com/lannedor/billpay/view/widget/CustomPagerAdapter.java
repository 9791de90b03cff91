package com.lannedor.billpay.view.widget;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Base of the adapters that fill a CustomViewPager with cards.
 */
public abstract class CustomPagerAdapter extends PagerAdapter {
}
