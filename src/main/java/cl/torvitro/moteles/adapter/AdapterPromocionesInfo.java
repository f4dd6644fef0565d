/*
 * List adapter that shows each offer's title, description and validity period in a row inflated
 * anew on every getView call.
 */
package cl.torvitro.moteles.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.objeto.Offers;

import java.util.ArrayList;

public class AdapterPromocionesInfo extends ArrayAdapter<Offers> {
  Activity context;
  ArrayList<Offers> datos;
  int position;

  public AdapterPromocionesInfo(Activity context, ArrayList<Offers> datos) {
    super(context, R.layout.listview_offer_infomotel, datos);
    this.context = context;
    this.datos = datos;
  }


  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // The position field is overwritten on every call and only reflects the row built last.
    this.position = position;
    LayoutInflater inflater = context.getLayoutInflater();
    View item = inflater.inflate(R.layout.listview_offer_infomotel, null);

    TextView tvTitulo = (TextView) item.findViewById(R.id.textView_offer_titulo);
    tvTitulo.setText(datos.get(position).getTitle());
    TextView tvMotel = (TextView) item.findViewById(R.id.textView_offer_descripcion);
    tvMotel.setText(datos.get(position).getDescription());
    TextView tvDuracionDescuento = item.findViewById(R.id.textView_offer_duracion);
    // Start and finish are inserted as the offer returns them, giving "Válido entre <start> y
    // <finish>"; no date formatting is applied here.
    tvDuracionDescuento.setText("V\u00e1lido entre " + datos.get(position).getStart() + " y " + datos.get(position).getFinish());

    return (item);
  }
}
