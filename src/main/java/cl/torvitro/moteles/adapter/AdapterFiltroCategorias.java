/*
 * Draws filter rows from listview_filtro, showing each filter's name and its getUpper value as the
 * count. While drawing, it records the filter's motel list in the inherited tabla under the filter
 * code.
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

import java.util.ArrayList;

public class AdapterFiltroCategorias extends AdapterFiltro {

    public AdapterFiltroCategorias(Activity context, ArrayList<Filtro> filtro) {
        super(context, R.layout.listview_filtro, filtro);
    }


    public View getView(int position, View convertView, ViewGroup parent)
    {
        Filtro actual = datos.get(position);
        // Inflamos la vista con nuestro propio layout
        LayoutInflater inflater = context.getLayoutInflater();
        // A new view is inflated on every call and convertView is ignored.
        View item = inflater.inflate(R.layout.listview_filtro, null);

        // Referenciamos el elemento a modificar y lo rellenamos
        TextView nombre = (TextView)item.findViewById(R.id.nombre_filtro);
        nombre.setText(datos.get(position).getName());
        TextView cantidad = (TextView)item.findViewById(R.id.cantidad);
        ArrayList<Motel> list = datos.get(position).getMoteles();
        // tabla only gains entries for rows that have been drawn, and a repeated code replaces the
        // earlier list.
        tabla.put(actual.getCode(),list);
        cantidad.setText(""+actual.getUpper());
        return(item);

    }
}
