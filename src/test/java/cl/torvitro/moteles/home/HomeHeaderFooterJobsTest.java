/*
 * Clicks each header and footer button of MainActivity and checks either which layout is shown or
 * which activity is started next. The second test walks the call flow in order: the confirm
 * dialog, the CALL_PHONE permission request, a granted result fed back to the activity, and the
 * ACTION_CALL intent with a tel: URI. Each button is tested on the same opened home, so every
 * check reads only the next started activity.
 */
package cl.torvitro.moteles.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.activity.BusquedaActivity;
import cl.torvitro.moteles.activity.MainActivity;
import cl.torvitro.moteles.activity.MenuActivity;
import cl.torvitro.moteles.activity.ProfileActivity;
import cl.torvitro.moteles.activity.PromocionesActivity;

/** The home's header and footer buttons, and calling the office. */
public class HomeHeaderFooterJobsTest extends HomeTest {

    @Test
    public void headerAndFooterButtonsLeadWhereTheySay() {
        MainActivity main = openHome();

        // The map footer shows the map layout and hides the list, and Inicio shows the list again.
        click(main, R.id.footerMapa);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_home_mapa).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.layout_home_lista).getVisibility());
        click(main, R.id.footerInicio);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_home_lista).getVisibility());

        click(main, R.id.footerPromociones);
        assertEquals(PromocionesActivity.class.getName(), startedClass(main));
        click(main, R.id.footerPerfil);
        assertEquals(ProfileActivity.class.getName(), startedClass(main));
        // The footer's Más button and the header menu icon both open MenuActivity.
        click(main, R.id.footerMas);
        assertEquals(MenuActivity.class.getName(), startedClass(main));
        click(main, R.id.btnMenuIcon);
        assertEquals(MenuActivity.class.getName(), startedClass(main));
        click(main, R.id.btnMenuSearch);
        assertEquals(BusquedaActivity.class.getName(), startedClass(main));

        // The WhatsApp button sends an ACTION_VIEW intent with an api.whatsapp.com send URL
        // carrying the phone number.
        click(main, R.id.btnMenuWhatsapp);
        Intent whatsapp = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, whatsapp.getAction());
        assertEquals("https://api.whatsapp.com/send?phone=56987654321", whatsapp.getDataString());

        // The banner opens the dialog tagged "info", whose text must contain "30".
        click(main, R.id.imageButton_banner);
        Dialog info = dialog(main, "info");
        assertTrue(((TextView) info.findViewById(R.id.textView_texto)).getText().toString().contains("30"));
    }

    @Test
    public void callOfficeAsksForThePermissionThenCalls() {
        MainActivity main = openHome();

        click(main, R.id.btnMenuPhone);
        // Confirming in the "tagLlamar" dialog requests the permission, and settle(0) runs the
        // main looper so that the request is made.
        dialog(main, "tagLlamar").findViewById(R.id.button_iniciar).performClick();
        settle(0);
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // The permission is granted to the app as well as reported granted, so the result array
        // and any later permission check agree.
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The result reuses the request code of the last request, so the activity can match it to
        // the call.
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.CALL_PHONE}, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel", call.getData().getScheme());
        assertTrue(call.getDataString().endsWith("56223456789"));
    }
}
