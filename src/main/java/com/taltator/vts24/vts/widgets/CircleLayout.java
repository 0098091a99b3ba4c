/*
 * onMeasure measures the children at their natural size. onLayout then places each child's centre
 * on a circle around the layout's centre, spacing them by a full turn divided by the child count.
 */
package com.taltator.vts24.vts.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out evenly on a circle, the first at the top, going clockwise.
 */
public class CircleLayout extends ViewGroup {

    public CircleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // UNSPECIFIED lets each child take its preferred size, which onLayout reads. The layout
        // itself takes the parent's offered size or its minimum.
        measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        int largest = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            largest = Math.max(largest, Math.max(child.getMeasuredWidth(), child.getMeasuredHeight()));
        }
        int centerX = (r - l) / 2;
        int centerY = (b - t) / 2;
        // The radius shrinks by half the largest child so children stay inside the bounds. For
        // example, 200 × 200 with a largest child of 40 gives 100 − 20 = 80. The radius is clamped
        // at 0 when children outgrow the layout.
        int radius = Math.max(0, Math.min(centerX, centerY) - largest / 2);
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Starting at −π/2 puts child 0 at the top. Because y grows downward, rising angles
            // run clockwise: with four children, child 1 sits right, 2 bottom and 3 left.
            double angle = 2 * Math.PI * i / count - Math.PI / 2;
            int x = centerX + (int) (radius * Math.cos(angle)) - child.getMeasuredWidth() / 2;
            int y = centerY + (int) (radius * Math.sin(angle)) - child.getMeasuredHeight() / 2;
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        }
    }
}
