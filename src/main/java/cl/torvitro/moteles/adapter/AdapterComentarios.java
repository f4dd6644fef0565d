/*
 * Renders each Comment as a new row with its title and the date part of its added time. The row
 * also shows the review text, a rating bar tinted with app colours, and an emoticon picked from
 * the rating.
 */
package cl.torvitro.moteles.adapter;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.objeto.Comment;

import java.util.ArrayList;

public class AdapterComentarios  extends ArrayAdapter<Comment> {

    Activity context;
    ArrayList<Comment> datos;
    int position;

    public AdapterComentarios(Activity context, ArrayList<Comment> datos) {
        super(context, R.layout.listview_comentario_comentarios, datos);
        this.context = context;
        this.datos = datos;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        // This field is overwritten on every call, so it holds only the position drawn last.
        this.position = position;
        // Inflamos la vista con nuestro propio layout
        LayoutInflater inflater = context.getLayoutInflater();
        // A new row is inflated on every call without a parent, and convertView is never reused.
        View item = inflater.inflate(R.layout.listview_comentario_comentarios, null);

        ImageView emoticon = (ImageView)item.findViewById(R.id.emoticon);
        // Referenciamos el elemento a modificar y lo rellenamos

        TextView titulo = (TextView)item.findViewById(R.id.textView_titulo);
        titulo.setText(datos.get(position).getTitle());
        TextView fecha = (TextView)item.findViewById(R.id.textView_fecha_comentarios);
        // Only the text before the first space is kept, which is the date of a "date time" value.
        // A value with no space is shown whole.
        fecha.setText(datos.get(position).getAdded().split(" ")[0]);
        TextView contenido = (TextView)item.findViewById(R.id.textView_comentario_contenido);
        contenido.setText(datos.get(position).getReview());
        RatingBar tamano = (RatingBar)item.findViewById(R.id.ratingBar3);
        tamano.setRating(datos.get(position).getRating());

        // The rating bar's progress drawable is treated as a layer list with at least three
        // layers, indices 0 to 2.
        LayerDrawable stars = (LayerDrawable) tamano.getProgressDrawable();
        stars.getDrawable(2).setColorFilter(context.getResources().getColor(R.color.primaryColor), PorterDuff.Mode.SRC_ATOP); // for filled stars
        stars.getDrawable(1).setColorFilter(context.getResources().getColor(R.color.plomo_claro), PorterDuff.Mode.SRC_ATOP); // for half filled stars
        stars.getDrawable(0).setColorFilter(context.getResources().getColor(R.color.plomo_claro), PorterDuff.Mode.SRC_ATOP); // for empty stars

        // Only ratings 1 to 5 set an emoticon. Any other value leaves the image that the layout
        // inflated.
        if (datos.get(position).getRating() == 1) {
            emoticon.setImageResource(R.drawable.emoticon_1);
        }else if (datos.get(position).getRating() == 2) {
            emoticon.setImageResource(R.drawable.emoticon_2);
        }else if (datos.get(position).getRating() == 3) {
            emoticon.setImageResource(R.drawable.emoticon_3);
        }else if (datos.get(position).getRating() == 4) {
            emoticon.setImageResource(R.drawable.emoticon_4);
        }else if (datos.get(position).getRating() == 5) {
            emoticon.setImageResource(R.drawable.emoticon_5);
        }


        return(item);

    }


}
