/*
 * Turns each Booking into a recycled list row showing the motel and room names, a reformatted
 * booking date, and a motel photo loaded by Glide. The row also has comment, reserve and delete
 * buttons. Every click is passed to an OnBookingListener together with the row position, and
 * clicks are ignored until setOnCommentListener has supplied a listener. Whether the booking
 * already has a comment decides if the comment button and the row container show that comment or
 * start a new one. Country supplies the image address prefix and must be non-null.
 */
package cl.torvitro.moteles.adapter;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.data.model.Country;
import cl.torvitro.moteles.objeto.Booking;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class AdapterBookings extends ArrayAdapter<Booking> {
    private final String TAG = "AdapterBookings";
    /**
     * Both date formats use the es-CL locale, so displayed month abbreviations are Spanish.
     */
    private final Locale DISPLAY_LOCALE = new Locale("es", "CL");
    protected final DecimalFormat DECIMAL_FORMAT = new DecimalFormat();

    private final NumberFormat NUMBER_FORMAT = NumberFormat.getCurrencyInstance(DISPLAY_LOCALE);



    private Activity context;
    private Country country;
    private OnBookingListener onCommentListener;

    /**
     * Each callback receives the adapter position of the row that was clicked.
     */
    public interface OnBookingListener
    {
        void onCommentClick(int position);
        void onReservarClick(int position);
        void onShowCommentClick(int position);
        void onDeleteClick(int position);
    }

    /**
     * Holds the row's views after the first lookup and is stored as the view's tag, so recycled
     * rows skip findViewById.
     */
    private static class ViewHolder {
        TextView	motel;
        TextView	room;
        TextView	price;
        TextView	date;
        ImageView	image;
        LinearLayout linearContainer;
        Button 		comment;
        Button		reserve;
        Button		delete;
    }

    public AdapterBookings(Activity context, ArrayList<Booking> datos, Country c) {
        super(context, R.layout.listview_mebooking_item_v2, datos);
        this.context = context;
        this.country = c;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final Booking booking = getItem(position);

        Display display = context.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The screen width in pixels is passed to Glide's override(width), which asks for a
        // width-by-width image.
        final int width = size.x; // Ancho
        int height = size.y; // Altura
        final AdapterBookings.ViewHolder viewHolder;
        View v = convertView;
        // A row is inflated only when there is no recycled view. Otherwise its ViewHolder comes
        // back from the tag.
        if(v == null) {
            viewHolder = new AdapterBookings.ViewHolder();
            v = LayoutInflater.from(getContext()).inflate(
                    R.layout.listview_mebooking_item_v2, parent, false);
            viewHolder.linearContainer = (LinearLayout) v.findViewById(R.id.linearContainer);
            viewHolder.motel = (TextView) v.findViewById(R.id.textView_motel);
            viewHolder.room = (TextView) v.findViewById(R.id.textView_room);
            viewHolder.price = (TextView) v.findViewById(R.id.textView_price);
            viewHolder.date = (TextView) v.findViewById(R.id.textView_date);
            viewHolder.image = (ImageView) v.findViewById(R.id.imageView_motel);
            viewHolder.comment = (Button) v.findViewById(R.id.button_comment);
            viewHolder.reserve = (Button) v.findViewById(R.id.button_reserve);
            viewHolder.delete = (Button) v.findViewById(R.id.imageViewDelete);

            v.setTag(viewHolder);
        }else {
            viewHolder = (AdapterBookings.ViewHolder) v.getTag();
        }

        final int code_pais = country.getCode();

        final SimpleDateFormat formatted_date_to_show_on_xml = new SimpleDateFormat("dd MMM yyyy", DISPLAY_LOCALE);
        final SimpleDateFormat formatted_date_to_get_from_json = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", DISPLAY_LOCALE);

        viewHolder.motel.setText(booking.getMotelName());
        viewHolder.room.setText(booking.getRoomTypeName());

        // The server time in "yyyy-MM-dd HH:mm:ss" is shown as "dd MMM yyyy". If parsing fails,
        // the raw string is shown after the same label instead.
        try {
            viewHolder.date.setText("Fecha reserva : " + formatted_date_to_show_on_xml.format(formatted_date_to_get_from_json.parse(booking.getBookingTime())));
        } catch (ParseException e) {
            viewHolder.date.setText("Fecha reserva : "+booking.getBookingTime());
        }

        // Both branches set listeners on the button and on the container, so a recycled row never
        // keeps the previous booking's action. A booking with a comment calls onShowCommentClick,
        // and one without calls onCommentClick.
        if(booking.getComment() != null) {
            viewHolder.comment.setText(context.getString(R.string.ver_detalle));
            viewHolder.comment.setVisibility(View.VISIBLE);
            viewHolder.comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onCommentListener != null) {
                        onCommentListener.onShowCommentClick(position);
                    }
                }
            });
            viewHolder.linearContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onCommentListener != null) {
                        onCommentListener.onShowCommentClick(position);
                    }
                }
            });
        }else {
            viewHolder.comment.setText(context.getString(R.string.comentar_tu_estadia));
            viewHolder.comment.setVisibility(View.VISIBLE);
            viewHolder.comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onCommentListener != null) {
                        onCommentListener.onCommentClick(position);
                    }
                }
            });
            viewHolder.linearContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onCommentListener != null) {
                        onCommentListener.onCommentClick(position);
                    }
                }
            });
        }

        // Reserve and delete are rebound on every call so that the captured position matches the
        // current row.
        viewHolder.reserve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onCommentListener != null) {
                    onCommentListener.onReservarClick(position);
                }
            }
        });

        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onCommentListener != null) {
                    onCommentListener.onDeleteClick(position);
                }
            }
        });

        // The same drawable serves as placeholder and as error image, so a missing photo looks the
        // same as one still loading.
        RequestOptions options = new RequestOptions().centerCrop().override(width).placeholder(R.drawable.no_picture_large_2).error(R.drawable.no_picture_large_2);
        // The URL is the country's image prefix + motel code + "_" + room type code + "_1.jpg".
        // For motel 12 and room type 3 that is prefix + "12_3_1.jpg".
        Glide.with(context).load(country.getMotelImages() + booking.getMotelCode() + "_"+booking.getRoomTypeCode()+ "_1.jpg").apply(options).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // Returning false lets Glide go on to show the error drawable.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // On success the scale type is set to CENTER_CROP again. Returning false lets
                // Glide put the image into the view itself.
                viewHolder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                return false;
            }
        })
        .into(viewHolder.image);
        return v;
    }


    /**
     * Maps booking status codes to Spanish labels. The client and "_by_office" variants share a
     * label, for example both "cancelled" and "cancelled_by_office" give "Cancelada". Unknown
     * codes give "Desconocido", and a null state throws, because a switch on a null String throws.
     */
    private String getState(String state) {
        String retorno = "Desconocido";
        switch(state) {
            case "timeout" :
                retorno = "Atrasada";
                break;
            case "cancelled":
            case "cancelled_by_office":
                retorno = "Cancelada";
                break;
            case "checked":
            case "checked_by_office":
                retorno = "Chequeada";
                break;
            default:
                retorno = "Desconocido";
                break;
        }
        return retorno;
    }

    public void setOnCommentListener(OnBookingListener onCommentListener) {
        this.onCommentListener = onCommentListener;
    }
}
