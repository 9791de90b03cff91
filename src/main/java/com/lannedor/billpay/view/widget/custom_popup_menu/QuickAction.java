/*
 * Builds a pop-up menu once, in the constructor, and then takes its entries one at a time. The
 * constructor inflates the pop-up layout and wraps it in a PopupWindow. addActionItem inflates one
 * row per ActionItem into the track and numbers it in the order added. show drops the window below
 * an anchor. A tap on a row reaches the listener only if one is set when the tap happens.
 */
package com.lannedor.billpay.view.widget.custom_popup_menu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lannedor.billpay.R;

/**
 * Pop-up list of ActionItems shown under an anchor view. A tap on an item dismisses the pop-up and
 * reports the item's position and action id. orientation is a LinearLayout orientation (1 lists
 * the items one under another).
 */
public class QuickAction {

    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, int pos, int actionId);
    }

    private final Context context;
    private final PopupWindow window;
    private final LinearLayout track;
    private OnActionItemClickListener listener;
    /**
     * Counts the rows added so far; each row takes the current value as its position.
     */
    private int childCount = 0;

    public QuickAction(Context context, int orientation) {
        this.context = context;
        View root = LayoutInflater.from(context).inflate(R.layout.quick_action_popup, null);
        track = root.findViewById(R.id.tracks);
        track.setOrientation(orientation);
        // The last argument makes the window focusable, so it takes input while shown.
        window = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        // Combined with the background set above, a touch outside the pop-up dismisses it.
        window.setOutsideTouchable(true);
    }

    public void addActionItem(final ActionItem action) {
        // The row is inflated against track so it gets track's layout params, but it is only
        // attached by addView below.
        View item = LayoutInflater.from(context).inflate(R.layout.quick_action_item, track, false);
        ImageView icon = item.findViewById(R.id.iv_icon);
        TextView title = item.findViewById(R.id.tv_title);
        icon.setImageResource(action.getIcon());
        title.setText(action.getTitle());

        // The position is captured at add time: the first item reports 0, the second 1.
        final int pos = childCount++;
        item.setOnClickListener(v -> {
            window.dismiss();
            // The listener is read at tap time, so it can be set before or after items are added.
            if (listener != null)
                listener.onItemClick(QuickAction.this, pos, action.getActionId());
        });
        track.addView(item);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        window.showAsDropDown(anchor);
    }
}
