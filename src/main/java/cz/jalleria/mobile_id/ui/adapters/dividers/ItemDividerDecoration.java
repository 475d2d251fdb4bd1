/*
 * Draws the vertical_divider drawable below every visible RecyclerView row except the last, as
 * wide as the list between its left and right padding.
 */
package cz.jalleria.mobile_id.ui.adapters.dividers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cz.jalleria.mobile_id.R;

/**
 * Divider decoration for RecyclerView. Inserts line between all items of RecyclerView list.
 */
public class ItemDividerDecoration extends RecyclerView.ItemDecoration
{
	private Drawable divider; // drawable to split list items



    public ItemDividerDecoration(Context context)
    {
        divider = ContextCompat.getDrawable(context, R.drawable.vertical_divider);
    }



    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state)
    {
        super.onDraw(c, parent, state);
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        // Stopping at childCount-1 leaves the last visible child without a line. Four children get
        // three dividers, and zero or one child gets none.
        for (int i = 0; i < childCount-1; i++)
        {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();
            // Each divider sits directly under the child, after its bottom margin, and is as tall
            // as the drawable's intrinsic height.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

}
