/*
 * Opens a popup menu anchored at the clicked view, inflated from main_page_menu, using the Context
 * given at construction. The widget_edit item is reported as handled but triggers no action, and
 * any other item returns false so it stays unhandled.
 */
package com.lannedor.billpay.utils.tools;

import android.content.Context;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.lannedor.billpay.R;

public class MainMenuClickListener implements View.OnClickListener   {
    private Context mContext ;
    public MainMenuClickListener (Context context) {
        this.mContext = context;
    }

    @Override
    public void onClick(View view) {
        PopupMenu popup = new PopupMenu(mContext, view);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.widget_edit:

                        return true;
                    default:

                        return false;
                }
            }
        });

        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.main_page_menu, popup.getMenu());




        popup.show();

    }
}
