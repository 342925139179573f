/*
 * Stand-in for SwipeBackLayout's SwipeBackActivity (not served by any registry here): a swipe
 * that starts at the left edge and crosses a third of the screen finishes the activity, unless
 * setSwipeBackEnable(false) turned it off.
 */
package me.imid.swipebacklayout.lib.app;

import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;

public class SwipeBackActivity extends AppCompatActivity {

    private boolean swipeBackEnable = true;
    private float downX = -1;

    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (swipeBackEnable) {
            float edge = 24 * getResources().getDisplayMetrics().density;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = event.getX() <= edge ? event.getX() : -1;
            } else if (event.getAction() == MotionEvent.ACTION_UP && downX >= 0) {
                boolean swiped = event.getX() - downX > getWindow().getDecorView().getWidth() / 3f;
                downX = -1;
                if (swiped) {
                    finish();
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
