/*
 * Adapts a list of navigation drawer entries to a ListView, each row showing a title and an icon.
 * Positions double as item ids. getView inflates the row layout only when no recycled view is
 * offered, stores the looked-up child views in a Fila tag, and on reuse reads that tag back so
 * only the text and icon are reset.
 */
package cl.torvitro.moteles.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.objeto.itemNavegationDrawer;

import java.util.ArrayList;

public class navegationAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<itemNavegationDrawer> datos;

    public navegationAdapter(Activity activity, ArrayList<itemNavegationDrawer> datos){
        this.activity = activity;
        this.datos = datos;
    }

    @Override
    public int getCount() {
        return datos.size();
    }

    @Override
    public Object getItem(int arg0) {
        return datos.get(arg0);
    }


    @Override
    public long getItemId(int arg0) {
        // The id is just the position, so ids change if the list is reordered.
        return arg0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View vi = view;
        LayoutInflater inflater = activity.getLayoutInflater();

        // A new row is inflated only when there is no recycled view; the holder is attached as its
        // tag so later reuse can skip findViewById.
        if(view == null){
            final Fila holder = new Fila();
            final itemNavegationDrawer dir = datos.get(position);
            Log.e("MENU", "POS : " + position + " -- " + dir.getTitulo());
            vi = inflater.inflate(R.layout.item, null);
            holder.titulo = (TextView) vi.findViewById(R.id.texto);
            holder.titulo.setText(dir.getTitulo());
            holder.icono = (ImageView) vi.findViewById(R.id.icon);
            holder.icono.setImageResource(dir.getIcono());
            vi.setTag(holder);
        } else {
            // Reuse depends on every view from this adapter carrying a Fila tag, which the branch
            // above always sets.
            final Fila fila = (Fila) vi.getTag();
            final itemNavegationDrawer dir = datos.get(position);
            fila.titulo.setText(dir.getTitulo());
            fila.icono.setImageResource(dir.getIcono());
        }

        return vi;
    }


    /**
     * Holds the row's child views so a recycled row can be refilled without searching its layout
     * again.
     */
    public static class Fila {
        TextView titulo;
        ImageView icono;
    }

}
