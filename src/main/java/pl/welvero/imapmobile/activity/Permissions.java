package pl.welvero.imapmobile.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks runtime permissions and asks for the missing ones. Each check returns true when all its
 * permissions are already granted; otherwise it shows the system request and returns false. The
 * answer comes back to the activity's onRequestPermissionsResult, which MainActivity passes to its
 * registered Handler.
 */
public class Permissions {

    private static final int PERMISSIONS_REQUEST_CODE = 1;

    private final Context context;
    private Handler handler;

    /**
     * Receives the result of a permission request, granted or denied.
     */
    public interface Handler {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Context context);
    }

    /**
     * context must be an Activity for requests to be shown; with any other context the checks only
     * report the current state.
     */
    public Permissions(Context context) {
        this.context = context;
    }

    /**
     * The handler is registered on MainActivity when a request is made, so it gets the answer.
     */
    public void setRequestResultHanlder(Handler handler) {
        this.handler = handler;
    }

    /**
     * Same rule as GPMapLocationService.isLocationGranted: fine location decides.
     */
    public boolean isGpsPermissionGranted() {
        return isGranted(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public boolean checkGpsPermissions(int requestCode) {
        if (isGpsPermissionGranted()) {
            return true;
        }
        request(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                requestCode);
        return false;
    }

    public boolean checkReadWriteExternalStoragePermission() {
        return check(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public boolean checkGpsPermissionAndReadWriteExternalStorage() {
        return check(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Contacts to pick the ICE person, SMS to send the emergency message.
     */
    public boolean checkContactSmsPermission() {
        return check(Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS);
    }

    public boolean checkCameraPermission() {
        return check(Manifest.permission.CAMERA);
    }

    /**
     * Asks only for the permissions that are still missing, all in one request.
     */
    private boolean check(String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!isGranted(permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        request(missing.toArray(new String[0]), PERMISSIONS_REQUEST_CODE);
        return false;
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void request(String[] permissions, int requestCode) {
        if (handler != null && context instanceof MainActivity) {
            ((MainActivity) context).setPermissionHandler(handler);
        }
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
        }
    }
}
