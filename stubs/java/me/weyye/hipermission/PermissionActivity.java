/*
 * Stand-in for HiPermission's PermissionActivity (not served by any registry here): asks the
 * system for the missing permissions and reports each answer to the waiting callback.
 */
package me.weyye.hipermission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;

public class PermissionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> permissions = getIntent().getStringArrayListExtra("permissions");
        requestPermissions(permissions.toArray(new String[0]), 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback = HiPermission.callback;
        HiPermission.callback = null;
        finish();
        if (callback == null) {
            return;
        }
        if (grantResults.length == 0) {
            callback.onClose();
            return;
        }
        boolean allGranted = true;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                callback.onGuarantee(permissions[i], i);
            } else {
                allGranted = false;
                callback.onDeny(permissions[i], i);
            }
        }
        if (allGranted) {
            callback.onFinish();
        }
    }
}
