/*
 * Draws home-screen filter rows that show each filter's name. A check icon is shown only on the
 * row whose name equals the selected category passed in.
 */
package cl.torvitro.moteles.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.objeto.Filtro;

import java.util.ArrayList;

public class AdapterFiltroHome extends AdapterFiltroCat {

    public AdapterFiltroHome(Activity context, ArrayList<Filtro> filtro, String categoria) {
        super(context, R.layout.listview_home_filtro_item, filtro, categoria);
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        Filtro actual = datos.get(position);
        // Inflamos la vista con nuestro propio layout
        LayoutInflater inflater = context.getLayoutInflater();
        // A new view is inflated on every call, so the icon starts as the layout defines it.
        View item = inflater.inflate(R.layout.listview_home_filtro_item, null);

        // Referenciamos el elemento a modificar y lo rellenamos
        TextView nombre = (TextView)item.findViewById(R.id.filterText);
        nombre.setText(datos.get(position).getName());
        ImageView iconCheck = (ImageView)item.findViewById(R.id.icon_check);

        // categoria must be non-null, because equals is called on it. The match is exact and
        // case-sensitive.
        if(categoria.equals(datos.get(position).getName()))
            iconCheck.setVisibility(View.VISIBLE);

        return item;

    }

}
