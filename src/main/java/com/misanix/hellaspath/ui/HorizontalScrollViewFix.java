package com.misanix.hellaspath.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

/**
 * Removes horizontal centering from the first child once that child is wider than the view. A
 * centered wider child would place its left part beyond the start of the scroll range.
 */
public class HorizontalScrollViewFix  extends HorizontalScrollView {

    public HorizontalScrollViewFix(Context context) {
        super(context);
    }

    public HorizontalScrollViewFix(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalScrollViewFix(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public HorizontalScrollViewFix(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getChildCount() > 0 && getChildAt(0) instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) getChildAt(0);
            // a child wider than the view must not be centered horizontally
            if (vg.getMeasuredWidth() > getMeasuredWidth()) {
                // HorizontalScrollView is a FrameLayout, so its child carries
                // FrameLayout.LayoutParams.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)
                        vg.getLayoutParams();
                // Setting the params requests another layout pass, so it is done only while the
                // bit is set. Only the horizontal-centre bit is cleared, and the other gravity bits stay.
                if ((lp.gravity & Gravity.CENTER_HORIZONTAL) != 0) {
                    lp.gravity &= ~Gravity.CENTER_HORIZONTAL;
                    vg.setLayoutParams(lp);
                }
            }
        }
    }
}
