/*
 * Adds the same pixel gap on all four sides of each grid cell, converted once from dp.
 */
package com.mivorio.dev352756.app355943;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/** Equal space around each cell of the grid. */
public class SpacingDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public SpacingDecoration(Context context, float spaceDp) {
        // The dp value is scaled by the display density and truncated by the int cast. For
        // example, 4dp at density 2.0 gives 8px, and two adjacent cells end up 16px apart.
        space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spaceDp, context.getResources().getDisplayMetrics());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(space, space, space, space);
    }
}
