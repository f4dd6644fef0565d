/*
 * Turns a list of motels into rows of a RecyclerView, one card per motel. The adapter keeps the
 * motel list and the shared lookup data (room types, cities, offers, prices, per-day prices, the
 * para_otro_dia flag, an image base path, the country and a Realm) and passes all of it to
 * ViewHolder.setItem on every bind. setItem asks the application object, through Realm, for the
 * motel's room types and tags. It then loads the photo with Glide, fills in rating and distance,
 * and chooses a category badge. It builds the price line from per-day prices or regular prices,
 * depending on para_otro_dia, and sets the booking buttons. A tap on a row hands the bound motel
 * back to MainActivity.listaMotelesSetClick.
 */
package cl.torvitro.moteles.adapter;

import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.activity.MainActivity;
import cl.torvitro.moteles.aplication.MotelApplication;
import cl.torvitro.moteles.data.model.Country;
import cl.torvitro.moteles.objeto.Ciudad;
import cl.torvitro.moteles.objeto.Motel;
import cl.torvitro.moteles.objeto.MotelTag;
import cl.torvitro.moteles.objeto.Offers;
import cl.torvitro.moteles.objeto.Precio;
import cl.torvitro.moteles.objeto.PrecioPorDia;
import cl.torvitro.moteles.objeto.RoomType;
import cl.torvitro.moteles.util.Util;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.realm.Realm;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * Holds the same list references that were passed in rather than copies, so changes made by the
 * caller or by updateReceiptsList show up in getItemCount and onBindViewHolder.
 */
public class AdapterMotelesHome extends RecyclerView.Adapter<AdapterMotelesHome.ViewHolder> {
    MotelApplication app;
    MainActivity context;
    /**
     * Backing list for the rows; its size is the item count and its order is the display order.
     */
    ArrayList<Motel> datos;
    ArrayList<RoomType> roomType;
    ArrayList<Ciudad> ciudades;
    ArrayList<Offers> prom;
    private ArrayList<Precio> precios;
    private ArrayList<PrecioPorDia> preciospordia;
    /**
     * Selects the pricing mode in setItem: 1 reads per-day prices, and any other value reads the
     * regular price list.
     */
    private Integer para_otro_dia;
    /**
     * Prefix to which each motel's code and ".jpg" are appended to form the photo location.
     */
    private String imagesApi;
    Country country;

    /**
     * Passed to the application's lookup methods on every bind, so it must stay open while the
     * list is shown.
     */
    Realm realm;

    int screen_width = 0;
    int screen_height = 0;

    public AdapterMotelesHome(MotelApplication app, MainActivity context, ArrayList<Motel> datos, ArrayList<RoomType> roomType, ArrayList<Ciudad> ciudades, ArrayList<Offers> prom, ArrayList<Precio> precios, ArrayList<PrecioPorDia> preciospordia, Integer para_otro_dia, String imagesApi, Country country, Realm realm) {
        this.app = app;
        this.context = context;
        this.datos = datos;
        this.roomType = roomType;
        this.ciudades = ciudades;
        this.prom = prom;
        this.precios = precios;
        this.preciospordia = preciospordia;
        this.para_otro_dia = para_otro_dia;
        this.imagesApi = imagesApi;
        this.country = country;
        this.realm = realm;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with a null parent, so the root view gets no layout params from the
        // RecyclerView at inflation time.
        View view = context.getLayoutInflater().inflate(R.layout.listview_motel_main_v2, null);
        return new AdapterMotelesHome.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Only the motel, the context and the position are stored on the holder; the lookup lists
        // are read again on each bind.
        holder.setItem(datos.get(position), position, app, context, datos, roomType, ciudades, prom, precios, preciospordia, para_otro_dia, imagesApi, country, realm);
    }

    @Override
    public int getItemCount() {
        return datos.size();
    }

    /**
     * Clears the adapter's list and refills it from newlist, in place. The caller's original list
     * object is modified too. A null newlist leaves the list empty. Passing the adapter's own list
     * also ends with an empty list, because it is cleared before the copy.
     */
    public void updateReceiptsList(ArrayList<Motel> newlist) {
        this.datos.clear();
        if (newlist != null) {
            this.datos.addAll(newlist);
        }
        // Rebinds every visible row, since no item-level change is reported.
        this.notifyDataSetChanged();
    }

