/*
 * Draws a divider under each row of a RecyclerView except the last. getItemOffsets reserves the
 * space below the row, and onDraw paints a rectangle into it. Both methods use the same
 * last-position test, so the space and the line always match.
 */
package com.lannedor.billpay.view.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a line of the given height (px) and colour under every row but the last.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final int height;
    private final Paint paint = new Paint();

    public DividerItemDecoration(int height, int color) {
        this.height = height;
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // With 5 items, positions 0 to 3 get height px below them and position 4 gets none.
        if (parent.getChildAdapterPosition(view) < state.getItemCount() - 1)
            outRect.bottom = height;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Skipped so the last row, which reserved no space, gets no line drawn under it.
            if (parent.getChildAdapterPosition(child) == state.getItemCount() - 1)
                continue;
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line starts below the child's bottom margin and spans the parent's width between
            // its left and right padding.
            int top = child.getBottom() + params.bottomMargin;
            c.drawRect(left, top, right, top + height, paint);
        }
    }
}
