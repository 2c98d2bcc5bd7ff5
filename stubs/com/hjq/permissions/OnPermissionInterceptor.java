// Stand-in for XXPermissions (not served by any registry): the app's hook into a request; told of
// the permissions the user denied (by default it does nothing).
package com.hjq.permissions;

import android.app.Activity;
import java.util.List;

public interface OnPermissionInterceptor {
    default void onDenied(Activity activity, List<String> deniedPermissions) {
    }
}
