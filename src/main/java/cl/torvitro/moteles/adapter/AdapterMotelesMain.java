/*
 * Binds each Motel in a list to one row of the listview_motel_main_v2 layout, filling in its name,
 * photo, rating, distance, city, category badge, price with discount marks, offer flag and booking
 * buttons. getView takes the motel at the requested position and fetches its room types and tags
 * from MotelApplication through the shared Realm before filling the row. Everything that depends
 * on a room type sits inside a try, and its IndexOutOfBoundsException handler hides the price,
 * offer and discount views. Several fields (position, arrTags, tiene_tags, motel_first_cat and the
 * two buttons) are overwritten on every getView call, so they only hold values for the row bound
 * last. updateReceiptsList refills the list in place and tells the list to redraw.
 */
package cl.torvitro.moteles.adapter;

import android.app.Activity;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.aplication.MotelApplication;
import cl.torvitro.moteles.data.model.Country;
import cl.torvitro.moteles.objeto.Ciudad;
import cl.torvitro.moteles.objeto.Motel;
import cl.torvitro.moteles.objeto.MotelTag;
import cl.torvitro.moteles.objeto.Offers;
import cl.torvitro.moteles.objeto.Precio;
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
import java.util.Locale;

/**
 * ArrayAdapter over the same list object held in datos, so any change made to datos changes what
 * the adapter counts and shows.
 */
public class AdapterMotelesMain extends ArrayAdapter<Motel> {

	Activity context;
	MotelApplication app;
	/**
	 * Same list instance handed to the ArrayAdapter constructor; updateReceiptsList mutates it
	 * rather than replacing it.
	 */
	ArrayList<Motel> datos;
	ArrayList<RoomType> roomType;
	/**
	 * Searched with Util.getPrecios by motel and room type code to decide the stamps-based price
	 * branches.
	 */
	private ArrayList<Precio> precios;
	Country country;

    Realm realm;
	/**
	 * Prefix for photo URLs; getView appends the motel code and ".jpg".
	 */
	private String imagesApi;
    ArrayList<MotelTag> arrTags;
    /**
     * Looked up by the motel's locality to show the city name; its size is also sent to
     * Crashlytics.
     */
    ArrayList<Ciudad> ciudades;
	int position;

    ArrayList<Offers> prom;


	/**
	 * Rebound to the current row's buttons on each getView call.
	 */
	Button button_booking_availability;
	Button button_booking_not_availability;

    /**
     * Set to 1 when the row should show a category badge; reset per row and read near the end of
     * getView to set the badge's final visibility.
     */
    int tiene_tags  = 0;
    String motel_first_cat = "";

	public AdapterMotelesMain(MotelApplication app, Activity context, ArrayList<Motel> datos, ArrayList<RoomType> roomType, ArrayList<Ciudad> ciudades, ArrayList<Offers> prom, ArrayList<Precio> precios, String imagesApi, Country country, Realm realm) {
		// Passing the layout id and datos lets ArrayAdapter size the list from datos.
		super(context, R.layout.listview_motel_main_v2, datos);
		this.app = app;
		this.context = context;
		this.datos = datos;
		this.roomType = roomType;
		this.ciudades = ciudades;
		this.prom = prom;
		this.precios = precios;
		this.imagesApi = imagesApi;
		this.country = country;
		this.realm = realm;
	}
	
