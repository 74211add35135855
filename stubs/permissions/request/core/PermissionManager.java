// Replacement for the runtime-permission library's request builder, which no registry serves.
package permissions.request.core;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class PermissionManager {

    private static final int REQUEST_CODE = 1;

    private final Activity activity;

    private String[] permissions = new String[0];

    private PermissionManager(Activity activity) {
        this.activity = activity;
    }

    public static PermissionManager activity(Activity activity) {
        return new PermissionManager(activity);
    }

    public PermissionManager newRequest() {
        return new PermissionManager(activity);
    }

    public PermissionManager permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /**
     * Held permissions go to onGranted, with all true when none is missing; the missing ones are
     * asked of the system and go to onDenied.
     */
    public void request(PermissionCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                denied.add(permission);
            }
        }
        if (!granted.isEmpty()) {
            callback.onGranted(granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            activity.requestPermissions(denied.toArray(new String[0]), REQUEST_CODE);
            callback.onDenied(denied, false);
        }
    }
}
