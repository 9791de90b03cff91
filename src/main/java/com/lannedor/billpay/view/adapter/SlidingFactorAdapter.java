/*
 * Pages through BuildingCartableManager entries, drawing each with a FactorView and opening a
 * factor detail screen on tap with the tapped entry attached to the intent. The pager builds pages
 * in instantiateItem, removes them in destroyItem and matches them to keys by equality, since each
 * key is the inflated root itself.
 */
package com.lannedor.billpay.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannedor.billpay.R;
import com.lannedor.billpay.models.BuildingCartableManager;
import com.lannedor.billpay.view.activity.sabzpardazActivities.FactorDetailActivity;
import com.lannedor.billpay.view.widget.CustomPagerAdapter;
import com.lannedor.billpay.view.widget.FactorView;

import java.io.Serializable;
import java.util.ArrayList;

public class SlidingFactorAdapter extends CustomPagerAdapter {

    /**
     * Intent extra key under which the tapped entry is passed, serialized, to
     * FactorDetailActivity.
     */
    public static final String FACTOR_EXTRA = "factor_extra";
    public static final String FACTOR_STATUS_EXTRA = "factor_status_extra";
    /**
     * Reassigned for each page built, so it refers to the page inflated last.
     */
    FactorView factorView;
    private Context context;
    private ArrayList<BuildingCartableManager> buildingCartableManagerArrayList;
    private LayoutInflater inflater;

    public SlidingFactorAdapter(Context context, ArrayList<BuildingCartableManager> buildingCartableManagerArrayList) {
        this.context = context;
        this.buildingCartableManagerArrayList = buildingCartableManagerArrayList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public float getPageWidth(int position) {
        // Two or more entries make each page 91% of the pager width so the next one shows at the
        // edge; a single entry uses the parent's width.
        if (buildingCartableManagerArrayList.size() > 1)
            return 0.91f;
        return super.getPageWidth(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return buildingCartableManagerArrayList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup view, final int position) {
        View myImageLayout = inflater.inflate(R.layout.item_factor_view, view, false);
        factorView = (FactorView) myImageLayout.findViewById(R.id.factor_view);
        // The punch colour is fixed to white here rather than taken from the caller.
        factorView.setPunchWhite(true);
        factorView.setFactor(buildingCartableManagerArrayList.get(position));
        factorView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, FactorDetailActivity.class);
                // The cast requires the entry to be Serializable; position is fixed when the page
                // is built, so the entry read is whatever sits at that index at tap time.
                intent.putExtra(FACTOR_EXTRA, (Serializable) buildingCartableManagerArrayList.get(position));
                context.startActivity(intent);
            }
        });

        view.addView(myImageLayout);
        return myImageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }
}