    /**
     * Caches the row's child views and three typefaces once per holder; recycled holders reuse
     * them. Every bind must set visibility both ways, because a recycled row keeps whatever the
     * previous motel left behind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imagenMotel;
        ImageView star;
        ImageView suite;
        ImageView offer;
        ImageView discount;
        TextView txtCountRating;
        TextView txtDistancia;
        TextView txt_categoria;
        LinearLayout linear_categoria;
        LinearLayout linear_discount;
        LinearLayout linear_suite;
        LinearLayout linear_offer;
        Button button_booking_availability;
        Button button_booking_not_availability;
        TextView hora;
        TextView precio;
        TextView txt_discount;
        final TextView nombreMotel;
        TextView ciudad;
        TextView txtReservaOtroDia;
        TextView txtConPromocion;

        private RelativeLayout linearTopWhite;
        private Motel motel;

        RatingBar rating;

        int position;
        MainActivity context;

        Typeface fontHelveticaLT;
        Typeface fontHelveticaMD;
        Typeface fontHelveticaBD;

        /**
         * 1 when a category badge text was chosen in the current bind, otherwise 0; reset at the
         * start of each bind's badge logic.
         */
        int tiene_tags = 0;
        String motel_first_cat = "";
        /**
         * Tags of the bound motel, fetched fresh from Realm on each bind.
         */
        ArrayList<MotelTag> arrTags;

        public ViewHolder(View itemView) {
            super(itemView);
            // The whole row is the click target; onClick relies on setItem having already stored a
            // motel.
            itemView.setOnClickListener(this);
            imagenMotel = itemView.findViewById(R.id.imageView_imagen_motel);
            linearTopWhite = itemView.findViewById(R.id.linearTopWhite);
            star = itemView.findViewById(R.id.imageView_star);
            suite = itemView.findViewById(R.id.imageView_suite);
            offer = itemView.findViewById(R.id.imageView_offer);
            discount = itemView.findViewById(R.id.imageView_discount);
            txt_discount = itemView.findViewById(R.id.txt_discount);
            txtCountRating = itemView.findViewById(R.id.txtCountRating);
            txtDistancia = itemView.findViewById(R.id.txtDistancia);
            txt_categoria = itemView.findViewById(R.id.txt_categoria);
            linear_categoria = itemView.findViewById(R.id.linear_categoria);
            linear_discount = itemView.findViewById(R.id.linear_discount);
            linear_suite = itemView.findViewById(R.id.linear_suite);
            linear_offer = itemView.findViewById(R.id.linear_offer);
            button_booking_availability = itemView.findViewById(R.id.button_booking_avalability);
            button_booking_not_availability = itemView.findViewById(R.id.button_booking_not_avalability);
            hora = itemView.findViewById(R.id.textView_hora);
            precio = itemView.findViewById(R.id.textView_precio);
            nombreMotel = itemView.findViewById(R.id.nombre_motel);
            ciudad = itemView.findViewById(R.id.txtCiudad);
            txtReservaOtroDia = itemView.findViewById(R.id.txtReservaOtroDia);
            txtConPromocion = itemView.findViewById(R.id.txtConPromocion);
            rating = itemView.findViewById(R.id.ratingBar);

            // Fonts are resolved once here instead of on every bind.
            fontHelveticaLT = ResourcesCompat.getFont(itemView.getContext(), R.font.helvetica_neueltstd_lt);
            fontHelveticaMD = ResourcesCompat.getFont(itemView.getContext(), R.font.helvetica_neueltstd_md);
            fontHelveticaBD = ResourcesCompat.getFont(itemView.getContext(), R.font.helvetica_neueltstd_bd);

        }

