/*
 * Paints the vertical_divider drawable at its intrinsic height beneath RecyclerView children,
 * across the list width inside its padding, and leaves out the edge children.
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
 * Divider decoration for RecyclerView. Draws all item lines except first and last.
 */
public class InnerDividerDecoration extends RecyclerView.ItemDecoration
{
	private Drawable divider; // drawable to split list items



    public InnerDividerDecoration(Context context)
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
        // Starting at 1 and stopping before childCount-1 skips the first and last visible
        // children. With four children, dividers go under children 1 and 2; with two or fewer,
        // none are drawn.
        for (int i = 1; i < childCount-1; i++)
        {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();
            // The divider begins just below the child's bottom margin.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }



}
