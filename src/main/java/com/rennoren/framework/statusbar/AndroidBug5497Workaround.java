/*
 * Shrinks the activity's content view while the soft keyboard covers part of the window, and
 * restores full height when the keyboard goes. assistActivity attaches a global layout listener to
 * the first child of android.R.id.content. Each layout pass compares the visible frame's bottom
 * with the last value seen and resizes only when it changes.
 */
package com.rennoren.framework.statusbar;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 软键盘弹出时缩小内容高度，避免输入框被键盘遮住
 */
public class AndroidBug5497Workaround {

    private final View childOfContent;
    /**
     * Last visible bottom edge seen; it starts at 0, so the first layout pass always runs the
     * resize check.
     */
    private int usableHeightPrevious;

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        childOfContent = content.getChildAt(0);
        childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom;
        if (usableHeightNow != usableHeightPrevious) {
            int fullHeight = childOfContent.getRootView().getHeight();
            int heightDifference = fullHeight - usableHeightNow;
            // 高度差超过四分之一屏时认为键盘已弹出
            if (heightDifference > fullHeight / 4) {
                childOfContent.getLayoutParams().height = fullHeight - heightDifference;
            } else {
                childOfContent.getLayoutParams().height = FrameLayout.LayoutParams.MATCH_PARENT;
            }
            childOfContent.requestLayout();
            // Storing the value after requestLayout stops the layout pass this triggers from
            // resizing again.
            usableHeightPrevious = usableHeightNow;
        }
    }
}
