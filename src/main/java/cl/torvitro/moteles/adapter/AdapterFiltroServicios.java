/*
 * Builds the rows of a service filter list. Each row shows a Filtro's name and the number of
 * motels linked to the MotelService entries whose service matches the filter's code. As in the
 * other filter adapters, getView also puts the matching motel list into the inherited tabla under
 * that code, so the table is filled as rows are drawn.
 */
package cl.torvitro.moteles.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.data.model.MotelService;
import cl.torvitro.moteles.objeto.Filtro;
import cl.torvitro.moteles.objeto.Motel;
import cl.torvitro.moteles.util.Util;

import java.util.ArrayList;
import java.util.List;

public class AdapterFiltroServicios extends AdapterFiltro {

    ArrayList<Motel> moteles;
    private List<MotelService> motelServices;

    public AdapterFiltroServicios(Activity context, List<MotelService> motelServices, ArrayList<Filtro> datos, ArrayList<Motel> datosmoteles) {
        super(context, R.layout.listview_filtro_precio, datos);
        this.moteles=datosmoteles;
        this.motelServices = motelServices;

    }

    public View getView(int position, View view, ViewGroup parent){
        Filtro item = datos.get(position);
        LayoutInflater inflater = context.getLayoutInflater();

        View item_adapter = inflater.inflate(R.layout.listview_filtro_precio, null);

        TextView name = (TextView) item_adapter.findViewById(R.id.nombre_filtro);
        name.setText(datos.get(position).getName());

        TextView cantidad = (TextView) item_adapter.findViewById(R.id.cantidad);

        ArrayList<Motel> moteles_servicios;

        // This takes two steps: first pick the entries in motelServices for this filter code, then
        // turn those entries into the matching motels from moteles.
        moteles_servicios =
                Util.getMotelsByService(Util.getMotelServiceByService(motelServices, item.getCode()), moteles);
        tabla.put(item.getCode(), moteles_servicios);
        cantidad.setText(String.valueOf(moteles_servicios.size()));

        return item_adapter;
    }

}
