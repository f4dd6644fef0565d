/*
 * List adapter for picking a region. Each row shows the region name in the Helvetica Neue font
 * and, on the row whose region code equals regionPicked, a check icon.
 */
package cl.torvitro.moteles.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.objeto.Region;

import java.util.ArrayList;

public class AdapterRegiones extends ArrayAdapter<Region> {
    Activity context;
    ArrayList<Region> datos;
    int position;
    /**
     * Code of the region to mark. It is read while each row is built, so a new value only appears
     * in rows built after the change.
     */
    public int regionPicked;


    public AdapterRegiones(Activity context, ArrayList<Region> datos,int regionPicked) {
        super(context, R.layout.listview_region_picker, datos);
        this.context = context;
        this.datos = datos;
        this.regionPicked = regionPicked;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        this.position = position;
        LayoutInflater inflater = context.getLayoutInflater();
        View item = inflater.inflate(R.layout.listview_region_picker, null);

        // The font is looked up again for every row built.
        Typeface quick = ResourcesCompat.getFont(context, R.font.helvetica_neueltstd_lt);

        ImageView iconCheck = (ImageView) item.findViewById(R.id.icon_check);
        TextView nombreRegion = (TextView) item.findViewById(R.id.nombre_region);

        nombreRegion.setText(datos.get(position).getName());
        nombreRegion.setTypeface(quick);

        Log.e("REGIONPICKED",datos.get(position).getCode()+"=="+regionPicked);
        // For a picked code of 5, only the row whose region code is 5 turns its check icon on.
        if (datos.get(position).getCode()==regionPicked) {
            iconCheck.setVisibility(View.VISIBLE);
        }


        return (item);
    }
}
