/*
 * Builds the rows of a rating filter list. Each row shows a Filtro's name and the count of motels
 * that Util.getMotelByValoracion places between the filter's lower and upper bounds. It also
 * stores that motel list in the inherited tabla under the filter code.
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
import cl.torvitro.moteles.util.Util;

import java.util.ArrayList;

public class AdapterFiltroValoraciones extends AdapterFiltro{

    ArrayList<Motel> moteles;

    public AdapterFiltroValoraciones(Activity context, ArrayList<Filtro> datos, ArrayList<Motel> datosmoteles) {
        super(context, R.layout.listview_filtro, datos);
        this.moteles=datosmoteles;

    }

    public View getView(int position, View view, ViewGroup parent){
        Filtro item = datos.get(position);
        LayoutInflater inflater = context.getLayoutInflater();

        // A fresh row is inflated on every call and the recycled view argument is ignored, so
        // tabla is rewritten each time a row is drawn.
        View item_adapter = inflater.inflate(R.layout.listview_filtro, null);

        TextView name = (TextView) item_adapter.findViewById(R.id.nombre_filtro);
        name.setText(datos.get(position).getName());

        TextView cantidad = (TextView) item_adapter.findViewById(R.id.cantidad);

        ArrayList<Motel> moteles_precios;

        moteles_precios = Util.getMotelByValoracion(moteles,item.getLower(),item.getUpper());

        tabla.put(item.getCode(),moteles_precios);
        cantidad.setText(moteles_precios.size()+"");

        return (item_adapter);
    }


}