        /**
         * Fills the row for one motel, in this order: room types and tags, suite flag, photo,
         * rating and distance, star colours, city, category badge, then price, offers and booking
         * buttons. The price section depends on the motel having at least one room type; otherwise
         * it falls back to hiding the price.
         */
        public void setItem(Motel item, Integer pos, MotelApplication app, MainActivity context2, ArrayList<Motel> datos, ArrayList<RoomType> roomType, ArrayList<Ciudad> ciudades, ArrayList<Offers> prom, ArrayList<Precio> precios, ArrayList<PrecioPorDia> preciospordia, Integer para_otro_dia, String imagesApi, Country country, Realm realm) {
            motel = item;
            context = context2;
            position = pos;
            int screen_height = 0;
            int screen_width = 0;
            // The screen width is used only as the Glide target width below.
            Display display = context.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            screen_width = size.x;
            screen_height = size.y;
            // The first element of this list is the room type whose price the card shows.
            ArrayList<RoomType> rts = app.getRoomTypesByMotel(realm, motel.getCode(), 1);
            motel_first_cat = motel.getFirstCat();
            nombreMotel.setTypeface(fontHelveticaMD);
            nombreMotel.setText(motel.getName().toUpperCase());
            txt_categoria.setTypeface(fontHelveticaMD);
            txt_discount.setTypeface(fontHelveticaLT);
            txtDistancia.setTypeface(fontHelveticaLT);

            arrTags = app.getMotelTagsByMotel(realm, motel.getCode());

            // Placeholder tag with empty tag and platform, so the badge check can call trim() on
            // it even when no tag matches.
            MotelTag mt = new MotelTag();
            mt.setMotel(motel.getCode());
            mt.setTag("");
            mt.setPlatform("");
            // Takes the first tag whose platform contains "android_principal". The equals test is
            // covered by contains, so a platform such as "x_android_principal" also matches.
            for(int i=0; i<arrTags.size(); i++){
                if (arrTags.get(i).getPlatform().equals("android_principal") || arrTags.get(i).getPlatform().contains("android_principal")) {
                    mt.setTag(arrTags.get(i).getTag());
                    mt.setPlatform(arrTags.get(i).getPlatform());
                    break;
                }
            }

            // Set in both branches because the holder may carry the previous motel's state.
            if (motel.isMotelHasSuite()) {
                linear_suite.setVisibility(View.VISIBLE);
            } else {
                linear_suite.setVisibility(View.GONE);
            }
            // Scales to the screen width with center crop; the same drawable is shown while
            // loading and when the load fails.
            RequestOptions options = new RequestOptions().centerCrop().override(screen_width).placeholder(R.drawable.no_picture_large_2)
                    .error(R.drawable.no_picture_large_2);
           // For a motel code of 123, the request is imagesApi followed by "123.jpg".
           Glide.with(context)
                    .load(imagesApi+motel.getCode()+".jpg")
                    .apply(options)
                    .listener(new RequestListener<Drawable>(){
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            imagenMotel.setScaleType(ImageView.ScaleType.FIT_XY);
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false leaves failure handling to Glide, which then shows
                            // the error drawable.
                            return false;
                        }
                    })
                    .into(imagenMotel);

            rating.setRating((float)motel.getRating());
            // Concatenating with an empty string turns the comment count into text.
            txtCountRating.setText("" + motel.getComments());
            try{
                // Distances above 1000 are divided by 1000 and shown in kms with one decimal, so
                // 2345 becomes "2.3 kms". Exactly 1000 falls to the else branch as "1000.0 mts".
                // The decimal separator follows the default locale, and any exception shows "---".
                if(motel.getDistance() > 1000.0f) {
                    txtDistancia.setText(String.format("%.1f", (motel.getDistance() / 1000.0f))+" kms");
                } else {
                    txtDistancia.setText(String.format("%.1f", (motel.getDistance()))+" mts");
                }
            } catch (Exception e) {
                txtDistancia.setText("---");
            }

