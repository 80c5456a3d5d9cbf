/*
 * Lays out icons in a vertical grid whose column count comes from the list width: once the list
 * and the icon size are known, the width inside the padding is divided by the icon size.
 */
package com.misanix.hellaspath.ui;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class IconLayoutManager extends GridLayoutManager {

    private int iconSize;

    public IconLayoutManager(Context context, int iconSize) {
        super(context, -1, GridLayoutManager.VERTICAL, false);
        this.iconSize = iconSize;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int width = getWidth();
        int height = getHeight();

        // span count is computed once, from the available width
        if (getSpanCount() == -1 && (iconSize > 0 && width > 0 && height > 0)) {
            // Integer division drops a partial column, and at least one is kept: a 1000 px list
            // with 20 px padding each side and 96 px icons gives 960 / 96 = 10 columns.
            setSpanCount(Math.max(1, (width - getPaddingRight() -getPaddingLeft())/iconSize));
        }

        super.onLayoutChildren(recycler, state);
    }
}