	@Override 
	public View getView(int position, View convertView, ViewGroup parent) {
		this.position = position;

        // The screen width is used below as the size Glide loads the photo at.
        WindowManager wm = context.getWindowManager();
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

		View item = convertView;
		// Reuses a recycled row when one is given and inflates a new one only when there is none,
		// so every view set below must be set explicitly on each call.
		if(item == null) {
			LayoutInflater inflater = context.getLayoutInflater();      
			item = inflater.inflate(R.layout.listview_motel_main_v2, null);
		}
		
		Motel motel = datos.get(position);

        ArrayList<RoomType> roomTypes = app.getRoomTypesByMotel(realm, motel.getCode(), 1);

        motel_first_cat = motel.getFirstCat();

		Typeface typeface_liht = ResourcesCompat.getFont(context, R.font.helvetica_neueltstd_lt);
		Typeface typeface_medium = ResourcesCompat.getFont(context, R.font.helvetica_neueltstd_md);
		Typeface typeface_bold = ResourcesCompat.getFont(context, R.font.helvetica_neueltstd_bd);

		final TextView nombreMotel = (TextView)item.findViewById(R.id.nombre_motel);
		nombreMotel.setTypeface(typeface_medium);
		nombreMotel.setText(motel.getName().toUpperCase());
		
		final ImageView imagen_motel = (ImageView)item.findViewById(R.id.imageView_imagen_motel);

        final RelativeLayout linearTopWhite = (RelativeLayout) item.findViewById(R.id.linearTopWhite);
		
		ImageView imageView_star = (ImageView)item.findViewById(R.id.imageView_star);
		ImageView imageView_suite = (ImageView)item.findViewById(R.id.imageView_suite);
		ImageView imageView_offer = (ImageView)item.findViewById(R.id.imageView_offer);
		ImageView imageView_discount = (ImageView)item.findViewById(R.id.imageView_discount);
		final TextView txt_discount = (TextView)item.findViewById(R.id.txt_discount);
		final TextView txtCountRating = (TextView)item.findViewById(R.id.txtCountRating);
		final TextView txtDistancia = (TextView)item.findViewById(R.id.txtDistancia);
        final TextView txt_categoria = (TextView)item.findViewById(R.id.txt_categoria);

        final LinearLayout linear_categoria = (LinearLayout)item.findViewById(R.id.linear_categoria);
		final LinearLayout linear_discount = (LinearLayout)item.findViewById(R.id.linear_discount);
		final LinearLayout linear_suite = (LinearLayout)item.findViewById(R.id.linear_suite);
		final LinearLayout linear_offer = (LinearLayout)item.findViewById(R.id.linear_offer);
		
		txt_categoria.setTypeface(typeface_medium);
		txt_discount.setTypeface(typeface_liht);
		txtDistancia.setTypeface(typeface_liht);

        arrTags = app.getMotelTagsByMotel(realm, motel.getCode());
        // Defaults to an empty tag so the later empty-tag check falls back to the motel's first
        // category when no tag matches.
        MotelTag share_motel = new MotelTag();
        share_motel.setMotel(motel.getCode());
        share_motel.setTag("");
        share_motel.setPlatform("");

        for(int i=0; i<arrTags.size(); i++){
            // The first tag whose platform contains "android_principal" wins, so a platform such
            // as "android_principal_x" also matches; the equals test is already covered by
            // contains.
            if( arrTags.get(i).getPlatform().equals("android_principal") ||  arrTags.get(i).getPlatform().contains("android_principal") ){
                MotelTag temp  = arrTags.get(i);
                share_motel.setTag(temp.getTag());
                share_motel.setPlatform(temp.getPlatform());
                break;
            }
        }

        //Suites
		if(motel.isMotelHasSuite()){
			linear_suite.setVisibility(View.VISIBLE);
		}else{
			linear_suite.setVisibility(View.GONE);
		}
		
		// Glide's single-argument override requests width by width pixels; the same drawable is
		// used while loading and on failure.
		RequestOptions options = new RequestOptions()
				.centerCrop()
				.override(width)
				.placeholder(R.drawable.no_picture_large_2)
				.error(R.drawable.no_picture_large_2);

		// The URL is imagesApi followed by the motel code and ".jpg", e.g. code "123" gives
		// imagesApi + "123.jpg".
		Glide
				.with(context)
				.load(imagesApi+motel.getCode()+".jpg")
				.apply(options)
				.listener(new RequestListener<Drawable>() {
					@Override
					public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
						// Returning false lets Glide still put the loaded drawable into the view
						// after the scale type is changed.
						imagen_motel.setScaleType(ImageView.ScaleType.FIT_XY);
						return false;
					}

					@Override
					public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
						// Returning false lets Glide show the error drawable set in options.
						return false;
					}
				})
				.into(imagen_motel);
		
		RatingBar ratingBar = (RatingBar) item.findViewById(R.id.ratingBar);
		ratingBar.setRating((float) motel.getRating());
		
		// Appending "" turns the count into text; passing a plain int to setText would be read as
		// a string resource id.
		txtCountRating.setText(motel.getComments()+"");
		
		//Distancia
		try {
			// Values above 1000 are divided by 1000 and labelled "kms", the rest are shown as-is
			// with "mts", both with one decimal; any formatting failure shows "---".
			if(motel.getDistance() > 1000){
				txtDistancia.setText(String.format("%.1f", (motel.getDistance() / 1000))+" kms");
			}else{
				txtDistancia.setText(String.format("%.1f", (motel.getDistance() ))+" mts");
			}
		} catch (Exception e) {
			txtDistancia.setText("---");
		}
		
		// The RatingBar's progress drawable is a layer list: layer 2 is the filled stars, layer 1
		// the secondary progress and layer 0 the background.
		LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
		stars.getDrawable(2).setColorFilter(context.getResources().getColor(R.color.primaryColor), PorterDuff.Mode.SRC_ATOP);
		stars.getDrawable(1).setColorFilter(context.getResources().getColor(R.color.plomo_claro), PorterDuff.Mode.SRC_ATOP);
		stars.getDrawable(0).setColorFilter(context.getResources().getColor(R.color.plomo_claro), PorterDuff.Mode.SRC_ATOP);
			
		try {
			// Custom keys attach this motel's code, locality and the city count to any later crash
			// report; a failure here is ignored so the row still binds.
			FirebaseCrashlytics.getInstance().setCustomKey("motel_code", motel.getCode());
			FirebaseCrashlytics.getInstance().setCustomKey("locality", motel.getLocality());
			FirebaseCrashlytics.getInstance().setCustomKey("ciudades", ciudades.size());
		} catch (Exception e) {
		} 
		
		TextView txtCiudad = (TextView)item.findViewById(R.id.txtCiudad);
		txtCiudad.setTypeface(typeface_liht);
		txtCiudad.setText(Util.getCiudad(ciudades, motel.getLocality()).getName());
		
		TextView txtReservaOtroDia = (TextView)item.findViewById(R.id.txtReservaOtroDia);
		txtReservaOtroDia.setTypeface(typeface_liht);
		
		TextView txtConPromocion = (TextView)item.findViewById(R.id.txtConPromocion);
		txtConPromocion.setTypeface(typeface_liht);
		

        // Reset because the field is shared by all rows and still holds the previous row's value.
        tiene_tags  = 0;

        //Procesar TAGS
        try{
            // The badge is only considered when findTagInMotel returns a positive count; its text
            // comes from the matched tag, else from the motel's first category, else the badge is
            // hidden. Only "MOTEL" and "HOTEL" change the badge background; any other text leaves
            // the background as it is.
            if( app.findTagInMotel(realm, motel.getCode(), "Android_principal", "android_principal") > 0 ) {

                if( !share_motel.getTag().trim().equals("") ) {
                    Log.e("CATEGORIA 1", motel.getName() + " : " + share_motel.getTag());
                    txt_categoria.setText(share_motel.getTag().trim().toUpperCase());
                    tiene_tags = 1;

                    if (share_motel.getTag().trim().toUpperCase().equals("MOTEL")) {
                        linear_categoria.setBackgroundResource(R.drawable.linear_categoria_motel);

                    } else if (share_motel.getTag().trim().toUpperCase().equals("HOTEL")) {
                        linear_categoria.setBackgroundResource(R.drawable.linear_categoria_hotel);

                    }

                }else{

                    if( !motel.getFirstCat().equals("") ) {
                        Log.e("CATEGORIA 2", motel.getName() + " : " + motel.getFirstCat());
                        txt_categoria.setText(motel.getFirstCat().toUpperCase());
                        tiene_tags = 1;

                        if (motel.getFirstCat().toUpperCase().equals("MOTEL")) {
                            linear_categoria.setBackgroundResource(R.drawable.linear_categoria_motel);

                        } else if (motel.getFirstCat().toUpperCase().equals("HOTEL")) {
                            linear_categoria.setBackgroundResource(R.drawable.linear_categoria_hotel);

                        }

                    }else{
                        Log.e("CATEGORIA XXX", motel.getName() + " : SIN TAGS");
                        linear_categoria.setVisibility(View.GONE);
                        tiene_tags = 0;
                    }

                }

            }else{
                linear_categoria.setVisibility(View.GONE);
            }

        }catch (Exception e){
            Log.e("ERROR CATEGORIA", e.getMessage());
            Log.e("CATEGORIA XXX", motel.getName() + " : SIN TAGS");
            linear_categoria.setVisibility(View.GONE);
            tiene_tags = 0;
        }


		button_booking_availability = (Button)item.findViewById(R.id.button_booking_avalability);
		button_booking_availability.setTypeface(typeface_medium);
		
		button_booking_not_availability = (Button)item.findViewById(R.id.button_booking_not_avalability);
		button_booking_not_availability.setTypeface(typeface_medium);
		
		final TextView textView_hora = (TextView)item.findViewById(R.id.textView_hora);
		textView_hora.setTypeface(typeface_liht);

		// Formats prices as Chilean peso currency text.
		NumberFormat nf = NumberFormat.getCurrencyInstance(new Locale("es","CL"));
		final TextView textView_precio = (TextView)item.findViewById(R.id.textView_precio);
		textView_precio.setTypeface(typeface_liht);
				
		try {
            // Throws IndexOutOfBoundsException when the motel has no room types; the catch at the
            // end then hides price, hour, offer and discount views.
            RoomType temp = roomTypes.get(0);

					String precio_motel = nf.format(temp.getPrice());
					String precio_antes = nf.format(temp.getRealPrice());

					Log.e("ROOM", precio_motel+" : "+precio_antes);
					// Prices matching this motel and room type code; get(0) on it below also
					// throws into the same catch when nothing matches.
					ArrayList<Precio> precioByRoomType = Util.getPrecios(this.precios, temp.getMotel(), temp.getCode());

                    // Sorting happens after temp was taken, so the price shown comes from the
                    // first room type as returned, not the first after sorting.
                    Collections.sort(roomTypes, new Util.ComparadorRoomType());

                    if(roomTypes.size()>0){
                        // Branch order: stamps with a real price of zero or less shows free, then
                        // a stamps discount, then the room type's own discount, otherwise only the
                        // price.
                        if (motel.getAllowStamps() && precioByRoomType.get(0).getRealPrice() <= 0 ){

                            textView_precio.setText(Html.fromHtml("<stroke><strike>"+precio_motel+"</strike> <strong><font color='#D01E4B'>GRATIS</font></strong>"), TextView.BufferType.SPANNABLE);
                            Spannable spannable = (Spannable) textView_precio.getText();
                            // The strike span runs from the first "$" to one character before
                            // "GRATIS", e.g. "$5.000 GRATIS" gives start 0 and end 6, covering
                            // "$5.000" without the space.
                            int start1 = spannable.toString().indexOf("$");
                            int end1 = spannable.toString().lastIndexOf("GRATIS");
                            spannable.setSpan(new StrikethroughSpan(), start1, end1-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            txt_discount.setText(" Reservar gratis");
                            linear_discount.setVisibility(View.VISIBLE);

                        }else if ( motel.getAllowStamps() && precioByRoomType.get(0).getStampsDiscount() > 0) {

                            textView_precio.setText(Html.fromHtml("<stroke><strike>"+precio_antes+"</strike> <strong><font color='#D01E4B'>"+precio_motel+"</font></strong>"), TextView.BufferType.SPANNABLE);
                            Spannable spannable = (Spannable) textView_precio.getText();
                            int start1 = spannable.toString().indexOf("$");
                            // The last "$" starts the new price, so ending one character before it
                            // strikes only the old price, e.g. "$8.000 $6.000" gives span 0 to 6.
                            int end1 = spannable.toString().lastIndexOf("$");
                            spannable.setSpan(new StrikethroughSpan(), start1, end1-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            txt_discount.setText(" Descuento por sellos");
                            linear_discount.setVisibility(View.VISIBLE);

                        }else if (temp.getDiscount() > 0) {

							textView_precio.setText(Html.fromHtml("<stroke><strike>"+precio_antes+"</strike> <strong><font color='#D01E4B'>"+precio_motel+"</font></strong>"), TextView.BufferType.SPANNABLE);
							Spannable spannable = (Spannable) textView_precio.getText();
							int start1 = spannable.toString().indexOf("$");
							int end1 = spannable.toString().lastIndexOf("$");
							spannable.setSpan(new StrikethroughSpan(), start1, end1-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							
							txt_discount.setText(" "+temp.getDiscount()+"% descuento");


                            // Discounts under 10 percent replace the percentage text with
                            // "Descuento especial".
                            if(temp.getDiscount() < 10){
                                txt_discount.setText(" Descuento especial");
                            }

                            linear_discount.setVisibility(View.VISIBLE);
						}else{
                            linear_discount.setVisibility(View.GONE);
                            textView_precio.setText(Html.fromHtml("<strong><font color='#D01E4B'>"+precio_motel+"</font></strong>"), TextView.BufferType.SPANNABLE);
                        }

					textView_hora.setVisibility(View.VISIBLE);
					textView_precio.setVisibility(View.VISIBLE);
                    country.getCode();
                    temp.getHours();

                    textView_hora.setText("Desde ");
			}
			
			// Hidden first, then shown as soon as any room type has an offer.
			linear_offer.setVisibility(View.GONE);

			for(RoomType r : roomTypes){
				if(r.isHasOffer()){
					linear_offer.setVisibility(View.VISIBLE);
						break;
				}
			}
			
			// The not-available button is the default; the available button replaces it once any
			// room type has availability, and "not_allowed" booking hides both.
			button_booking_availability.setVisibility(View.GONE);
			button_booking_not_availability.setVisibility(View.VISIBLE);
				
			if(!motel.getBookingType().equals("not_allowed")){
				for(RoomType room : roomTypes){
					if(room.isHasAvailability()){
						button_booking_availability.setVisibility(View.VISIBLE);
						button_booking_not_availability.setVisibility(View.GONE);
						break;
					}
				}
			}else{
				button_booking_availability.setVisibility(View.GONE);
				button_booking_not_availability.setVisibility(View.GONE);
			}

            Log.e("TIENETAGS", motel.getName() + " -> " +tiene_tags);

            // This final visibility overrides whatever the tag processing set earlier.
            if(tiene_tags == 1){
                linear_categoria.setVisibility(View.VISIBLE);
            }else{
                linear_categoria.setVisibility(View.GONE);
            }

            // Posting with a 100 ms delay lets the row be laid out so the heights read below are
            // measured rather than zero.
            final Handler handler_categoria = new Handler();
            handler_categoria.postDelayed(new Runnable() {
                @Override
                public void run() {

                //Acomodar categoria

                    int top_height = linearTopWhite.getHeight();
                    int linear_height = linear_categoria.getHeight();

                    RelativeLayout.LayoutParams pep = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // The top margin puts the badge's vertical middle on the bottom edge of
                    // linearTopWhite, e.g. heights 200 and 40 give 180; the left margin matches
                    // the name's left padding.
                    pep.setMargins(nombreMotel.getPaddingLeft(), (top_height-linear_height/2), 0,0);
                    linear_categoria.setLayoutParams(pep);


                }
            },100);


		} catch (IndexOutOfBoundsException e) {
			button_booking_availability.setVisibility(View.GONE);
			button_booking_not_availability.setVisibility(View.VISIBLE);
			textView_hora.setVisibility(View.GONE);
			textView_precio.setVisibility(View.GONE);
			linear_offer.setVisibility(View.GONE);
			linear_discount.setVisibility(View.GONE);
		}
		
		return(item);
	}
	
	/**
	 * Empties datos and refills it from newlist; a null newlist leaves the adapter empty.
	 * notifyDataSetChanged makes the list rebind its rows.
	 */
	public void updateReceiptsList(ArrayList<Motel> newlist) {
	    datos.clear();
	    if(newlist != null){
	        datos.addAll(newlist);
	    }
	    this.notifyDataSetChanged();
	  }
}
