package permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Asks for access to the user's photos: READ_MEDIA_IMAGES from Android 13 on, READ_EXTERNAL_STORAGE
 * before that, plus WRITE_EXTERNAL_STORAGE up to Android 9. PermissionStore remembers that the
 * user once granted it, so screens can skip the request next time.
 */
public class PermissionHelper {

    public interface PermissionCallback {
        /** Every permission is granted. */
        void onGranted();

        /** Refused for good (or the system no longer shows the prompt). */
        void onDenied();

        /** Refused, but the app may explain why and ask again. */
        void onRationale();
    }

    /**
     * The stored "user granted media access" flag.
     */
    public static class PermissionStore {
        private static final String PREFS = "permission_helper";
        private static final String KEY_GRANTED = "media_access_granted";

        public static boolean isGranted(Context context) {
            return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_GRANTED, false);
        }

        public static void setGranted(Context context, boolean granted) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_GRANTED, granted).apply();
        }
    }

    private static final AtomicInteger nextKey = new AtomicInteger();

    public static String[] getPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    /**
     * True when every permission of getPermissions() is granted now.
     */
    public static boolean isGranted(Context context) {
        for (String permission : getPermissions()) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Calls onGranted at once when access is already there; otherwise shows the system prompt and
     * reports the answer to the callback on the main thread.
     */
    public static void requestPermission(final ComponentActivity activity, final PermissionCallback callback) {
        if (isGranted(activity)) {
            callback.onGranted();
            return;
        }
        final ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = activity.getActivityResultRegistry().register(
                "permission_helper_" + nextKey.getAndIncrement(),
                new ActivityResultContracts.RequestMultiplePermissions(),
                (Map<String, Boolean> result) -> {
                    launcher[0].unregister();
                    if (isGranted(activity)) {
                        callback.onGranted();
                    } else if (shouldShowRationale(activity)) {
                        callback.onRationale();
                    } else {
                        callback.onDenied();
                    }
                });
        launcher[0].launch(getPermissions());
    }

    private static boolean shouldShowRationale(ComponentActivity activity) {
        for (String permission : getPermissions()) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }
}
