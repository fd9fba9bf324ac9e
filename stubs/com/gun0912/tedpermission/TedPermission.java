package com.gun0912.tedpermission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Replacement for the TedPermission library, which no registry here serves. check() reports at
 * once when every permission is granted; otherwise TedPermissionActivity asks the user for the
 * missing ones with the platform's request and reports the outcome.
 */
public class TedPermission {
    private final Context context;
    PermissionListener listener;
    String deniedMessage;
    private String[] permissions;

    public TedPermission(Context context) {
        this.context = context;
    }

    public TedPermission setPermissionListener(PermissionListener listener) {
        this.listener = listener;
        return this;
    }

    public TedPermission setDeniedMessage(String deniedMessage) {
        this.deniedMessage = deniedMessage;
        return this;
    }

    public TedPermission setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void check() {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                TedPermissionActivity.request = this;
                context.startActivity(new Intent(context, TedPermissionActivity.class)
                        .putExtra("permissions", permissions));
                return;
            }
        }
        listener.onPermissionGranted();
    }
}
