/*
 * Builds the rows of a motel list for free bookings. Each row shows the motel name, a photo loaded
 * with Glide, suite and featured markers, five loyalty stamp icons and the loyalty offer text. It
 * also shows an offer icon and a booking button state derived from the motel's room types. Rows
 * are recycled through convertView, so every view touched here is set explicitly on both sides of
 * each condition. Room types come from Util.getRoomsType filtered by motel code and are sorted
 * with Util.ComparadorRoomType.
 */
package cl.torvitro.moteles.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.data.model.Country;
import cl.torvitro.moteles.objeto.Ciudad;
import cl.torvitro.moteles.objeto.Motel;
import cl.torvitro.moteles.objeto.Offers;
import cl.torvitro.moteles.objeto.Precio;
import cl.torvitro.moteles.objeto.RoomType;
import cl.torvitro.moteles.util.Util;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class AdapterReservasGratis extends ArrayAdapter<Motel> {
  Activity context;
  ArrayList<Ciudad> ciudades;
  ArrayList<Motel> datos;
  ArrayList<Offers> prom;
  ArrayList<RoomType> roomType;
  private ArrayList<Precio> precios;
  int position;
  private String imagesApi;

  Country country;

  public AdapterReservasGratis(Activity context, ArrayList<Motel> datos, ArrayList<RoomType> roomType, ArrayList<Ciudad> ciudades, ArrayList<Offers> prom, ArrayList<Precio> precios, String imagesApi, Country country) {
    super(context, R.layout.listview_motel_reservas_gratis, datos);
    this.context = context;
    this.datos = datos;
    this.roomType = roomType;
    this.ciudades = ciudades;
    this.prom = prom;
    this.precios = precios;
    this.imagesApi = imagesApi;
    this.country = country;
  }


  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    this.position = position;
    // A recycled row is reused as is, which is why the icons, texts and buttons below are all
    // reset for each motel.
    View item = convertView;

    if (item == null) {
      LayoutInflater inflater = context.getLayoutInflater();
      //OBJETOS
      item = inflater.inflate(R.layout.listview_motel_reservas_gratis, null);

    }

    Motel motel = datos.get(position);
    Log.e("MOTEL", "" + motel.getName());

    TextView nombreMotel = (TextView) item.findViewById(R.id.nombre_motel);
    nombreMotel.setText(motel.getName());

    ImageView imagenMotel = (ImageView) item.findViewById(R.id.imageView_imagen_motel);

    ImageView star = (ImageView) item.findViewById(R.id.imageView_star);
    ImageView suite = (ImageView) item.findViewById(R.id.imageView_suite);
    ImageView ofertas = (ImageView) item.findViewById(R.id.imageView_offer);


    //SUITES
    if (motel.isMotelHasSuite()) {
      suite.setVisibility(View.VISIBLE);
    } else {
      suite.setVisibility(View.GONE);
    }

    // The featured star only shows for country code 1, whatever the featured flag is elsewhere.
    if (motel.getFeatured() && country.getCode() == 1) {
      star.setVisibility(View.VISIBLE);
    } else {
      star.setVisibility(View.GONE);
    }


    RequestOptions requestOptions = new RequestOptions()
      .centerCrop()
      .override(110, 110)
      .placeholder(R.drawable.no_picture)
      .error(R.drawable.no_picture);

    // The photo URL is imagesApi followed by the motel code and ".jpg", e.g. code 42 gives
    // imagesApi + "42.jpg". The image is center-cropped to 110 by 110, with no_picture used while
    // loading and on error.
    Glide.with(context)
      .load(this.imagesApi + motel.getCode() + ".jpg")
      .apply(requestOptions)
      .transition(DrawableTransitionOptions.withCrossFade())
      .into(imagenMotel);


    ImageView imgSello1 = (ImageView) item.findViewById(R.id.icStamp1);
    ImageView imgSello2 = (ImageView) item.findViewById(R.id.icStamp2);
    ImageView imgSello3 = (ImageView) item.findViewById(R.id.icStamp3);
    ImageView imgSello4 = (ImageView) item.findViewById(R.id.icStamp4);
    ImageView imgSello5 = (ImageView) item.findViewById(R.id.icStamp5);

    Log.e("MOTEL STAMP", ":" + motel.getStamps());

    // Stamps light icons cumulatively. 3 turns on icons 1 to 3, and any value above 5 lights all
    // five. All start off, since the row may show an earlier motel's stamps.
    for (ImageView sello : new ImageView[] {imgSello1, imgSello2, imgSello3, imgSello4, imgSello5}) {
      sello.setImageResource(R.drawable.ic_stamp_off);
    }
    if (motel.getStamps() > 0) {
      imgSello1.setImageResource(R.drawable.ic_stamp_on);
    }
    if (motel.getStamps() > 1) {
      imgSello2.setImageResource(R.drawable.ic_stamp_on);
    }
    if (motel.getStamps() > 2) {
      imgSello3.setImageResource(R.drawable.ic_stamp_on);
    }
    if (motel.getStamps() > 3) {
      imgSello4.setImageResource(R.drawable.ic_stamp_on);
    }
    if (motel.getStamps() > 4) {
      imgSello5.setImageResource(R.drawable.ic_stamp_on);
    }

    TextView txtTextoFidelizacion = (TextView) item.findViewById(R.id.textView3);

    NumberFormat f = NumberFormat.getCurrencyInstance(new Locale("es", "CL"));

    ArrayList<RoomType> habitaciones_motel = Util.getRoomsType(roomType, motel.getCode());

    Collections.sort(habitaciones_motel, new Util.ComparadorRoomType());

    //DISCOUNT
    if (habitaciones_motel.size() > 0
      && habitaciones_motel.get(0).getDiscount() > 0) {
      f.format(habitaciones_motel.get(0).getRealPrice());
    }


    // A stamp discount below 100 is quoted as a percentage after five stamps; 100 or more reads as
    // one free booking.
    if (motel.getStampsDiscount() < 100.00) {
      txtTextoFidelizacion.setText("Una reserva = un sello, 5 sellos = " + motel.getStampsDiscount() + "% dscto");
    } else {
      txtTextoFidelizacion.setText("Una reserva = un sello, 5 sellos = una gratis");
    }


    // The offer icon starts hidden and turns visible as soon as any room type of the motel has an
    // offer.
    ofertas.setVisibility(View.GONE);
    for (RoomType h : habitaciones_motel) {
      if (h.isHasOffer()) {
        ofertas.setVisibility(View.VISIBLE);
        break;
      }
    }


    Button pnl_no_disponible = (Button) item.findViewById(R.id.button_booking_not_avalability);
    Button pnl_disponible = (Button) item.findViewById(R.id.button_booking_avalability);

    // The default is the not-available button, covering motels with no room types or none with
    // availability.
    pnl_disponible.setVisibility(View.GONE);
    pnl_no_disponible.setVisibility(View.VISIBLE);


    // A booking type of "not_allowed" hides both buttons. Any other type shows the available
    // button when at least one room type has availability.
    if (!motel.getBookingType().equals("not_allowed")) {
      for (RoomType hab : habitaciones_motel) {
        if (hab.isHasAvailability()) {
          pnl_disponible.setVisibility(View.VISIBLE);
          pnl_no_disponible.setVisibility(View.GONE);
          break;
        }
      }
    } else {
      pnl_disponible.setVisibility(View.GONE);
      pnl_no_disponible.setVisibility(View.GONE);
    }


    return (item);

  }


}
