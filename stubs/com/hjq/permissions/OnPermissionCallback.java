// Stand-in for XXPermissions (not served by any registry): told which of the requested
// permissions are granted, and whether that is all of them.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    void onGranted(List<String> permissions, boolean all);
}
