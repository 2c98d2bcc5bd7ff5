// Stand-in for XXPermissions (not served by any registry): checks the permissions through the
// normal Android APIs and requests the missing ones through a headless fragment; the callback
// hears of those granted, the interceptor of those denied.
package com.hjq.permissions;

import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class XXPermissions {
    private final FragmentActivity activity;
    private final List<String> permissions = new ArrayList<>();
    private OnPermissionInterceptor interceptor;

    private XXPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Takes only a FragmentActivity here, whereas the library's with also accepts a Context or a
     * Fragment.
     */
    public static XXPermissions with(FragmentActivity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String... permissions) {
        Collections.addAll(this.permissions, permissions);
        return this;
    }

    public XXPermissions interceptor(OnPermissionInterceptor interceptor) {
        this.interceptor = interceptor;
        return this;
    }

    public void request(OnPermissionCallback callback) {
        if (activity.isFinishing() || activity.isDestroyed()) return;
        for (String permission : permissions) {
            if (!isGranted(permission)) {
                RequestFragment fragment = new RequestFragment();
                fragment.request = this;
                fragment.callback = callback;
                activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
                return;
            }
        }
        callback.onGranted(new ArrayList<>(permissions), true);
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void deliver(OnPermissionCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) (isGranted(permission) ? granted : denied).add(permission);
        if (!granted.isEmpty()) callback.onGranted(granted, denied.isEmpty());
        // Here denied permissions reach only the interceptor's onDenied, and nothing hears of them
        // if no interceptor is set. In the library, OnPermissionCallback has its own onDenied that
        // is told of them.
        if (!denied.isEmpty() && interceptor != null) interceptor.onDenied(activity, denied);
    }

    /** Asks the system for the permissions and removes itself once answered. */
    public static final class RequestFragment extends Fragment {
        XXPermissions request;
        OnPermissionCallback callback;
        private final ActivityResultLauncher<String[]> launcher =
                registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                    if (request != null) request.deliver(callback);
                    getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                });

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (request == null) { // recreated by the system: the request is gone
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            launcher.launch(request.permissions.toArray(new String[0]));
        }
    }
}
