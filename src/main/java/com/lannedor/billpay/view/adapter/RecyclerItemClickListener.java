package com.lannedor.billpay.view.adapter;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;

/**
 * Reports a tap on a RecyclerView row with the row's view and adapter position. Other touches
 * (scrolls, flings) pass on to the list.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final OnItemClickListener listener;
    private final GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    /**
     * Adds the listener to the list in place of the one an earlier call added there, so a list
     * that is set up again reports each tap once.
     */
    public static void attach(RecyclerView view, RecyclerItemClickListener listener) {
        Object previous = view.getTag(R.id.recycler_item_click_listener);
        if (previous instanceof RecyclerItemClickListener)
            view.removeOnItemTouchListener((RecyclerItemClickListener) previous);
        view.setTag(R.id.recycler_item_click_listener, listener);
        view.addOnItemTouchListener(listener);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View child = view.findChildViewUnder(e.getX(), e.getY());
        if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(child, view.getChildAdapterPosition(child));
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
