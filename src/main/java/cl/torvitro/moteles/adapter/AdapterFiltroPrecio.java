/*
 * Builds the rows of a price filter list. Each row shows a Filtro's name and how many motels
 * Util.getMotelByPrecio finds between that filter's lower and upper bounds, using the room types
 * given to the constructor. The matching motels are also put into the inherited tabla under the
 * filter code, so drawing a row is what fills that table.
 */
package cl.torvitro.moteles.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.objeto.Filtro;
import cl.torvitro.moteles.objeto.Motel;
import cl.torvitro.moteles.objeto.RoomType;
import cl.torvitro.moteles.util.Util;

import java.util.ArrayList;

public class AdapterFiltroPrecio extends AdapterFiltro{

    ArrayList<Motel> moteles;
    ArrayList<RoomType> room;

    public AdapterFiltroPrecio(Activity context, ArrayList<Filtro> datos, ArrayList<Motel> datosmoteles, ArrayList<RoomType> datosroom) {
        super(context, R.layout.listview_filtro, datos);
        this.moteles=datosmoteles;
        this.room=datosroom;

    }

    public View getView(int position, View view, ViewGroup parent){
        Filtro item = datos.get(position);
        LayoutInflater inflater = context.getLayoutInflater();

        View item_adapter = inflater.inflate(R.layout.listview_filtro, null);

        TextView name = (TextView) item_adapter.findViewById(R.id.nombre_filtro);
        name.setText(datos.get(position).getName());

        TextView cantidad = (TextView) item_adapter.findViewById(R.id.cantidad);

        ArrayList<Motel> moteles_precios;

        moteles_precios = Util.getMotelByPrecio(moteles,room,item.getLower(),item.getUpper());

        // The list is keyed by filter code, so drawing the same row again replaces the earlier
        // list instead of adding a second entry.
        tabla.put(item.getCode(),moteles_precios);
        cantidad.setText(moteles_precios.size()+"");

        return (item_adapter);
    }

}
