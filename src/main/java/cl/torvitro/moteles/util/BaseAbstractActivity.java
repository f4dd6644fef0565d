/*
 * Gives activities one shared dialog slot for loading, confirm and two-button dialogs, a toast
 * shortcut, and the callbacks that BaseActivityPermissionsDispatcher calls for the phone-call and
 * location permissions. Each show method first dismisses whatever the slot holds, so only one of
 * these dialogs is on screen and hideLoadingDialog can close it. A subclass starts a permission
 * flow through the dispatcher's showCallPhoneWithCheck or showLocationWithCheck. The system result
 * then returns through onRequestPermissionsResult, which hands it to the dispatcher, and the
 * dispatcher calls the accept, denied or never-ask-again hook here.
 */
package cl.torvitro.moteles.util;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import cl.torvitro.moteles.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import permissions.dispatcher.PermissionRequest;

public class BaseAbstractActivity extends AppCompatActivity {
    /**
     * The dialog shared by showLoadingDialog, showConfirmDialog, showOptionalDialog and
     * hideLoadingDialog; the rationale dialog is never stored here.
     */
    protected MaterialDialog dialog;
    @CallSuper
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Shows an indeterminate spinner (progress(true, 0)) with the given text; since it is not
     * cancelable, back presses and outside taps leave it open until hideLoadingDialog or another
     * show method replaces it.
     */
    public void showLoadingDialog(String text){
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
        dialog = new MaterialDialog.Builder(this)
                .backgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white))
                .contentColor(ContextCompat.getColor(getApplicationContext(), R.color.black))
                .content(text)
                .progress(true, 0)
                .cancelable(false)
                .show();
    }

    /**
     * Single-button dialog: autoDismiss closes it when the button is pressed, and the callback is
     * tied to that positive button.
     */
    public void showConfirmDialog(String text, String buttonText, MaterialDialog.SingleButtonCallback singleButtonCallback){
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
        dialog = new MaterialDialog.Builder(this)
                .backgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white))
                .contentColor(ContextCompat.getColor(getApplicationContext(), R.color.black))
                .content(text)
                .autoDismiss(true)
                .cancelable(false)
                .positiveText(buttonText)
                .onPositive(singleButtonCallback)
                .show();
    }

    /**
     * The order is swapped: buttonText becomes the negative button and buttonText2 the positive
     * one, and only the positive button gets the callback, so pressing buttonText just closes the
     * dialog.
     */
    public void showOptionalDialog(String text, String buttonText,String buttonText2, MaterialDialog.SingleButtonCallback singleButtonCallback){
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
        dialog = new MaterialDialog.Builder(this)
                .backgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white))
                .contentColor(ContextCompat.getColor(getApplicationContext(), R.color.black))
                .content(text)
                .autoDismiss(true)
                .cancelable(false)
                .positiveText(buttonText2)
                .negativeText(buttonText)
                .onPositive(singleButtonCallback)
                .show();
    }

    public void hideLoadingDialog(){
        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void showToast(String message){
        Util.showShortToast(this, message);
    }

// Permissions check

    public BaseAbstractActivity() {
    }

    @CallSuper
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The result has to reach the dispatcher, because that is where the request code is
        // matched to the accept, denied or never-ask-again hooks.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        BaseActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Allow calls request.proceed(), which asks the system again, and Deny calls request.cancel(),
     * which ends in the matching denied hook; the dialog is built fresh and not kept in the dialog
     * field, so hideLoadingDialog cannot close it.
     */
    private void showRationaleDialog(@StringRes int messageResId, final PermissionRequest request) {
             new MaterialDialog.Builder(this)
                .content(messageResId)
                .backgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white))
                .positiveText(R.string.button_allow)
                .negativeText(R.string.button_deny)
                .titleColor(ContextCompat.getColor(getApplicationContext(), R.color.black))
                .contentColor(ContextCompat.getColor(getApplicationContext(), R.color.black))
                .autoDismiss(true)
                .cancelable(false)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        request.cancel();
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        request.proceed();
                    }
                })
                .build()
                .show();
    }

    /**
     * Empty here, so a grant has no effect unless a subclass overrides this.
     */
    public void onCallPhoneAccept() {
        // Subclass will override this when the permission is granted
    }

    /**
     * Default denial handling is a short toast; it also runs when Deny is pressed in the rationale
     * dialog.
     */
    public void onCallPhoneDenied() {
        Util.showShortToast(getApplicationContext(), getString(R.string.permission_call_phone_denied));
    }

    public void onCallPhoneNeverAskAgain() {
        Util.showShortToast(getApplicationContext(), getString(R.string.permission_call_phone_never_askagain));
    }

    public void showRationaleForCallPhone(PermissionRequest request) {
        showRationaleDialog(R.string.permission_call_phone_rationale, request);
    }

    public void onLocationAccept() {
        // Subclass will override this when the permission is granted
    }

    public void onLocationDenied() {
        Util.showShortToast(getApplicationContext(), getString(R.string.permission_location_denied));
    }

    public void onLocationNeverAskAgain() {
        Util.showShortToast(getApplicationContext(), getString(R.string.permission_location_never_askagain));
    }

    public void showRationaleForLocation(PermissionRequest request) {
        showRationaleDialog(R.string.permission_location_rationale, request);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

//Fin de permisos
}
