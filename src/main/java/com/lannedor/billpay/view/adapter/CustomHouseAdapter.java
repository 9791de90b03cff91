/*
 * A spinner adapter that lists HousesUnit entries and uses one custom row for both the closed
 * spinner and its drop-down. Each call inflates a new spinner_dropdown_item row, ignoring
 * convertView, and fills its title and icon from the entry at that position.
 */
package com.lannedor.billpay.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.HousesUnit;
import com.lannedor.billpay.view.activity.sabzpardazActivities.PayBillActivity;

import java.util.ArrayList;

public class CustomHouseAdapter extends ArrayAdapter<String> {
    private Activity activity;
    /**
     * A raw list whose entries are cast to HousesUnit when rows are built, so any other element
     * type throws ClassCastException.
     */
    private ArrayList data;
    LayoutInflater inflater;
    public Resources res;
    /**
     * Overwritten for each row built, so it holds the entry of the most recent row.
     */
    HousesUnit house = null;

    public CustomHouseAdapter(
            PayBillActivity activitySpinner,
            int textViewResourceId,   
            ArrayList objects,
            Resources resLocal
    )
    {
        // textViewResourceId reaches only ArrayAdapter; both row methods are overridden, so the
        // rows drawn here come from spinner_dropdown_item.
        super(activitySpinner, textViewResourceId, objects);

        /********** Take passed values **********/
        activity = activitySpinner;
        data     = objects;
        res      = resLocal;



        /***********  Layout inflater for the row layout **********************/
        inflater = ( LayoutInflater )activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Inflates a new row every time instead of reusing convertView, so each scroll or drop-down
     * opening builds fresh views.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {

        /********** Inflate spinner_dropdown_item.xml for each row ************/
        View row = inflater.inflate(R.layout.spinner_dropdown_item, parent, false);

        /***** Get each Model object from Arraylist ********/
        house = null;
        house = (HousesUnit)data.get(position);
        TextView  houseTitle = (TextView)row.findViewById(R.id.houseTitle);
        ImageView houseicon   = (ImageView)row.findViewById(R.id.houseicon);
        houseTitle .setText(house.getTitle());
        houseicon.setImageResource(house.getHouseIcon());
        return row;
    }

    /**
     * The drop-down list and the closed spinner share the same row built by getCustomView.
     */
    @Override
    public View getDropDownView(int position, View convertView,ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }
}
