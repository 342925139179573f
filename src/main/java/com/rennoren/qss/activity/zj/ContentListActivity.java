/*
 * Shows a swipe-to-dismiss screen from the activity_content_list layout under a fixed title. Its
 * back view just finishes the activity. The status bar is made transparent last, after the content
 * view exists.
 */
package com.rennoren.qss.activity.zj;

import android.os.Bundle;
import android.view.View;

import com.rennoren.framework.util.UIUtil;
import com.rennoren.qss.R;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class ContentListActivity extends SwipeBackActivity {
    private View backIV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_list);
        backIV=this.findViewById(R.id.backIV);
        backIV.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        this.setTitle("短视频内容");
        UIUtil.setStatusTransparent(this);
    }
}
