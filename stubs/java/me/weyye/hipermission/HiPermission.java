/*
 * Stand-in for HiPermission (not served by any registry here): calls onFinish at once when every
 * permission is granted, else asks for the missing ones through PermissionActivity.
 */
package me.weyye.hipermission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class HiPermission {

    static PermissionCallback callback;

    private final Context context;
    private List<PermissionItem> items = new ArrayList<>();

    private HiPermission(Context context) {
        this.context = context;
    }

    public static HiPermission create(Context context) {
        return new HiPermission(context);
    }

    public HiPermission permissions(List<PermissionItem> permissionItems) {
        items = permissionItems;
        return this;
    }

    public void checkMutiPermission(PermissionCallback permissionCallback) {
        ArrayList<String> missing = new ArrayList<>();
        for (PermissionItem item : items) {
            if (ContextCompat.checkSelfPermission(context, item.Permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(item.Permission);
            }
        }
        if (missing.isEmpty()) {
            permissionCallback.onFinish();
            return;
        }
        callback = permissionCallback;
        // Goes straight to the system permission request in this stub, whereas HiPermission first
        // shows its own dialog listing each item's name and icon.
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putStringArrayListExtra("permissions", missing);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
