// Stand-in for the customer-service SDK's KeyboardResizeHelper, written for this project; it does
// only what the SDK's callers need: it fits the content to the visible frame when the keyboard shows.
package com.custom;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class KeyboardResizeHelper {
    private final View child;
    private int lastHeight;

    public static void assistActivity(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content != null && content.getChildCount() > 0) {
            new KeyboardResizeHelper(content, content.getChildAt(0));
        }
    }

    private KeyboardResizeHelper(View content, View child) {
        this.child = child;
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resize();
            }
        });
    }

    /** When the visible height changes, the content child takes that height. */
    private void resize() {
        Rect frame = new Rect();
        child.getWindowVisibleDisplayFrame(frame);
        int height = frame.height();
        if (height != lastHeight) {
            lastHeight = height;
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params != null) {
                params.height = height;
                child.requestLayout();
            }
        }
    }
}
