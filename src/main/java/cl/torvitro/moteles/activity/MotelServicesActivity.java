/*
 * Lists the services offered by one motel whose id arrives in the launching intent under "motel".
 * onCreate loads the motel, registers as observer of a Services_service and starts its request;
 * update later receives a success or error string, and on success filters the returned
 * motel-service links down to this motel and fills the RecyclerView. The options menu offers a
 * call and a chat link; the call dialog's accept callback stores the number and runs the
 * CALL_PHONE permission check before dialing. app, realm, country, tracker and showToast are
 * inherited from BaseActivity.
 */
package cl.torvitro.moteles.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.adapter.AdapterServices;
import cl.torvitro.moteles.data.model.MotelService;
import cl.torvitro.moteles.data.model.Service;
import cl.torvitro.moteles.dialog.Dialog_llamar_v2;
import cl.torvitro.moteles.objeto.Motel;
import cl.torvitro.moteles.service.rest.Services_service;
import cl.torvitro.moteles.util.Util;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class MotelServicesActivity extends BaseActivity implements Observer, Dialog_llamar_v2.dialogLlamarListener {

    private final String TAG = "MotelServicesActivity";
    RecyclerView recyclerView;
    private Motel motel;
    private Services_service services_service;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_motel_services);




        recyclerView = (RecyclerView)findViewById(R.id.recyclerViewMotelServices);




        // getExtras is null when the intent carries no extras, so callers must pass the motel id;
        // getInt returns 0 if only the key is missing.
        int id_motel = getIntent().getExtras().getInt("motel");

        // The motel found here is used by setTitle, the filter in update and next(), so it must
        // not be null.
        motel = app.getMotel(realm,id_motel);

        setTitle(motel.getName());

        services_service = new Services_service();
        // The observer is registered before the request starts so the result notification cannot
        // be missed.
        services_service.addObserver(this);
        services_service.getMotelServices(realm,country.getApi(),app.getUser_2(),app.getKey());



    }





    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_motel_services, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }


        if (id == R.id.action_call) {
            FragmentManager fm = getSupportFragmentManager();
            Dialog_llamar_v2 dialog_llamar;
            // Motels whose booking type is not_allowed show their own name in the call dialog; all
            // others show the fixed label used by the side menu.
            if(motel.getBookingType().equals("not_allowed")) {
                 dialog_llamar = Dialog_llamar_v2.newInstance(motel.getPhone(),motel.getName());
            }
            else {
                dialog_llamar = Dialog_llamar_v2.newInstance(motel.getPhone(),"MotelNow");
            }

            dialog_llamar.show(fm, "tagLlamar");
            return true;

        }

        if (id == R.id.action_whatsapp) {
            try {

                // If no activity can open the chat link, the exception is recorded and a toast
                // replaces the crash.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=" + app.getParameterString("WhatsappPhone")));
                startActivity(intent);

            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Toast.makeText(MotelServicesActivity.this, "No tienes instalado Whatsapp para esta acción", Toast.LENGTH_LONG).show();
            }

            return true;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void update(Observable observable, Object data) {

        // data is matched as a plain string and must not be null, since equals is called on it.
        if(data.equals("motel_services_success")) {
            AdapterServices adapterServices = null;
            List<Service> serviceList = new ArrayList<>();
            Services_service service = (Services_service) observable;
            // For links with motel ids 7, 7 and 9 and this motel's code 7, two service ids are
            // looked up among the stored services; an id with no stored service gives null and is
            // skipped.
            for(MotelService s : service.getMotelServices()){
                if(s.getMotelId() == motel.getCode()) {
                    Service servicio = Util.getService(app.getServices(realm),s.getServiceId());
                        if (servicio != null) {
                            serviceList.add(servicio);
                        }
                }
            }

            adapterServices = new AdapterServices(serviceList,country.getServicesImages());

            // The layout manager and a fresh adapter are set on each success, replacing any
            // earlier list.
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(adapterServices);

        }

        else if (data.equals("motel_services_error")) {
            // On error the service's own message is shown as a toast and the list stays as it was.
            Services_service x_service = (Services_service)observable;
            showToast(x_service.getMessage());
        }

    }

    @Override
    public void onDialogLlamarAceptar(String phone) {
        numero = "tel:" + phone.trim();
        getPermission();
    }

    /**
     * Request code sent with the CALL_PHONE request and checked in onRequestPermissionsResult.
     */
    protected static final int REQUEST_CALL_PHONE = 0;

    /**
     * tel: URI kept between the dialog callback and the possibly delayed permission grant.
     */
    private String numero;


    /**
     * Tracks the call with the motel name as label, then dials directly, which needs CALL_PHONE to
     * be granted.
     */
    private void next() {
        tracker.track("MotelServices","Bookings","Call",motel.getName());
        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(numero)));
    }
    private void getPermission() {

        Log.d("Permission","Get");
        if (!mayRequestCallPhone()) {
            return;
        }

        next();


    }
    /**
     * True only when CALL_PHONE is already granted; otherwise it starts the request, with an
     * explanation dialog first when a rationale is due, and returns false so the call waits for
     * the result.
     */
    private boolean mayRequestCallPhone() {

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)== PackageManager.PERMISSION_GRANTED)
            return true;

        if ((ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE))) {
            showMessageOKCancel("MotelNow necesita obtener permiso para realizar la llamada.", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    ActivityCompat.requestPermissions(MotelServicesActivity.this, new String[] {Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE);
                }
            });
        } else {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE);
        }
        return false;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // An empty result array counts as denied; a grant in the first result, or in the second
        // when there are two, places the call.
        if (requestCode == REQUEST_CALL_PHONE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d("Permisos","Garantizado");
                next();
            } else if ((grantResults.length > 1) && ((grantResults[0] == PackageManager.PERMISSION_GRANTED) || (grantResults[1] == PackageManager.PERMISSION_GRANTED))){
                Log.d("Permisos","Garantizado");
                next();
            } else {
                Log.d("Permisos","Denegados");
                Util.showShortToast(this, "MotelNow no tiene permisos para realizar la llamada.");
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    /**
     * Only a positive button is set, so dismissing the dialog otherwise skips the permission
     * request.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this,R.style.MyDialogTheme)
                .setMessage(message)
                .setTitle("Información")
                .setPositiveButton("Aceptar", okListener)
                .create()
                .show();
    }
}
