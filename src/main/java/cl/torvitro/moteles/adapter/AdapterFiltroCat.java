package cl.torvitro.moteles.adapter;

import android.app.Activity;
import android.widget.ArrayAdapter;

import cl.torvitro.moteles.objeto.Filtro;
import cl.torvitro.moteles.objeto.Motel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Same base as AdapterFiltro, plus categoria, the filter name that AdapterFiltroHome marks with a
 * check icon.
 */
public class AdapterFiltroCat extends ArrayAdapter<Filtro> {
    protected ArrayList<Filtro> datos;
    protected Activity context;
    public HashMap<Integer,ArrayList<Motel>> tabla;
    protected String categoria;

    public AdapterFiltroCat(Activity context, int textViewResourceId, ArrayList<Filtro> filtro, String categoria){
        super(context,textViewResourceId,filtro);
        tabla = new HashMap<>();
        datos = filtro;
        this.context = context;
        this.categoria = categoria;
    }
}
