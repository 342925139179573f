/*
 * Overlays a text badge on an existing view. The constructor swaps the target out of its parent
 * for a FrameLayout that holds the target and the badge, keeping the target's index and layout
 * params. show places the badge in the chosen corner with margins and makes it visible, and hide
 * takes it out of layout. The position and margin setters only take effect at the next show.
 */
package com.rennoren.framework.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 显示在目标控件上的角标
 */
public class BadgeView extends TextView {

    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;

    /**
     * One of the POSITION_ constants; any other value falls through to bottom-right in show.
     */
    private int badgePosition = POSITION_TOP_RIGHT;
    private int horizontalMargin;
    private int verticalMargin;

    public BadgeView(Context context, View target) {
        super(context);
        setGravity(Gravity.CENTER);
        setVisibility(GONE);
        // 用FrameLayout替换目标控件，使角标叠在目标之上
        ViewGroup parent = (ViewGroup) target.getParent();
        // The target must already have a parent, and the container takes over its index and params
        // so siblings keep their layout.
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        // The target is removed before being added to the container because a view can have only
        // one parent.
        parent.removeView(target);
        FrameLayout container = new FrameLayout(context);
        parent.addView(container, index, params);
        container.addView(target, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        container.addView(this);
    }

    public void setBadgePosition(int position) {
        badgePosition = position;
    }

    public void setBadgeMargin(int horizontal, int vertical) {
        horizontalMargin = horizontal;
        verticalMargin = vertical;
    }

    public void setBadgeBackgroundColor(int color) {
        GradientDrawable background = new GradientDrawable();
        // A radius far above the badge height rounds the ends into a pill, or a circle for one
        // character.
        background.setCornerRadius(100);
        background.setColor(color);
        setBackground(background);
    }

    public void show() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        boolean top = badgePosition == POSITION_TOP_LEFT || badgePosition == POSITION_TOP_RIGHT;
        boolean left = badgePosition == POSITION_TOP_LEFT || badgePosition == POSITION_BOTTOM_LEFT;
        // Example: POSITION_BOTTOM_LEFT gives top false and left true, so the gravity is
        // BOTTOM|LEFT.
        params.gravity = (top ? Gravity.TOP : Gravity.BOTTOM) | (left ? Gravity.LEFT : Gravity.RIGHT);
        params.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
        setLayoutParams(params);
        // Padding is given in pixels, not dp.
        setPadding(12, 0, 12, 0);
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
