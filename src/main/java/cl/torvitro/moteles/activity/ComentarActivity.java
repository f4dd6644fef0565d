/*
 * Shows one booking received through the launching intent and lets the user rate it with stars, a
 * title and a review, or shows an earlier review read-only. onCreate fills the header from the
 * Booking, loads the room photo with Glide, tints the stars and wires the send button to
 * Comment_service, which this activity observes. Sending then waits for update: a
 * "success_comment" notification shows the service message and closes the screen, and any other
 * value shows an error toast. valueRating is the only link between the rating bar listener and the
 * send button.
 */
package cl.torvitro.moteles.activity;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.aplication.MotelApplication;
import cl.torvitro.moteles.objeto.Booking;
import cl.torvitro.moteles.service.rest.Comment_service;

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
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

public class ComentarActivity extends BaseActivity implements Observer {

    RatingBar ratingBar;
    EditText titleEditText, reviewEditText;
    ImageView roomImageView;
    TextView dateTextView, roomNameTextView, priceTextView, bookingCodeTextView;
    Button commentButton;
    /**
     * Last rating picked in the bar; it stays 0 until the user touches the stars, and 0 blocks
     * sending.
     */
    private float valueRating = 0f;
    private Booking booking;
    private Comment_service service;

    //formateadores
    protected final Locale DISPLAY_LOCALE = new Locale("es", "CL");
    protected final DecimalFormat DECIMAL_FORMAT = new DecimalFormat();
    /**
     * Currency formatter for Spanish (Chile), used to write the price in the price label.
     */
    protected final NumberFormat NUMBER_FORMAT = NumberFormat.getCurrencyInstance(DISPLAY_LOCALE);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comentar);

        titleEditText = findViewById(R.id.editText_titulo);
        reviewEditText = findViewById(R.id.editText_resena);
        ratingBar = findViewById(R.id.ratingBar4);
        dateTextView = findViewById(R.id.textViewDate);
        roomImageView = findViewById(R.id.imageViewRoomImage);
        commentButton = findViewById(R.id.buttonComment);
        roomNameTextView = findViewById(R.id.textViewRoomName);
        priceTextView = findViewById(R.id.textViewPrice);
        bookingCodeTextView = findViewById(R.id.textViewBookingCode);

        // The screen width in pixels is passed to Glide's override below.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        app = (MotelApplication) getApplication();

        // The booking must arrive as a Serializable extra under "booking"; with no extras or
        // another type this line throws, and every later step reads from it.
        booking = (Booking) getIntent().getExtras().getSerializable("booking");
        setTitle(booking.getMotelName());

        SimpleDateFormat sdf_fechas = new SimpleDateFormat("dd MMM yyyy", DISPLAY_LOCALE);
        SimpleDateFormat sdf_horas = new SimpleDateFormat("hh:mm a", DISPLAY_LOCALE);
        // Booking times are expected as "yyyy-MM-dd HH:mm:ss" and are reformatted as "dd MMM yyyy
        // - hh:mm a", with Spanish (Chile) month names and a 12-hour clock.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", DISPLAY_LOCALE);

        try {
            dateTextView.setText(sdf_fechas.format(sdf.parse(booking.getBookingTime())) + " - " + sdf_horas.format(sdf.parse(booking.getBookingTime())));
        } catch (ParseException e) {
            // If the stored time does not match that pattern, the raw string is shown so the field
            // is not left blank.
            dateTextView.setText(booking.getBookingTime());
        }

        roomNameTextView.setText(booking.getRoomTypeName());
        // The label starts as "Noche", or "Amanecida" when the country code is 1, and a booking
        // with hours replaces that word. For example, 3 hours at 15000 gives "3 horas - " plus the
        // es-CL currency form of 15000, while 0 hours gives "Noche - " plus the price.
        String condicionPrecio = "Noche";
        if (country.getCode() == 1)
            condicionPrecio = "Amanecida";
        if (booking.getHours() > 0) {
            condicionPrecio = booking.getHours() + " horas - " + NUMBER_FORMAT.format(booking.getPrice());
        } else {
            condicionPrecio = condicionPrecio + " - " + NUMBER_FORMAT.format(booking.getPrice());
        }

        priceTextView.setText(condicionPrecio);
        bookingCodeTextView.setText(booking.getCode());

        // override(width) asks Glide for a square of screen width, and centerCrop fills it; the
        // same drawable serves as placeholder and as error image.
        RequestOptions reqOpt = new RequestOptions().centerCrop().override(width).placeholder(R.drawable.no_picture_large_2).error(R.drawable.no_picture_large_2);
        // The URL is the country's image base followed by "<motelCode>_<roomTypeCode>_1.jpg".
        Glide.with(this)
                .load(country.getMotelImages() + booking.getMotelCode() + "_" + booking.getRoomTypeCode() + "_1.jpg")
                .apply(reqOpt)
                .listener(new RequestListener<Drawable>() {
                    // Both callbacks return false, so Glide still applies its default handling:
                    // the error drawable on failure and the loaded image on success.
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        roomImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        return false;
                    }
                }).into(roomImageView);

        service = new Comment_service();
        // Registered before the button can send, so update receives the result notification.
        service.addObserver(this);

        // Layer 0 is the background, 1 the secondary progress and 2 the filled progress, so filled
        // stars take the primary color and the rest are gray.
        LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
        stars.getDrawable(2).setColorFilter(getResources().getColor(R.color.primaryColor), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(1).setColorFilter(Color.parseColor("#C0C0C0"), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(0).setColorFilter(Color.parseColor("#C0C0C0"), PorterDuff.Mode.SRC_ATOP);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                valueRating = rating;
            }
        });
        reviewEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The raw input type sets a plain-text keyboard without changing the view's own line
        // handling, so the keyboard offers the Done action set above.
        reviewEditText.setRawInputType(InputType.TYPE_CLASS_TEXT);

        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("valueRating", ":" + valueRating);
                String title = titleEditText.getText().toString();
                String review = reviewEditText.getText().toString();

                // Title and review may be empty; only a zero rating stops the request.
                if (valueRating == 0f) {
                    showToast("Por favor, seleccione una puntuación");
                } else {
                    showLoadingDialog("Enviando calificación");
                    // The loading dialog stays up until update hides it, whichever result the
                    // service reports.
                    service.addComment(country.getApi(), app.getKey(), app.getUser_2(), user.getEmail(), app.getVersion(), app.getDevice(), booking.getMotelCode(), booking.getBooking(), valueRating, title, review);
                }
            }
        });

        // A booking that already has a comment is shown read-only: the stars become an indicator,
        // the fields are disabled and the button is hidden, so it cannot be sent twice.
        if (booking.getComment() != null) {
            ratingBar.setRating(booking.getComment().getRating());
            ratingBar.setIsIndicator(true);
            titleEditText.setText(booking.getComment().getTitle());
            reviewEditText.setText(booking.getComment().getReview());

            titleEditText.setEnabled(false);
            reviewEditText.setEnabled(false);
            commentButton.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are inflated, so onOptionsItemSelected only has to handle the home button.
        return true;
    }

    @Override
    public void update(Observable observable, Object o) {
        super.update(observable, o);
        hideLoadingDialog();
        // The notification argument is cast to String, so a non-String value would throw here.
        String k = (String) o;
        // Only "success_comment" counts as success: the service message is shown, then the screen
        // returns to the caller.
        if (k.equals("success_comment")) {
            showToast(((Comment_service) observable).getMensaje());
            super.onBackPressed();
        } else {
            Toast.makeText(this, "Error: Su comentario no fue enviado", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records this screen as "Comment" with the class name on every resume.
        trackPantalla("Comment", this.getClass().getSimpleName());
        trackPantallaMeta("Comment", this.getClass().getSimpleName());
    }
}
