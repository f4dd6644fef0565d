/*
 * Draws filter rows from listview_filtro, showing each filter's name and the number of motels in
 * its list. It stores that list in the inherited tabla under the filter code.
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

public class AdapterFiltroComunas extends AdapterFiltro {

    public AdapterFiltroComunas(Activity context, ArrayList<Filtro> filtro) {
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
        tabla.put(actual.getCode(),list);
        // The count is the motel list's size, so getMoteles() must not return null. For example, a
        // list of 4 motels shows "4".
        cantidad.setText(""+list.size());
        return(item);

    }
}
