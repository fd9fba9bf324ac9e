package com.gun0912.tedpermission;

import java.util.ArrayList;

/** Part of the TedPermission replacement (see TedPermission): the outcome of a check. */
public interface PermissionListener {
    void onPermissionGranted();

    void onPermissionDenied(ArrayList<String> deniedPermissions);
}
