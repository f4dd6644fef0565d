/*
 * Loads and shows today's rates for one room type of one motel. onCreate resolves the motel and
 * room from the codes `code` and `tipo`, fills the header and photo strip, wires the buttons,
 * registers as observer of `precios_service` and calls `loadPrices()`. The service answers through
 * `update`. On success `mostrarTarifas` rebuilds `preciosAgregado` and the radio buttons together,
 * and the checked-change listener reads that list by button id. `code` and `tipo` are the only
 * state saved across recreation; the rates are fetched again each time.
 */
package cl.torvitro.moteles.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.dialog.DialogLoading;
import cl.torvitro.moteles.objeto.Motel;
import cl.torvitro.moteles.objeto.Precio;
import cl.torvitro.moteles.objeto.RoomType;
import cl.torvitro.moteles.service.rest.Precios_service;
import cl.torvitro.moteles.util.HeaderView;
import cl.torvitro.moteles.util.Util;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

/**
 * A room's page for booking now: its photos and today's rates, one per hour count (the cheapest).
 * The checked rate is kept in app.setPrice, and "Reservar" opens ConfirmationBookingActivity for an
 * express booking. InfoRoomOtroDiaActivity is the same page for another day.
 */
public class InfoRoomActivity extends BaseActivity implements Observer, AppBarLayout.OnOffsetChangedListener {

