/*
 * Lists motels by name only. Each row is a freshly inflated listview_motel_favorito view with the
 * motel's name set in nombre_motel.
 */
package cl.torvitro.moteles.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.objeto.Motel;

import java.util.ArrayList;

public class AdapterMotelesFavoritos extends ArrayAdapter<Motel>{
    Activity context;
    ArrayList<Motel> datos;
    int position;

    public AdapterMotelesFavoritos(Activity context, ArrayList<Motel> datos) {
        super(context, R.layout.listview_motel_favorito, datos);
        this.context = context;
        this.datos = datos;
    }

    /**
     * Ignores the recycled view and inflates a new row on each call. The position field is
     * overwritten with the row being drawn, so it holds the last row rendered, not a selection.
     */
    public View getView(int position, View view, ViewGroup parent){
        this.position = position;

        LayoutInflater inflater = context.getLayoutInflater();

        View item_adapter = inflater.inflate(R.layout.listview_motel_favorito, null);

        TextView name = (TextView) item_adapter.findViewById(R.id.nombre_motel);
        name.setText(datos.get(position).getName());

        return (item_adapter);
    }

}
