package com.gun0912.tedpermission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import java.util.ArrayList;

/** Part of the TedPermission replacement (see TedPermission): asks for the permissions and reports. */
public class TedPermissionActivity extends Activity {
    static TedPermission request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra("permissions"), 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ArrayList<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        TedPermission checked = request;
        request = null;
        finish();
        if (denied.isEmpty()) {
            checked.listener.onPermissionGranted();
        } else {
            // This stub shows the denied message in a Toast, whereas the TedPermission library
            // shows it in a dialog.
            Toast.makeText(this, checked.deniedMessage, Toast.LENGTH_LONG).show();
            checked.listener.onPermissionDenied(denied);
        }
    }
}
