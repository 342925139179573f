/*
 * Consent screen shown before login. The agree button stays disabled until the checkbox is ticked.
 * Agreeing runs MyApplication's initSdk and then opens LoginActivity with a fade. Declining starts
 * the home screen and ends the process. Two text links open ProtocolContentActivity, which shows
 * the privacy policy when no extra is given and the user agreement when the type extra is given.
 */
package com.rennoren.qss.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.rennoren.framework.statusbar.StatusUtil;
import com.rennoren.framework.util.LogUtil;
import com.rennoren.qss.MyApplication;
import com.rennoren.qss.R;

public class ProtocolActivity extends AppCompatActivity {
    Button noBtn;   // 不同意
    Button yesBtn;  // 同意并继续
    CheckBox agreeCB;   // 同意协议
    TextView privacyTV;   // 隐私政策
    TextView agreementTV;   // 用户协议

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);

        StatusUtil.setUseStatusBarColor(this, 0, Color.parseColor("#33000000"));
        StatusUtil.setSystemStatus(this, true, true);

        // 不同意"隐私政策"时，点击"不同意"退出APP
        noBtn = findViewById(R.id.noBtn);
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                home.addCategory(Intent.CATEGORY_HOME);
                startActivity(home);
                // Terminates the process right after the home intent is sent, so the app does not
                // stay in the background.
                System.exit(0);
            }
        });

        yesBtn = findViewById(R.id.yesBtn);
        // Starts disabled. Only the checkbox listener below enables it.
        yesBtn.setEnabled(false);// 默认是按钮的状态是不可点击，阅读协议并同意后，按钮的状态才能变为可点击
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 同意"隐私政策"时，初始化sdk
                MyApplication.getInstance().initSdk();

                // This activity is not finished, so it remains under LoginActivity in the back
                // stack.
                Intent intent = new Intent(ProtocolActivity.this, LoginActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);// 渐渐显示效果
            }
        });

        agreeCB = findViewById(R.id.agreeCB);
        // A click listener on a CheckBox runs after the toggle, so isChecked already holds the new
        // state and the button follows it on every tick and untick.
        agreeCB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.e("agreeRB.isChecked() = " + agreeCB.isChecked());
                if (agreeCB.isChecked()) {
                    yesBtn.setEnabled(true);
                }
                else {
                    yesBtn.setEnabled(false);
                }
            }
        });

        // The view with id tv2 is the privacy link. It sends no extras, which makes
        // ProtocolContentActivity show the privacy policy.
        privacyTV = findViewById(R.id.tv2);
        privacyTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProtocolActivity.this, ProtocolContentActivity.class);
                startActivity(intent);
            }
        });

        agreementTV = findViewById(R.id.tv4);
        agreementTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProtocolActivity.this, ProtocolContentActivity.class);
                // ProtocolContentActivity only checks whether any extras exist. The value "2"
                // itself is never read there.
                intent.putExtra("type", "2");
                startActivity(intent);
            }
        });
    }
}
