package com.misanix.hellaspath.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.misanix.hellaspath.utils.Units;

/**
 * Leaves a gap of the given height in dp below every item of a list except the last.
 */
public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int verticalSpaceDp;

    public VerticalSpaceItemDecoration(int verticalSpaceDp) {
        this.verticalSpaceDp = verticalSpaceDp;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if ( parent.getChildAdapterPosition(view) != state.getItemCount() - 1 )
            outRect.bottom = Math.round(Units.dpToPixels(view.getContext(), verticalSpaceDp));
    }
}
