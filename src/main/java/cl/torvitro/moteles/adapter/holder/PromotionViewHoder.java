/*
 * Binds one promotion offer into a recycler row, using the motel, room-type and city lists and the
 * image base URL handed in at construction as lookup tables. bindPromotion resolves the offer's
 * motel id against those lists to fill names, the validity range, distance, travel time and city.
 * It also loads the room photo with Glide and routes taps on the row back to the adapter's
 * listener with the bound offer. Because holders are recycled, every bind sets each view again
 * rather than relying on earlier state.
 */
package cl.torvitro.moteles.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.adapter.AdapterPromociones;
import cl.torvitro.moteles.objeto.Ciudad;
import cl.torvitro.moteles.objeto.Motel;
import cl.torvitro.moteles.objeto.Offers;
import cl.torvitro.moteles.objeto.RoomType;
import cl.torvitro.moteles.util.Util;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Locale;

public class PromotionViewHoder extends RecyclerView.ViewHolder {

    /**
     * Used for number formatting so the decimal separator follows Chilean Spanish conventions,
     * e.g. a comma in "3,0 kms".
     */
    private Locale DISPLAY_LOCALE = new Locale("es", "CL");

    TextView textViewMotelName;
    TextView textViewPromotionName;
    TextView textViewPromotionDescription;
    TextView buttonPromotion;
    LinearLayout linearLayoutPromotion;
    LinearLayout linearContent;
    ImageView imageViewPromotion;
    TextView textViewDistance;
    TextView textViewTime;
    TextView textViewCommune;
    TextView textViewPromotionDuration;

    private AdapterPromociones.OnClickListener listener;
    private ArrayList<Motel> motels;
    private ArrayList<RoomType> rooms;
    private ArrayList<Ciudad> cities;
    private String imagesApi;

    /**
     * Caches the row's views once; the lists and base URL are kept by reference, so later changes
     * to those lists are seen on the next bind.
     */
    public PromotionViewHoder(View itemView, ArrayList<Motel> motels, ArrayList<RoomType> rooms, ArrayList<Ciudad> cities, AdapterPromociones.OnClickListener listener, String imagesApi) {
        super(itemView);
        this.linearContent = (LinearLayout) itemView.findViewById(R.id.linearContent);
        this.textViewMotelName = (TextView) itemView.findViewById(R.id.nombre_motel);
        this.textViewPromotionName = (TextView) itemView.findViewById(R.id.nombre_promocion);
        this.textViewPromotionDescription = (TextView) itemView.findViewById(R.id.descripcion_promocion);
        this.linearContent = (LinearLayout) itemView.findViewById(R.id.linearContent);
        this.buttonPromotion = (TextView) itemView.findViewById(R.id.boton_promocion);
        this.linearLayoutPromotion = (LinearLayout) itemView.findViewById(R.id.layout_boton_promocion);
        this.imageViewPromotion = (ImageView) itemView.findViewById(R.id.imagen_motel_promocion);
        this.textViewDistance = (TextView) itemView.findViewById(R.id.textView5);
        this.textViewTime = (TextView) itemView.findViewById(R.id.textView4);
        this.textViewCommune = (TextView) itemView.findViewById(R.id.textView3);
        this.textViewPromotionDuration = (TextView) itemView.findViewById(R.id.duracion_promocion);

        this.listener = listener;
        this.motels = motels;
        this.rooms = rooms;
        this.cities = cities;
        this.imagesApi = imagesApi;
    }

    public void bindPromotion(final Offers offer) {
        textViewMotelName.setText(Util.getMotel(offer.getMotel(), motels).getName());
        textViewPromotionName.setText(offer.getTitle());
        textViewPromotionDescription.setText(offer.getDescription());

        // Dates arrive as yyyy-MM-dd and are shown as dd-MM-yyyy
        String [] splitStart = offer.getStart().split("-");
        String [] splitFinish = offer.getFinish().split("-");
        // Each date string must split into at least three parts, otherwise indexing [2] throws;
        // the parts are printed in reverse order to put the day first.
        textViewPromotionDuration.setText("V\u00e1lido entre " + splitStart[2] + "-" + splitStart[1] + "-" + splitStart[0] + " y " + splitFinish[2] + "-" + splitFinish[1] + "-" + splitFinish[0]);

        final Motel motel = Util.getMotel(offer.getMotel(), motels);

        // Only the "booking_link" type shows the booking button; both branches set visibility
        // explicitly so a recycled row never keeps the previous offer's button.
        if (offer.getType().equals("booking_link")) {
            linearLayoutPromotion.setVisibility(View.VISIBLE);
        } else {
            linearLayoutPromotion.setVisibility(View.GONE);
        }

        // The listener captures this row's offer, so a tap reports the offer bound last; with no
        // listener the tap does nothing.
        linearContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(offer);
                }
            }
        });

        RoomType roomType = Util.getRoomType(rooms, offer.getMotel());

        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .override(110, 110)
                .placeholder(R.drawable.no_picture)
                .error(R.drawable.no_picture);

        // The URL is base + motel id + "_" + room code + "_1.jpg", e.g. motel 12 with code "ST"
        // gives base + "12_ST_1.jpg"; the same no_picture drawable covers both loading and
        // failure.
        Glide.with(imageViewPromotion.getContext())
                .load(imagesApi + offer.getMotel() + "_" + roomType.getCode() + "_1.jpg")
                .apply(requestOptions)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageViewPromotion);

        // Distances above 1000 are shown divided by 1000 with " kms" (3000 becomes "3,0 kms");
        // otherwise the raw value gets " mts". Any exception while formatting shows "---" instead.
        try {
            if (motel.getDistance() > 1000) {
                float distance = motel.getDistance() / 1000;
                String myDistance = String.format(DISPLAY_LOCALE, "%.1f", distance) + " kms";
                textViewDistance.setText(myDistance);
            } else {
                String myDistance = String.format(DISPLAY_LOCALE, "%.1f", motel.getDistance()) + " mts";
                textViewDistance.setText(myDistance);
            }
        } catch (Exception e) {
            textViewDistance.setText("---");
        }

        textViewTime.setText(motel.getDuracion());
        // The city name is prefixed with " - " so it reads as a continuation of the travel-time
        // text beside it.
        textViewCommune.setText(" - " + Util.getCiudad(cities, motel.getLocality()).getName());
    }
}
