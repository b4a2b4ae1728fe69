/*
 * A nested view group for element views whose children are positioned by an enclosing
 * ElephantLayout. onLayout is empty and onMeasure throws, so this view must never be measured, and
 * its bounds come only from the ancestor's layout calls.
 */
package com.google.android.libraries.youtube.rendering.elements;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import unnamed.ElementViewHolder;

public class ElephantChildLayout extends ViewGroup {
    public ElephantChildLayout(Context context) {
        super(context);
    }

    public ElephantChildLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ElephantChildLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        throw new IllegalStateException("This view should never be measured via onMeasure.");
    }

    /**
     * Each child is handed to ElementViewHolder.recycle before all children are removed at once.
     */
    public final void clearChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            ElementViewHolder.recycle(childView);
        }
        removeAllViews();
    }
}