            // In a RatingBar's layered progress drawable, layer 2 holds the filled stars and
            // layers 0 and 1 hold the background and secondary progress. Only the filled stars get
            // the primary colour; the rest are light grey. The cast requires the progress drawable
            // to be a LayerDrawable.
            LayerDrawable stars = (LayerDrawable) rating.getProgressDrawable();
            stars.getDrawable(2).setColorFilter(context.getResources().getColor(R.color.primaryColor), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(1).setColorFilter(context.getResources().getColor(R.color.plomo_claro), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(0).setColorFilter(context.getResources().getColor(R.color.plomo_claro), PorterDuff.Mode.SRC_ATOP);

            try{
                // Attaches the current motel code, locality and city count to any crash report;
                // errors while setting these keys are ignored.
                FirebaseCrashlytics.getInstance().setCustomKey("motel_code", motel.getCode());
                FirebaseCrashlytics.getInstance().setCustomKey("locality", motel.getLocality());
                FirebaseCrashlytics.getInstance().setCustomKey("ciudades", ciudades.size());
            } catch (Exception e){

            }
            ciudad.setTypeface(fontHelveticaLT);
            // Looks up the city whose entry matches the motel's locality and shows its name.
            ciudad.setText(Util.getCiudad(ciudades, motel.getLocality()).getName());
            txtReservaOtroDia.setTypeface(fontHelveticaLT);
            txtConPromocion.setTypeface(fontHelveticaLT);

            tiene_tags = 0;
            try{
                linear_categoria.setVisibility(View.VISIBLE);
                // The badge appears only when the motel has the principal Android tag. The matched
                // tag text is preferred, then the motel's first category. MOTEL and HOTEL get
                // their own backgrounds; any other text keeps the background the view already had.
                // If neither text is present, the badge is hidden.
                if (app.findTagInMotel(realm, motel.getCode(), "Android_principal", "android_principal") > 0) {
                    if(!mt.getTag().trim().equals("")){
                        Log.e("CATEGORIA 1", motel.getName()+" : "+mt.getTag());
                        txt_categoria.setText(mt.getTag().trim().toUpperCase());
                        if(mt.getTag().trim().toUpperCase().equals("MOTEL")){
                            linear_categoria.setBackgroundResource(R.drawable.linear_categoria_motel);
                        } else if(mt.getTag().trim().toUpperCase().equals("HOTEL")){
                            linear_categoria.setBackgroundResource(R.drawable.linear_categoria_hotel);
                        }
                        tiene_tags = 1;
                    } else if(!motel.getFirstCat().equals("")){
                        Log.e("CATEGORIA 2", motel.getName()+" : "+motel.getFirstCat());
                        txt_categoria.setText(motel.getFirstCat().toUpperCase());
                        if(motel.getFirstCat().toUpperCase().equals("MOTEL")){
                            linear_categoria.setBackgroundResource(R.drawable.linear_categoria_motel);
                        } else if(motel.getFirstCat().toUpperCase().equals("HOTEL")){
                            linear_categoria.setBackgroundResource(R.drawable.linear_categoria_hotel);
                        }
                        tiene_tags = 1;
                    } else {
                        Log.e("CATEGORIA XXX", motel.getName()+" : SIN TAGS");
                        linear_categoria.setVisibility(View.GONE);
                        tiene_tags = 0;
                    }

                } else {
                    linear_categoria.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                Log.e("ERROR CATEGORIA", e.getMessage());
                Log.e("CATEGORIA XXX", motel.getName()+" : SIN TAGS");
                linear_categoria.setVisibility(View.GONE);
                tiene_tags = 0;
            }

            button_booking_availability.setTypeface(fontHelveticaMD);
            button_booking_not_availability.setTypeface(fontHelveticaMD);
            hora.setTypeface(fontHelveticaLT);

            // Peso currency format for Chile; the strikethrough steps below find prices by the "$"
            // sign this format emits.
            NumberFormat nf = NumberFormat.getCurrencyInstance(new Locale("es","CL"));

            precio.setTypeface(fontHelveticaLT);

            // An IndexOutOfBoundsException anywhere in this block, such as a motel with no room
            // types or an empty price list read with get(0), jumps to the catch below and hides
            // the price area. Other exceptions are not caught here.
            try {
                // Taken before rts is sorted below, so rt is the first room type in the order the
                // query returned.
                RoomType rt = rts.get(0);
                precio.setVisibility(View.VISIBLE);
                // These formatted values from rt are shown only in the regular-price branch; the
                // per-day branch formats its own.
                String price = nf.format(rt.getPrice());
                String real_price = nf.format(rt.getRealPrice());
                Log.e("ROOM", price+" : "+real_price);
                Log.e("AdapterMotelesHome", ":"+para_otro_dia);

                ArrayList<PrecioPorDia> varias;
                ArrayList<Precio> listaPrecios;
                // Number of prices found for rt; in per-day mode, zero forces the not-available
                // button further down.
                int paso = 0;

                if (para_otro_dia == 1) {
                    varias = Util.getPreciosPorDia(preciospordia, rt.getMotel(), rt.getCode(), "");
                    paso = varias.size();

                    // Ascending by real price, so varias.get(0) is the cheapest per-day entry.
                    Collections.sort(varias, new Comparator<PrecioPorDia>() {
                        public int compare(PrecioPorDia s1, PrecioPorDia s2) {
                            return (Integer.valueOf(s1.getRealPrice())).compareTo(Integer.valueOf(s2.getRealPrice()));
                        }
                    });
                    Collections.sort(rts, new Util.ComparadorRoomType());

                    if (rts.size() > 0) {
                        String p1 = nf.format(varias.get(0).getPrice());
                        String r1 = nf.format(varias.get(0).getRealPrice());
                        // Four cases are checked in priority order. With stamps allowed and a real
                        // price of 0 or less, the struck price is followed by GRATIS. With stamps
                        // allowed and a stamp discount, it shows a stamp discount. With a room
                        // discount, it shows a percentage. Otherwise only the plain price is
                        // shown.
                        if (motel.getAllowStamps() && varias.get(0).getRealPrice() <= 0) {
                            precio.setText(Html.fromHtml("<stroke><strike>" + p1 + "</strike> <strong><font color=\'#D01E4B\'>GRATIS</font></strong>"), TextView.BufferType.SPANNABLE);
                            Spannable spannablePrecio = (Spannable) precio.getText();
                            // For "$5.000 GRATIS", s1 is 0 and s2 is 7, so the span covers indices
                            // 0 to 5, exactly "$5.000", and stops before the space.
                            int s1 = spannablePrecio.toString().indexOf("$");
                            int s2 = spannablePrecio.toString().lastIndexOf("GRATIS");
                            spannablePrecio.setSpan(new StrikethroughSpan(), s1, s2 - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            txt_discount.setText(" Reservar gratis");
                            linear_discount.setVisibility(View.VISIBLE);
                        } else if (motel.getAllowStamps() && varias.get(0).getStampsDiscount() > 0) {
                            precio.setText(Html.fromHtml("<stroke><strike>" + r1 + "</strike> <strong><font color=\'#D01E4B\'>" + p1 + "</font></strong>"), TextView.BufferType.SPANNABLE);
                            Spannable spannablePrecio = (Spannable) precio.getText();
                            int s1 = spannablePrecio.toString().indexOf("$");
                            // For "$8.000 $6.000", s1 is 0 and s2 is 7, so only the first,
                            // original price is struck through.
                            int s2 = spannablePrecio.toString().lastIndexOf("$");
                            spannablePrecio.setSpan(new StrikethroughSpan(), s1, s2 - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            txt_discount.setText(" Descuento por sellos");
                            linear_discount.setVisibility(View.VISIBLE);
                        } else if (rt.getDiscount() > 0) {
                            precio.setText(Html.fromHtml("<stroke><strike>" + r1 + "</strike> <strong><font color=\'#D01E4B\'>" + p1 + "</font></strong>"), TextView.BufferType.SPANNABLE);
                            Spannable spannablePrecio = (Spannable) precio.getText();
                            int s1 = spannablePrecio.toString().indexOf("$");
                            int s2 = spannablePrecio.toString().lastIndexOf("$");
                            spannablePrecio.setSpan(new StrikethroughSpan(), s1, s2 - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // A discount of 25 reads " 25% descuento"; anything from 1 to 9 is
                            // replaced by " Descuento especial".
                            txt_discount.setText(" " + rt.getDiscount() + "% descuento");
                            if (rt.getDiscount() < 10) {
                                txt_discount.setText(" Descuento especial");
                            }
                            linear_discount.setVisibility(View.VISIBLE);
                        } else {
                            linear_discount.setVisibility(View.GONE);
                            precio.setText(Html.fromHtml("<strong><font color=\'#D01E4B\'>" + p1 + "</font></strong>"), TextView.BufferType.SPANNABLE);
                        }
                        hora.setVisibility(View.VISIBLE);
                        String ccode = String.valueOf(country.getCode());
                        rt.getHours();
                        // Only the "Desde " prefix is written to the hour label.
                        hora.setText("Desde ");
                    }
                } else {
                    // In regular mode, only the first matching price entry's real price and stamp
                    // discount decide the case. The amounts shown come from rt's price and real
                    // price.
                    listaPrecios = Util.getPrecios(precios, rt.getMotel(), rt.getCode());
                    paso = listaPrecios.size();
                    Collections.sort(rts, new Util.ComparadorRoomType());
                    if (rts.size() > 0) {
                        if (motel.getAllowStamps() && listaPrecios.get(0).getRealPrice() <= 0) {
                            precio.setText(Html.fromHtml("<stroke><strike>" + price + "</strike> <strong><font color=\'#D01E4B\'>GRATIS</font></strong>"), TextView.BufferType.SPANNABLE);
                            Spannable spannablePrecio = (Spannable) precio.getText();
                            int s1 = spannablePrecio.toString().indexOf("$");
                            int s2 = spannablePrecio.toString().lastIndexOf("GRATIS");
                            spannablePrecio.setSpan(new StrikethroughSpan(), s1, s2 - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            txt_discount.setText(" Reservar gratis");
                            linear_discount.setVisibility(View.VISIBLE);
                        } else if (motel.getAllowStamps() && listaPrecios.get(0).getStampsDiscount() > 0) {
                            precio.setText(Html.fromHtml("<stroke><strike>" + real_price + "</strike> <strong><font color=\'#D01E4B\'>" + price + "</font></strong>"), TextView.BufferType.SPANNABLE);
                            Spannable spannablePrecio = (Spannable) precio.getText();
                            int s1 = spannablePrecio.toString().indexOf("$");
                            int s2 = spannablePrecio.toString().lastIndexOf("$");
                            spannablePrecio.setSpan(new StrikethroughSpan(), s1, s2 - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            txt_discount.setText(" Descuento por sellos");
                            linear_discount.setVisibility(View.VISIBLE);
                        } else if (rt.getDiscount() > 0) {
                            precio.setText(Html.fromHtml("<stroke><strike>" + real_price + "</strike> <strong><font color=\'#D01E4B\'>" + price + "</font></strong>"), TextView.BufferType.SPANNABLE);
                            Spannable spannablePrecio = (Spannable) precio.getText();
                            int s1 = spannablePrecio.toString().indexOf("$");
                            int s2 = spannablePrecio.toString().lastIndexOf("$");
                            spannablePrecio.setSpan(new StrikethroughSpan(), s1, s2 - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            txt_discount.setText(" " + rt.getDiscount() + "% descuento");
                            if (rt.getDiscount() < 10) {
                                txt_discount.setText(" Descuento especial");
                            }
                            linear_discount.setVisibility(View.VISIBLE);
                        } else {
                            linear_discount.setVisibility(View.GONE);
                            precio.setText(Html.fromHtml("<strong><font color=\'#D01E4B\'>" + price + "</font></strong>"), TextView.BufferType.SPANNABLE);
                        }
                        hora.setVisibility(View.VISIBLE);
                        String ccode = String.valueOf(country.getCode());
                        rt.getHours();
                        hora.setText("Desde ");
                    }
                }

                // The offer badge appears if any of the motel's room types has an offer.
                linear_offer.setVisibility(View.GONE);
                for (RoomType rt1 : rts) {
                    if (rt1.isHasOffer()) {
                        linear_offer.setVisibility(View.VISIBLE);
                        break;
                    }
                }
                // The default is the not-available button. If booking is not "not_allowed", the
                // first room type with availability switches to the available button.
                // "not_allowed" hides both buttons.
                button_booking_availability.setVisibility(View.GONE);
                button_booking_not_availability.setVisibility(View.VISIBLE);
                if (!motel.getBookingType().equals("not_allowed")) {
                    for (RoomType rt2 : rts) {
                        if (rt2.isHasAvailability()) {
                            button_booking_availability.setVisibility(View.VISIBLE);
                            button_booking_not_availability.setVisibility(View.GONE);
                            break;
                        }
                    }
                } else {
                    button_booking_availability.setVisibility(View.GONE);
                    button_booking_not_availability.setVisibility(View.GONE);
                }
                // In per-day mode with no per-day prices, the not-available button is shown even
                // when a room type reports availability.
                if (para_otro_dia == 1 && paso == 0) {
                    button_booking_availability.setVisibility(View.GONE);
                    button_booking_not_availability.setVisibility(View.VISIBLE);
                }
                Log.e("TIENETAGS", motel.getName()+" -> "+""+tiene_tags);
                // The badge visibility is set again from the flag, after the price section.
                if(tiene_tags==1){
                    linear_categoria.setVisibility(View.VISIBLE);
                } else {
                    linear_categoria.setVisibility(View.GONE);
                }
                // Once laid out, centre the category badge on the bottom edge of the white header
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // With a header 120 px tall and a badge 40 px tall, the top margin is 100,
                        // so the badge straddles the header's bottom edge. The left margin matches
                        // the name's left padding. The 100 ms delay gives layout time to produce
                        // real heights, and the new params replace any layout rules set in XML.
                        int linearWhitHeight = linearTopWhite.getHeight();
                        int layoutHeight = linear_categoria.getHeight();
                        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                        );
                        p.setMargins(nombreMotel.getPaddingLeft(), (linearWhitHeight - (layoutHeight/2)), 0, 0);
                        linear_categoria.setLayoutParams(p);
                    }
                }, 100);
            } catch (IndexOutOfBoundsException e) {
                linear_discount.setVisibility(View.GONE);
                linear_offer.setVisibility(View.GONE);
                button_booking_availability.setVisibility(View.GONE);
                button_booking_not_availability.setVisibility(View.VISIBLE);
                hora.setVisibility(View.GONE);
                precio.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            Log.e("RECYCLER", motel.getName());
            context.listaMotelesSetClick(motel);
        }
    }
}
