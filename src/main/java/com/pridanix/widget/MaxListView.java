/*
 * setListViewHeight stores a pixel cap and requests a new layout. onMeasure then replaces the
 * parent's height spec with an AT_MOST spec of that cap.
 */
package com.pridanix.widget;

import android.content.Context;
import android.widget.ListView;

/**
 * A ListView whose measured height is capped at a maximum set in pixels.
 */
public class MaxListView extends ListView {
    /**
     * -1, or any value of zero or below, means no cap.
     */
    private int maxHeight = -1;

    public MaxListView(Context context) {
        super(context);
    }

    public void setListViewHeight(int maxPx) {
        maxHeight = maxPx;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight > 0) {
            // The parent's own height spec is dropped, so only the cap limits the height. For
            // example, with a cap of 600 and 20 rows of 50 px, the list measures 600.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
