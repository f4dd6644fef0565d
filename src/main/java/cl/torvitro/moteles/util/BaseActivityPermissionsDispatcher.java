/*
 * Runs the runtime-permission flow for the phone-call and location permissions on a
 * BaseAbstractActivity. A showXWithCheck method either reports an existing grant at once, hands
 * the activity a PermissionRequest for its rationale dialog, or asks the system directly. The
 * system answer comes back through onRequestPermissionsResult and is matched by request code, 0
 * for phone and 1 for location. The nested request classes let the rationale dialog continue or
 * drop the flow later without holding the activity strongly.
 */
package cl.torvitro.moteles.util;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

public class BaseActivityPermissionsDispatcher {
    private static final int REQUEST_CALL_PHONE = 0;

    private static final String[] PERMISSION_CALL_PHONE = new String[]{"android.permission.CALL_PHONE"};

    private static final int REQUEST_LOCATION = 1;

    /**
     * Both location permissions are requested together, and the accept hook runs only when every
     * one of them is granted.
     */
    private static final String[] PERMISSION_LOCATION = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

    private BaseActivityPermissionsDispatcher() {
    }

    /**
     * The order of checks matters: an existing grant wins, then the rationale (true after an
     * earlier denial without never ask again), and only otherwise the system prompt.
     */
    public static void showCallPhoneWithCheck(BaseAbstractActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CALL_PHONE)) {
            target.onCallPhoneAccept();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CALL_PHONE)) {
            target.showRationaleForCallPhone(new BaseActivityPermissionsDispatcher.ShowCallPhonePermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(
                    target, PERMISSION_CALL_PHONE, REQUEST_CALL_PHONE);
        }
    }

    public static void showLocationWithCheck(BaseAbstractActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_LOCATION)) {
            target.onLocationAccept();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_LOCATION)) {
            target.showRationaleForLocation(new BaseActivityPermissionsDispatcher.ShowLocationPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_LOCATION, REQUEST_LOCATION);
        }
    }

    /**
     * Request codes other than 0 and 1 fall to default and are ignored, so results for other
     * requests in the same activity pass through unchanged.
     */
    public static void onRequestPermissionsResult(BaseAbstractActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CALL_PHONE:
                // Apps targeting below API 23 receive permissions at install time, so a permission
                // still missing here counts as a plain denial and grantResults is not read.
                if (target.getApplicationInfo().targetSdkVersion < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_CALL_PHONE)) {
                    target.onCallPhoneDenied();
                    return;
                }

                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.onCallPhoneAccept();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CALL_PHONE)) {
                    target.onCallPhoneNeverAskAgain();
                } else {
                    target.onCallPhoneDenied();
                }
                break;
            case REQUEST_LOCATION:
                if (target.getApplicationInfo().targetSdkVersion < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_LOCATION)) {
                    target.onLocationDenied();
                    return;
                }

                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.onLocationAccept();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_LOCATION)) {
                    target.onLocationNeverAskAgain();
                } else {
                    target.onLocationDenied();
                }
                break;
            default:
                break;
        }
    }

    private static final class ShowCallPhonePermissionRequest implements PermissionRequest {
        /**
         * Held weakly so a pending rationale dialog does not keep a finished activity alive; once
         * it is collected, proceed and cancel do nothing.
         */
        private final WeakReference<BaseAbstractActivity> weakTarget;

        private ShowCallPhonePermissionRequest(BaseAbstractActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        public void proceed() {
            BaseAbstractActivity target = this.weakTarget.get();
            if (target != null) {
                ActivityCompat.requestPermissions(target, BaseActivityPermissionsDispatcher.PERMISSION_CALL_PHONE, REQUEST_CALL_PHONE);
            }
        }

        public void cancel() {
            BaseAbstractActivity target = this.weakTarget.get();
            if (target != null) {
                target.onCallPhoneDenied();
            }
        }
    }

    private static final class ShowLocationPermissionRequest implements PermissionRequest {
        private final WeakReference<BaseAbstractActivity> weakTarget;

        private ShowLocationPermissionRequest(BaseAbstractActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        public void proceed() {
            BaseAbstractActivity target = this.weakTarget.get();
            if (target != null) {
                ActivityCompat.requestPermissions(target, BaseActivityPermissionsDispatcher.PERMISSION_LOCATION, REQUEST_LOCATION);
            }
        }

        public void cancel() {
            BaseAbstractActivity target = this.weakTarget.get();
            if (target != null) {
                target.onLocationDenied();
            }
        }
    }
}
