package com.misanix.hellaspath.ui;

import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Keeps the header of the group at the top of a vertical list drawn over the list while its
 * items scroll under it. The next group's header pushes it up as it arrives.
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    public interface StickyHeaderInterface {
        /**
         * Adapter position of the header of the group the item belongs to.
         */
        int getHeaderPositionForItem(int itemPosition);

        /**
         * Layout resource inflated for the header at headerPosition.
         */
        int getHeaderLayout(int headerPosition);

        void bindHeaderData(View header, int headerPosition);

        boolean isHeader(int itemPosition);
    }

    private final StickyHeaderInterface listener;

    /**
     * One inflated view is kept and re-bound while the layout stays the same.
     */
    private View headerView;
    private int headerLayout;

    public StickyHeaderDecoration(StickyHeaderInterface listener) {
        this.listener = listener;
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        View topChild = parent.getChildAt(0);
        if ( topChild == null ) return;

        int topPosition = parent.getChildAdapterPosition(topChild);
        if ( topPosition == RecyclerView.NO_POSITION ) return;

        int headerPosition = listener.getHeaderPositionForItem(topPosition);
        View header = getHeaderView(headerPosition, parent);

        // The first child below the sticky header's bottom edge: when it is the next header, the
        // sticky one is drawn shifted up by the overlap.
        View contactChild = null;
        for ( int i = 0; i < parent.getChildCount(); i++ ) {
            View child = parent.getChildAt(i);
            if ( child.getBottom() > header.getBottom() ) {
                if ( child.getTop() <= header.getBottom() )
                    contactChild = child;
                break;
            }
        }

        int offset = 0;
        if ( contactChild != null ) {
            int contactPosition = parent.getChildAdapterPosition(contactChild);
            if ( contactPosition != RecyclerView.NO_POSITION && contactPosition != headerPosition && listener.isHeader(contactPosition) )
                offset = contactChild.getTop() - header.getHeight();
        }

        c.save();
        c.translate(0, offset);
        header.draw(c);
        c.restore();
    }

    private View getHeaderView(int headerPosition, RecyclerView parent) {
        int layout = listener.getHeaderLayout(headerPosition);
        if ( headerView == null || layout != headerLayout ) {
            headerView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            headerLayout = layout;
        }

        listener.bindHeaderData(headerView, headerPosition);
        fixLayoutSize(parent, headerView);
        return headerView;
    }

    /**
     * The header is never added to the list, so it is measured and laid out here: full list
     * width, its own height.
     */
    private void fixLayoutSize(ViewGroup parent, View view) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(), view.getLayoutParams().width);
        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(), view.getLayoutParams().height);

        view.measure(childWidthSpec, childHeightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }
}