    /**
     * Motel code and room type code; they pick the motel and room in onCreate and filter the
     * service's price list in `update`.
     */
    private int code, tipo;
    private Motel motel;
    private RoomType room;
    private RadioGroup radio;
    private Button reservar, button_regresar;
    private TextView txtNoExistenPrecios;
    private HeaderView toolbarHeaderView;
    /**
     * True while `toolbarHeaderView` is hidden, so `onOffsetChanged` changes its visibility only
     * when the collapsed state actually flips.
     */
    private boolean isHideToolbarView = false;
    private Precios_service precios_service;
    /**
     * Replaced by a new dialog on each `loadPrices` call; `update` dismisses whichever one is
     * current.
     */
    private DialogLoading dialogProcessing;
    /** The rates shown; radio button i + 1 is rate i. */
    private ArrayList<Precio> preciosAgregado = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_room_otro_dia);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppBarLayout) findViewById(R.id.appbarLayout)).addOnOffsetChangedListener(this);
        toolbarHeaderView = findViewById(R.id.toolbar_header_view);
        HeaderView floatHeaderView = findViewById(R.id.float_header_view);
        txtNoExistenPrecios = findViewById(R.id.txtNoExistenPrecios);
        reservar = findViewById(R.id.button_reservar);
        button_regresar = findViewById(R.id.button_regresar);
        radio = findViewById(R.id.radioGroup_tarifas);

        // Motel code and room type code, from the saved state or from the launching extras
        Bundle datos = (savedInstanceState != null) ? savedInstanceState : getIntent().getExtras();
        code = datos.getInt("code");
        tipo = datos.getInt("tipo");
        motel = app.getMotel(realm, code);
        // The room is found by both codes, because a room type code alone does not single out a
        // room across motels.
        room = Util.getRoomType(app.getRoomTypes(realm), code, tipo);

        setTitle(room.getName());
        toolbarHeaderView.bindTo(room.getName(), motel.getName());
        // The expanded header shows the motel name over the "today" label, while the collapsed
        // toolbar shows the room name over the motel name.
        floatHeaderView.bindTo(motel.getName(), "Tarifas para hoy");
        cargarFotos();

        radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // clearCheck() reports -1 while the list is rebuilt
                if (checkedId != -1) {
                    // Button ids are index + 1, so for example the second button (id 2) selects
                    // `preciosAgregado.get(1)`.
                    app.setPrice(preciosAgregado.get(checkedId - 1));
                }
            }
        });

        reservar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tracker.track("Room", "click", "Reservar", country.getName());
                Intent intent = new Intent(InfoRoomActivity.this, ConfirmationBookingActivity.class);
                // Only the two codes and the booking type travel as extras; the chosen rate is the
                // one the radio listener already stored with `app.setPrice`.
                intent.putExtra("code", motel.getCode());
                intent.putExtra("tipo", room.getCode());
                intent.putExtra("booking_type", "express");
                startActivity(intent);
            }
        });

        button_regresar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        precios_service = new Precios_service();
        // The observer is registered before `loadPrices()` starts the request, so its answer
        // cannot arrive unobserved.
        precios_service.addObserver(this);
        loadPrices();
    }

    /** The room's photos <motel>_<room>_<i>.jpg, each as wide as the screen; a tap opens the gallery. */
    private void cargarFotos() {
        LinearLayout gallery = findViewById(R.id.gallery_room);
        // Screen width in pixels, used both as the Glide size and as each view's width, so every
        // photo is one screen wide.
        int ancho = getWindowManager().getDefaultDisplay().getWidth();
        RequestOptions opciones = new RequestOptions()
                .centerCrop()
                .override(ancho)
                .placeholder(R.drawable.no_picture_large_2)
                .error(R.drawable.no_picture_large_2);
        // At least one view is added even when the room reports 0 images; that view tries `_1.jpg`
        // and falls back to the placeholder drawable.
        for (int i = 1; i <= Math.max(1, room.getImages()); i++) {
            ImageView foto = new ImageView(this);
            foto.setLayoutParams(new LinearLayout.LayoutParams(ancho, LinearLayout.LayoutParams.MATCH_PARENT));
            foto.setScaleType(ImageView.ScaleType.FIT_XY);
            // Loading with the application context does not tie the request to this activity's
            // lifecycle.
            Glide.with(getApplicationContext())
                    .load(country.getMotelImages() + room.getMotel() + "_" + room.getCode() + "_" + i + ".jpg")
                    .apply(opciones)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(foto);
            gallery.addView(foto);
        }
        // The listener sits on the whole strip, so a tap on any photo opens the same gallery of
        // this room.
        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InfoRoomActivity.this, GalleryActivity.class);
                intent.putExtra("motel", motel.getCode());
                intent.putExtra("room", room.getCode());
                intent.putExtra("type", "room");
                startActivity(intent);
            }
        });
    }

    private void loadPrices() {
        // The dialog cannot be cancelled, so the user waits for `update`, which dismisses it on
        // both success and error.
        dialogProcessing = DialogLoading.newInstance("Cargando tarifas");
        dialogProcessing.setCancelable(false);
        dialogProcessing.show(getSupportFragmentManager(), "processing");
        precios_service.runServicePrecio(realm, country.getApi(), app.getKey(), app.getUser_2(), app.getDevice(), tipo, code);
    }

    @Override
    public void update(Observable o, Object arg) {
        super.update(o, arg);
        // Ignores notifications from any other observable.
        if (o != precios_service) {
            return;
        }
        // `dismissAllowingStateLoss` avoids an exception if the answer arrives after the
        // activity's state was saved.
        dialogProcessing.dismissAllowingStateLoss();
        if ("precios".equals(arg)) {
            mostrarTarifas(Util.getPrecios(precios_service.getPrecios(), code, tipo));
        } else if ("error_price".equals(arg)) {
            // The snackbar stays until acted on; its retry action calls `loadPrices` again, which
            // shows a fresh loading dialog.
            Snackbar.make(findViewById(R.id.scrollView), "No se logró obtener tarifas de habitación", Snackbar.LENGTH_INDEFINITE)
                    .setActionTextColor(ContextCompat.getColor(this, R.color.primaryColor))
                    .setAction(getString(R.string.retry), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadPrices();
                        }
                    }).show();
        }
    }

    /**
     * One radio button per hour count, with the cheapest rate of that count; the shortest stays
     * first and the night (0 hours) last. The first one is checked.
     */
    private void mostrarTarifas(ArrayList<Precio> precios) {
        radio.removeAllViews();
        // `clearCheck` reports -1 to the listener, which skips it, so no stale index is looked up
        // while the list is empty.
        radio.clearCheck();
        // A new list replaces the old one, so rates from an earlier load never mix with these.
        preciosAgregado = new ArrayList<>();
        for (Precio nuevo : precios) {
            int igual = -1;
            // The list holds at most one rate per hour count, so at most one index matches.
            for (int i = 0; i < preciosAgregado.size(); i++) {
                if (preciosAgregado.get(i).getHours() == nuevo.getHours()) {
                    igual = i;
                }
            }
            if (igual == -1) {
                preciosAgregado.add(nuevo);
            } else if (nuevo.getPrice() < preciosAgregado.get(igual).getPrice()) {
                preciosAgregado.set(igual, nuevo);
            }
        }
        Collections.sort(preciosAgregado, new Comparator<Precio>() {
            public int compare(Precio a, Precio b) {
                // 0 hours (night) maps to `Integer.MAX_VALUE` so it sorts last. `Integer.compare`
                // avoids the overflow that subtraction would give; for example hours 0, 6 and 3
                // sort to 3, 6 and 0.
                int horasA = (a.getHours() == 0) ? Integer.MAX_VALUE : a.getHours();
                int horasB = (b.getHours() == 0) ? Integer.MAX_VALUE : b.getHours();
                return Integer.compare(horasA, horasB);
            }
        });

        NumberFormat fmt = NumberFormat.getCurrencyInstance(new Locale("es", "CL"));
        for (int i = 0; i < preciosAgregado.size(); i++) {
            RadioButton rb = (RadioButton) getLayoutInflater().inflate(R.layout.layout_radiobutton, radio, false);
            // The id stays tied to the list index; the listener subtracts 1 to get it back.
            rb.setId(i + 1);
            rb.setText(Html.fromHtml(textoTarifa(preciosAgregado.get(i), fmt)));
            radio.addView(rb);
        }

        boolean hayTarifas = !preciosAgregado.isEmpty();
        // Checking the first button fires the listener, so `app.setPrice` already holds the
        // shortest rate before any tap.
        if (hayTarifas) {
            ((RadioButton) radio.getChildAt(0)).setChecked(true);
        }
        // Without rates, Reservar is hidden and only the back button and the "no rates" text
        // remain.
        reservar.setVisibility(hayTarifas ? View.VISIBLE : View.GONE);
        button_regresar.setVisibility(hayTarifas ? View.GONE : View.VISIBLE);
        txtNoExistenPrecios.setVisibility(hayTarifas ? View.GONE : View.VISIBLE);
    }

    /** For example "3 horas <strike>$10.000</strike> $8.000" and its check-out time. */
    private String textoTarifa(Precio p, NumberFormat fmt) {
        // A 0-hour rate is the night stay, labelled "Amanecida" when the country code is 1 and
        // "Noche" otherwise.
        String lapso = (p.getHours() != 0) ? p.getHours() + " horas" : (country.getCode() == 1) ? "Amanecida" : "Noche";
        String precio = fmt.format(p.getPrice());
        String valor;
        // When the motel allows stamps and the real price is 0 or less, the list price is struck
        // through and GRATIS is shown instead.
        if (motel.getAllowStamps() && p.getRealPrice() <= 0) {
            valor = "<strike>" + precio + "</strike> <font color='#D01E4B'><b>GRATIS</b></font>";
        } else if ((motel.getAllowStamps() && p.getStampsDiscount() > 0) || p.getDiscount() > 0) {
            // For example, real price 12000 with price 9000 shows $12.000 struck through and
            // $9.000 in red bold.
            valor = "<strike>" + fmt.format(p.getRealPrice()) + "</strike> <font color='#D01E4B'><b>" + precio + "</b></font>";
        } else {
            valor = "<b>" + precio + "</b>";
        }
        // CheckOut comes as HH:mm:ss, or the text "null" when there is none
        String salida = p.getCheckOut();
        if (salida != null && !salida.equals("null") && !salida.isEmpty()) {
            // Cuts "23:30:00" to "23:30"; shorter values are shown as they are.
            valor += "<br>Hora de salida: <b>" + (salida.length() > 5 ? salida.substring(0, 5) : salida) + "</b>";
        }
        return lapso + " " + valor;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow behaves like the back key.
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen path is built from code-name slugs, for example motel 12 "Motel Uno", room 3
        // "Suite Doble" → "/motels/12-motel-uno/rooms/3-suite-doble".
        trackPantalla("RoomType", "/motels/" + motel.getCode() + "-" + motel.getName().toLowerCase(Locale.US).replace(" ", "-") + "/rooms/" + room.getCode() + "-" + room.getName().toLowerCase(Locale.US).replace(" ", "-"));
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // The room and motel names go to the toolbar once the header has collapsed
        float percentage = (float) Math.abs(verticalOffset) / (float) appBarLayout.getTotalScrollRange();
        if (percentage == 1f && isHideToolbarView) {
            toolbarHeaderView.setVisibility(View.VISIBLE);
            isHideToolbarView = false;
        } else if (percentage < 1f && !isHideToolbarView) {
            toolbarHeaderView.setVisibility(View.GONE);
            isHideToolbarView = true;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Only the codes are saved; onCreate reads them back from this bundle in place of the
        // intent extras and reloads the rates.
        savedInstanceState.putInt("code", code);
        savedInstanceState.putInt("tipo", tipo);
        super.onSaveInstanceState(savedInstanceState);
    }
}
