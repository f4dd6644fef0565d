/*
 * Builds each row of a room list showing a motel's prices per time slot for the day. For every
 * room type, getView inflates a row, asks Util.getPreciosPorDia for the entries matching the
 * room's motel and code, and appends one sub-row per entry to listaHorarios. Each sub-row shows
 * the stay length, an optional checkout time, the time window the price applies to, and a price
 * that is plain, discounted or free. Which price form a sub-row shows depends on the motel's stamp
 * setting and the entry's fields.
 */
package cl.torvitro.moteles.adapter;

import android.app.Activity;
import android.text.Html;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.data.model.Country;
import cl.torvitro.moteles.objeto.Motel;
import cl.torvitro.moteles.objeto.PrecioPorDia;
import cl.torvitro.moteles.objeto.RoomType;
import cl.torvitro.moteles.util.Util;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class AdapterPreciosPorDia extends ArrayAdapter<RoomType> {
    Activity context;
    Motel motel;
    RoomType room;
    ArrayList<RoomType> rooms;
    ArrayList<PrecioPorDia> preciospordia;
    int codigo;
    private String imagesApi;
    int position;
    Country country;

    public AdapterPreciosPorDia(Activity context, ArrayList<RoomType> rooms, ArrayList<PrecioPorDia> preciospordia, Motel motel, int codigo, String imagesApi, Country country) {
        super(context, R.layout.listview_room_precios_por_dia, rooms);
        this.context = context;
        this.motel = motel;
        this.rooms = rooms;
        this.codigo = codigo;
        this.preciospordia = preciospordia;
        this.country = country;
        this.imagesApi = imagesApi;
    }


  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // The position and room fields are rewritten on every call, so they only describe the row
    // built last.
    this.position = position;
    LayoutInflater inflater = context.getLayoutInflater();
    // convertView is ignored and a new row is inflated each time, so the sub-rows added below
    // start in an empty container instead of piling up on a recycled row.
    View item = inflater.inflate(R.layout.listview_room_precios_por_dia, null);

    LinearLayout listaHorarios = (LinearLayout) item.findViewById(R.id.listaHorarios);
    room = rooms.get(position);

    ArrayList<PrecioPorDia> precios_motel_por_dia = Util.getPreciosPorDia(preciospordia, room.getMotel(), room.getCode(), "");



    TextView txtNombreRoom = (TextView) item.findViewById(R.id.tipo_room);
    txtNombreRoom.setText(room.getName());

    Log.e("MOTEL", ":" + room.getMotel());
    for (int a = 0; a < precios_motel_por_dia.size(); a++) {
      View les = inflater.inflate(R.layout.listview_room_horarios_precios, null);

      // Currency formatter for the es-CL locale, used for both the entry's price and its real
      // price.
      NumberFormat f = NumberFormat.getCurrencyInstance(new Locale("es", "CL"));

      String precio = f.format(precios_motel_por_dia.get(a).getPrice());
      String precioReal = f.format(precios_motel_por_dia.get(a).getRealPrice());


      TextView precioSinDcto = (TextView) les.findViewById(R.id.precio_room);
      TextView tvRealPrice = (TextView) les.findViewById(R.id.textView_real_price);

      LinearLayout toca = les.findViewById(R.id.layout_descuento);
      TextView dHorario = les.findViewById(R.id.textView_descuento);

      ImageView ofertaImageview = les.findViewById(R.id.imageView_offer);
      TextView dTxtHoras = les.findViewById(R.id.txtHoras);
      TextView dTxtCheckOut = les.findViewById(R.id.txtCheckout);

      // Label used instead of an hour count for zero-hour entries: country code 1 reads Amanecida,
      // any other country reads Noche.
      String amanecida = (country.getCode() == 1) ? "Amanecida" : "Noche";

      Locale local = new Locale("es", "CL");
      String checkOutTime = precios_motel_por_dia.get(a).getCheckOut();
      SimpleDateFormat inFormat = new SimpleDateFormat("HH:mm:ss", local);
      SimpleDateFormat outFormat = new SimpleDateFormat("HH:mm", local);

      try {
        // The checkout value may be the literal string "null" or empty, and both give no checkout
        // line. A value such as "14:30:00" becomes "Hora de salida: <strong>14:30</strong>".
        if (!checkOutTime.equals("null") && !checkOutTime.isEmpty()) {
          checkOutTime = "Hora de salida: <strong>" + outFormat.format(inFormat.parse(checkOutTime)) + "</strong>";
        } else {
          checkOutTime = "";
        }
      } catch (ParseException e) {

        // Parsing failed before checkOutTime was reassigned, so it still holds the raw value,
        // which is shown in bold as is.
        if (!checkOutTime.equals("null") && !checkOutTime.isEmpty()) {
          checkOutTime = "Hora de salida: " + "<strong>" + checkOutTime + "</strong>";
        } else {
          checkOutTime = "";
        }

      }

      Log.e("CHECKOUT", ":" + checkOutTime);

      dTxtCheckOut.setText(Html.fromHtml(checkOutTime));

      // A blank checkout text hides the view so it takes no space in the sub-row.
      if (!checkOutTime.trim().equals("")) {
        dTxtCheckOut.setVisibility(View.VISIBLE);
      } else {
        dTxtCheckOut.setVisibility(View.GONE);
      }

      // Trace: zero hours in country 1 gives "Amanecida  a", and 3 hours gives "3 hrs  a".
      dTxtHoras.setText((precios_motel_por_dia.get(a).getHours() == 0 ? (amanecida.concat(" ")) : (precios_motel_por_dia.get(a).getHours() + " hrs ")) + " a");

      //LLENADO DATOS PRECIOS
      if (motel.getAllowStamps() && precios_motel_por_dia.get(a).getRealPrice() <= 0) {//CELEBRA CON NOSOTROS


        // Branches are tried in order and the first match wins. With stamps allowed and a real
        // price of zero or less, the entry is free: the formatted price is struck through and
        // GRATIS is shown, even if a discount is also set.
        tvRealPrice.setVisibility(View.VISIBLE);

        // BufferType.SPANNABLE makes getText return a Spannable, which the cast and the whole-text
        // strikethrough rely on.
        precioSinDcto.setText(precio, TextView.BufferType.SPANNABLE);
        Spannable spanTextRealPrice = (Spannable) precioSinDcto.getText();
        spanTextRealPrice.setSpan(new StrikethroughSpan(), 0, spanTextRealPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvRealPrice.setText("GRATIS");
        toca.setVisibility(View.VISIBLE);

        // Start and end times need at least five characters, as in HH:mm:ss. 00:00 to 23:59 shows
        // the all-day string; "18:00:00" and "23:00:00" give "18:00 a 23:00".
        if ((precios_motel_por_dia.get(a).getStartTime()).substring(0, 5).equals("00:00") && (precios_motel_por_dia.get(a).getEndTime()).substring(0, 5).equals("23:59")) {
          dHorario.setText(R.string.durante_todo_el_dia);
        } else {
          dHorario.setText((precios_motel_por_dia.get(a).getStartTime()).substring(0, 5) + " a " + (precios_motel_por_dia.get(a).getEndTime()).substring(0, 5));
        }
      } else if (motel.getAllowStamps() && precios_motel_por_dia.get(a).getStampsDiscount() > 0) {

        // Stamp discount: the real price is struck through and the price is shown as "$" plus the
        // raw number, without the locale formatter.
        tvRealPrice.setVisibility(View.VISIBLE);

        precioSinDcto.setText(precioReal, TextView.BufferType.SPANNABLE);
        Spannable spanTextRealPrice = (Spannable) precioSinDcto.getText();
        spanTextRealPrice.setSpan(new StrikethroughSpan(), 0, spanTextRealPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvRealPrice.setText("$" + precios_motel_por_dia.get(a).getPrice());
        toca.setVisibility(View.VISIBLE);

        if ((precios_motel_por_dia.get(a).getStartTime()).substring(0, 5).equals("00:00") && (precios_motel_por_dia.get(a).getEndTime()).substring(0, 5).equals("23:59")) {
          dHorario.setText(R.string.durante_todo_el_dia);
        } else {
          dHorario.setText((precios_motel_por_dia.get(a).getStartTime()).substring(0, 5) + " a " + (precios_motel_por_dia.get(a).getEndTime()).substring(0, 5));
        }

      } else if (precios_motel_por_dia.get(a).getDiscount() > 0) {//DCTO PRECIO

        // Plain discount: the real price is struck through next to the formatted price.
        tvRealPrice.setVisibility(View.VISIBLE);

        precioSinDcto.setText(precioReal, TextView.BufferType.SPANNABLE);
        Spannable spanTextRealPrice = (Spannable) precioSinDcto.getText();
        spanTextRealPrice.setSpan(new StrikethroughSpan(), 0, spanTextRealPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvRealPrice.setText(precio);
        toca.setVisibility(View.VISIBLE);

        if ((precios_motel_por_dia.get(a).getStartTime()).substring(0, 5).equals("00:00") && (precios_motel_por_dia.get(a).getEndTime()).substring(0, 5).equals("23:59")) {
          dHorario.setText(R.string.durante_todo_el_dia);
        } else {
          dHorario.setText((precios_motel_por_dia.get(a).getStartTime()).substring(0, 5) + " a " + (precios_motel_por_dia.get(a).getEndTime()).substring(0, 5));
        }
      } else {
        // No discount: only the price is shown, in bold, and tvRealPrice keeps the visibility its
        // layout gives it.
        toca.setVisibility(View.VISIBLE);
        if ((precios_motel_por_dia.get(a).getStartTime()).substring(0, 5).equals("00:00") && (precios_motel_por_dia.get(a).getEndTime()).substring(0, 5).equals("23:59")) {
          dHorario.setText(R.string.durante_todo_el_dia);
        } else {
          dHorario.setText((precios_motel_por_dia.get(a).getStartTime()).substring(0, 5) + " a " + (precios_motel_por_dia.get(a).getEndTime()).substring(0, 5));
        }
        precioSinDcto.setText(Html.fromHtml("<strong>" + precio + "</strong>"), TextView.BufferType.SPANNABLE);
      }

      listaHorarios.addView(les);
    }
    return (item);
  }
}
