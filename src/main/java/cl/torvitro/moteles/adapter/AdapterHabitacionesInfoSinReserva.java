/*
 * Renders one row per room type without booking controls. Each row shows the room name plus one
 * child line for every hourly price entry that matches the room's motel and code. Each child line
 * shows a duration label and its real price in bold.
 */
package cl.torvitro.moteles.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.data.model.Country;
import cl.torvitro.moteles.objeto.Precio;
import cl.torvitro.moteles.objeto.PrecioPorDia;
import cl.torvitro.moteles.objeto.RoomType;
import cl.torvitro.moteles.util.Util;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class AdapterHabitacionesInfoSinReserva extends ArrayAdapter<RoomType> {

    Activity context;
    ArrayList<RoomType> room;
    int position;
    boolean reserva;
    private ArrayList<PrecioPorDia> preciospordia;
    int para_otro_dia;
    private ArrayList<Precio> precios;
    private Country country;
    String picked_date;

    public AdapterHabitacionesInfoSinReserva(Activity context, ArrayList<RoomType> room, boolean booking,
                                             int para_otro_dia, ArrayList<Precio> precios, ArrayList<PrecioPorDia> preciospordia, Country country, String picked_date) {
        super(context, R.layout.listview_roomsinreserva_infomotel, room);
        this.context=context;
        this.room=room;
        this.reserva=booking;
        this.para_otro_dia = para_otro_dia;
        this.precios = precios;
        this.preciospordia = preciospordia;
        this.country = country;
        this.picked_date = picked_date;
    }

    public View getView(int position, View view, ViewGroup parent){
        this.position=position;
        LayoutInflater inflater = context.getLayoutInflater();
        // A new row is inflated on every call, so price lines are never appended twice to a
        // recycled view.
        View item_adapter = inflater.inflate(R.layout.listview_roomsinreserva_infomotel, null);
        LinearLayout layout_roomprecio = (LinearLayout) item_adapter.findViewById(R.id.layout_roomprecios);

        // Each entry found here becomes one inflated item_infomotel_sinreserva line appended to
        // layout_roomprecios. An empty list leaves the row with just the name.
        ArrayList<Precio> precioshabitaciones = Util.getPrecios(precios,room.get(position).getMotel(),room.get(position).getCode());

        // This is the label for entries with zero hours: "Noche" by default, "Amanecida" when the
        // country code is 1. country must not be null, since nothing here catches the exception.
        String traducido = "Noche";

        if(country.getCode() == 1){
            traducido = "Amanecida";
        }

        for (Precio h : precioshabitaciones) {

            View item_adapte = inflater.inflate(R.layout.item_infomotel_sinreserva, null);

            TextView precio = (TextView) item_adapte.findViewById(R.id.textView_precio);
            TextView hora = (TextView) item_adapte.findViewById(R.id.textView_hora);

            String horas = "";

            //Aqui ponemos la hora
            if(h.getHours() == 0){
                horas = traducido;
            }else{
                horas = h.getHours()+" hrs";
            }

            Locale locale = new Locale("es", "CL");
            NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(locale);
            // The real price is shown here, not getPrice, formatted as Chilean pesos.
            String precio_formateado = currencyFormatter.format(h.getRealPrice());

            hora.setText(horas);
            precio.setText(Html.fromHtml("<strong>"+precio_formateado+"</strong>"), TextView.BufferType.SPANNABLE);

            layout_roomprecio.addView(item_adapte);
        }

        TextView nombre = (TextView) item_adapter.findViewById(R.id.textView_room);
        nombre.setText(room.get(position).getName());

        return (item_adapter);
    }

}
