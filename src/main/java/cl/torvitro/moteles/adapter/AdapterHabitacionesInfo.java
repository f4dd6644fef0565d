/*
 * Renders one row per room type on a motel's info screen: the name, price, discount badge, offer
 * icon, a booking or not-available button and a thumbnail. Prices come from one of two lists,
 * chosen by para_otro_dia: per-day prices when it is 1, hourly prices otherwise. Each branch runs
 * the same checks in the same order: free booking with stamps, then stamps discount, then the
 * room's percentage discount, and otherwise a plain bold price. An exception while reading prices,
 * such as from an empty price list, switches the row to the not-available button.
 */
package cl.torvitro.moteles.adapter;

import android.app.Activity;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.data.model.Country;
import cl.torvitro.moteles.objeto.Motel;
import cl.torvitro.moteles.objeto.Precio;
import cl.torvitro.moteles.objeto.PrecioPorDia;
import cl.torvitro.moteles.objeto.RoomType;
import cl.torvitro.moteles.util.Util;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class AdapterHabitacionesInfo extends ArrayAdapter<RoomType> {

    Activity context;
    ArrayList<RoomType> room;
    Motel motel;
    int position;
    boolean reserva;
    ArrayList<PrecioPorDia> preciospordia;
    /**
     * A value of 1 makes getView use the per-day price list; any other value makes it use the
     * hourly list.
     */
    int para_otro_dia;
    ArrayList<Precio> precios;
    Country country;
    private String imagesApi;

    public AdapterHabitacionesInfo(Activity context, ArrayList<RoomType> datosroom, Motel datosmotel, boolean booking,
                                   String imagesApi,
                                   int para_otro_dia, ArrayList<Precio> precios, ArrayList<PrecioPorDia> preciospordia, Country country ) {
        super(context, R.layout.listview_room_infomotel, datosroom);
        this.context=context;
        this.room=datosroom;
        this.reserva=booking;
        this.motel=datosmotel;
        this.country = country;
        this.para_otro_dia = para_otro_dia;
        this.precios = precios;
        this.preciospordia = preciospordia;
        this.imagesApi = imagesApi;
    }

    public View getView(int position, View view, ViewGroup parent){
        this.position = position;

        LayoutInflater inflater = context.getLayoutInflater();

        // A new row is inflated every time and the recycled view is ignored, so nothing left from
        // a previous row has to be reset.
        View item_adapter = inflater.inflate(R.layout.listview_room_infomotel, null);

        TextView name,precio,precioreal,descuento;
        Button reserva, reserva_no;
        LinearLayout layout_descuento;
        ImageView offer;
        Spannable WordtoSpan;

        //name: Nombre de la habitacion
        name = (TextView) item_adapter.findViewById(R.id.tipo_room);
        name.setText(room.get(position).getName());

        // Every price on the row is formatted as Chilean pesos, whatever country is passed in.
        Locale locale = new Locale("es", "CL");
        NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(locale);
        //para ver si tiene descuento
        String precio_actual = currencyFormatter.format(room.get(position).getPrice());
        String precio_real = currencyFormatter.format(room.get(position).getRealPrice());

        precio = (TextView) item_adapter.findViewById(R.id.precio_room);
        precioreal = (TextView) item_adapter.findViewById(R.id.textView_real_price);
        layout_descuento = (LinearLayout) item_adapter.findViewById(R.id.layout_descuento);
        descuento = (TextView) item_adapter.findViewById(R.id.textView_descuento);
        offer = (ImageView) item_adapter.findViewById(R.id.imageView_offer);

        reserva = (Button) item_adapter.findViewById(R.id.button_booking_avalability);
        reserva_no = (Button) item_adapter.findViewById(R.id.button_booking_not_avalability);

        //Precio: Precio de la habitacion

        //Si la variable "PARA OTRO DIA" vale 1, quiere decir que la reserva se realiza para el otro dia
        if(para_otro_dia == 1){
            // Collects the per-day prices that match this room's motel and code.
            ArrayList<PrecioPorDia> precioshabitacion = Util.getPreciosPorDia(preciospordia,room.get(position).getMotel(),room.get(position).getCode(),"");

            // Sorts by real price, lowest first, so index 0 (used for every value below) is the
            // cheapest real price. For example, real prices 25000, 18000 and 30000 put the 18000
            // entry first.
            Collections.sort(precioshabitacion, new Comparator<PrecioPorDia>() {
                @Override
                public int compare(PrecioPorDia precio, PrecioPorDia t1) {
                    return Integer.valueOf(precio.getRealPrice()).compareTo(Integer.valueOf(t1.getRealPrice()));
                }
            });

            // An empty list makes get(0) throw, which lands in the catch and shows only the
            // not-available button.
            try {

                // The returned value is discarded. The call matters only because a null country
                // throws here and sends the row to the catch.
                country.getCode();

                Log.e("PRECIO",precioshabitacion.get(0).getPrice()+"--"+precioshabitacion.get(0).getRealPrice());

                String precio_actual_dia = currencyFormatter.format(precioshabitacion.get(0).getPrice());
                String precio_real_dia = currencyFormatter.format(precioshabitacion.get(0).getRealPrice());

                // Free case: with stamps allowed and a real price of zero or less, the day price
                // is shown struck through with GRATIS beside it. For example, price 15000 and real
                // price 0 show a struck 15000 peso amount next to GRATIS.
                if(motel.getAllowStamps() && precioshabitacion.get(0).getRealPrice() <= 0){
                    precioreal.setVisibility(View.VISIBLE);
                    precio.setText(precio_actual_dia, TextView.BufferType.SPANNABLE);
                    //Para mostrar el precio normal de la habitacion si tiene un descuento
                    WordtoSpan = (Spannable) precio.getText();
                    WordtoSpan.setSpan(new StrikethroughSpan(), 0, WordtoSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    precioreal.setText("GRATIS");
                    layout_descuento.setVisibility(View.VISIBLE);
                    descuento.setText("Reservar gratis");
                }else if(motel.getAllowStamps() && precioshabitacion.get(0).getStampsDiscount() > 0){
                    precioreal.setVisibility(View.VISIBLE);
                    precio.setText(precio_real_dia, TextView.BufferType.SPANNABLE);
                    //Para mostrar el precio normal de la habitacion si tiene un descuento
                    WordtoSpan = (Spannable) precio.getText();
                    WordtoSpan.setSpan(new StrikethroughSpan(), 0, WordtoSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    precioreal.setText("$"+precioshabitacion.get(0).getPrice());
                    layout_descuento.setVisibility(View.VISIBLE);
                    descuento.setText("Descuento por stamps");
                }else if(room.get(position).getDiscount() > 0){
                    precioreal.setVisibility(View.VISIBLE);
                    precio.setText(precio_real_dia, TextView.BufferType.SPANNABLE);
                    //Para mostrar el precio normal de la habitacion si tiene un descuento
                    WordtoSpan = (Spannable) precio.getText();
                    WordtoSpan.setSpan(new StrikethroughSpan(), 0, WordtoSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    precioreal.setText(precio_actual_dia);
                    layout_descuento.setVisibility(View.VISIBLE);
                    descuento.setText("¡"+room.get(position).getDiscount()+"% de descuento!");
                }else{
                    // No discount applies, so only the day price is shown, in bold through HTML.
                    precio.setText(Html.fromHtml("<strong>"+precio_actual_dia+"</strong>"), TextView.BufferType.SPANNABLE);
                }

                // Availability is read from the room type, not from the price list.
                if(room.get(position).isHasAvailability()){
                    try{
                        reserva.setVisibility(View.VISIBLE);
                        reserva_no.setVisibility(View.GONE);
                    }catch (Exception e){
                        reserva.setVisibility(View.GONE);
                        reserva_no.setVisibility(View.VISIBLE);
                    }
                }else{
                    reserva.setVisibility(View.GONE);
                    reserva_no.setVisibility(View.VISIBLE);
                }

            }catch (Exception e){
                // Reached on any failure above, including a null country, a null motel or an empty
                // price list.
                reserva.setVisibility(View.GONE);
                reserva_no.setVisibility(View.VISIBLE);
            }

        //Sino obtenemos los precios de la reserva para el precio por hora
        }else{
            // Hourly branch. This list is not sorted, so index 0 is whichever matching entry comes
            // first. It is read only for the checks and the stamps price; the amounts displayed
            // otherwise come from the room type.
            ArrayList<Precio> precioshabitacion = Util.getPrecios(precios,room.get(position).getMotel(),room.get(position).getCode());
            try {

                country.getCode();

                Log.e("PRECIO",precioshabitacion.get(0).getPrice()+"--"+precioshabitacion.get(0).getRealPrice());

                // The checks run in the same order as in the per-day branch, but the struck and
                // plain amounts are precio_actual and precio_real from the room type.
                if(motel.getAllowStamps() && precioshabitacion.get(0).getRealPrice() <= 0){
                    precioreal.setVisibility(View.VISIBLE);
                    precio.setText(precio_actual, TextView.BufferType.SPANNABLE);
                    //Para mostrar el precio normal de la habitacion si tiene un descuento
                    WordtoSpan = (Spannable) precio.getText();
                    WordtoSpan.setSpan(new StrikethroughSpan(), 0, WordtoSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    precioreal.setText("GRATIS");
                    layout_descuento.setVisibility(View.VISIBLE);
                    descuento.setText("Reservar gratis");
                }else if(motel.getAllowStamps() && precioshabitacion.get(0).getStampsDiscount() > 0){
                    precioreal.setVisibility(View.VISIBLE);
                    precio.setText(precio_real, TextView.BufferType.SPANNABLE);
                    //Para mostrar el precio normal de la habitacion si tiene un descuento
                    WordtoSpan = (Spannable) precio.getText();
                    WordtoSpan.setSpan(new StrikethroughSpan(), 0, WordtoSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    precioreal.setText("$"+precioshabitacion.get(0).getPrice());
                    layout_descuento.setVisibility(View.VISIBLE);
                    descuento.setText("Descuento por stamps");
                }else if(room.get(position).getDiscount() > 0){
                    precioreal.setVisibility(View.VISIBLE);
                    precio.setText(precio_real, TextView.BufferType.SPANNABLE);
                    //Para mostrar el precio normal de la habitacion si tiene un descuento
                    WordtoSpan = (Spannable) precio.getText();
                    WordtoSpan.setSpan(new StrikethroughSpan(), 0, WordtoSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    precioreal.setText(precio_actual);
                    layout_descuento.setVisibility(View.VISIBLE);
                    descuento.setText("¡"+room.get(position).getDiscount()+"% de descuento!");
                }else{
                    precio.setText(Html.fromHtml("<strong>"+precio_actual+"</strong>"), TextView.BufferType.SPANNABLE);
                }

                if(room.get(position).isHasAvailability()){
                    reserva.setVisibility(View.VISIBLE);
                    reserva_no.setVisibility(View.GONE);
                }else{
                    reserva.setVisibility(View.GONE);
                    reserva_no.setVisibility(View.VISIBLE);
                }

            }catch (Exception e){
                reserva.setVisibility(View.GONE);
                reserva_no.setVisibility(View.VISIBLE);
            }
        }

        // The offer icon follows the room type's flag, whichever price branch ran.
        if(room.get(position).isHasOffer()){
            offer.setVisibility(View.VISIBLE);
        }else{
            offer.setVisibility(View.GONE);
        }

        ImageView imagen = (ImageView) item_adapter.findViewById(R.id.imageView_imagen_room);
        // Thumbnails are center-cropped to 110 by 110 pixels, with the no_picture drawable shown
        // while loading and on failure.
        RequestOptions myOptions = new RequestOptions()
                .centerCrop()
                .override(110,110)
                .placeholder(R.drawable.no_picture)
                .error(R.drawable.no_picture);

        // Logs the same URL that Glide loads below: imagesApi, then the motel, an underscore, the
        // room code and "_1.jpg". For example, motel 12 and code 3 give imagesApi followed by
        // "12_3_1.jpg".
        Log.e("IMAGEN",imagesApi+room.get(position).getMotel()+"_"+room.get(position).getCode()+"_1.jpg");

        Glide.with(context)
                .load(imagesApi+room.get(position).getMotel()+"_"+room.get(position).getCode()+"_1.jpg")
                .apply(myOptions)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imagen);

        return (item_adapter);
    }

}
