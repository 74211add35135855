// Replacement for the runtime-permission library's callback, which no registry serves.
package permissions.request.core;

import java.util.List;

public interface PermissionCallback {

    void onDenied(List<String> deniedList, boolean never);

    void onGranted(List<String> permissions, boolean all);
}
