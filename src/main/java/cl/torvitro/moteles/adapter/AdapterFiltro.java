/*
 * Base adapter for Filtro lists that keeps the backing list and the activity for subclasses. tabla
 * is a public map that the subclasses' getView fills from each filter code to that filter's
 * motels.
 */
package cl.torvitro.moteles.adapter;

import android.app.Activity;
import android.widget.ArrayAdapter;

import cl.torvitro.moteles.objeto.Filtro;
import cl.torvitro.moteles.objeto.Motel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adaptador para filtros
 */

public class AdapterFiltro extends ArrayAdapter<Filtro> {
    protected ArrayList<Filtro> datos;
    protected Activity context;
    public HashMap<Integer,ArrayList<Motel>> tabla;


    public AdapterFiltro(Activity context, int textViewResourceId, ArrayList<Filtro> filtro){
        super(context,textViewResourceId,filtro);
        tabla = new HashMap<Integer, ArrayList<Motel>>();
        datos = filtro;
        this.context = context;
    }


}
