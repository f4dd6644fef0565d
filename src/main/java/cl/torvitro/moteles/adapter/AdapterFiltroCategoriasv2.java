/*
 * Same as AdapterFiltroCategorias but with the listview_filtro_categoria layout. It shows the name
 * and getUpper count, and saves the filter's motels in tabla under its code.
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

public class AdapterFiltroCategoriasv2 extends AdapterFiltro {

    public AdapterFiltroCategoriasv2(Activity context, ArrayList<Filtro> filtro) {
        super(context, R.layout.listview_filtro_categoria, filtro);
    }


    public View getView(int position, View convertView, ViewGroup parent)
    {
        Filtro actual = datos.get(position);
        // Inflamos la vista con nuestro propio layout
        LayoutInflater inflater = context.getLayoutInflater();
        // A new view is inflated on every call and convertView is ignored.
        View item = inflater.inflate(R.layout.listview_filtro_categoria, null);

        // Referenciamos el elemento a modificar y lo rellenamos
        TextView nombre = (TextView)item.findViewById(R.id.nombre_filtro);
        nombre.setText(datos.get(position).getName());
        TextView cantidad = (TextView)item.findViewById(R.id.cantidad);
        ArrayList<Motel> list = datos.get(position).getMoteles();
        // tabla only holds rows drawn so far, and a repeated code replaces the earlier list.
        tabla.put(actual.getCode(),list);
        cantidad.setText(""+actual.getUpper());
        return(item);

    }
}
