/*
 * Lists the signed-in user's bookings and lets the user comment on a booking, book the same room
 * again, or hide a booking from the history. A Booking_service instance is observed: onResume asks
 * it for bookings, and update reacts to its "bookings" notice by rebuilding the adapter. It reacts
 * to a "hidden" notice, sent after a hide request, by fetching the list again. Anonymous users
 * also see a sign-in or register layer. The observer is added in onCreate and removed in
 * onDestroy.
 */
package cl.torvitro.moteles.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.adapter.AdapterBookings;
import cl.torvitro.moteles.aplication.MotelApplication;
import cl.torvitro.moteles.objeto.Booking;
import cl.torvitro.moteles.service.rest.Booking_service;
import cl.torvitro.moteles.util.Util;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class MyBookingActivity extends BaseActivity implements Observer, AdapterBookings.OnBookingListener {

	private static final String TAG = "MyBookingActivity";
	ListView listView_bookings;
	TextView textView_empty_bookings;
	RelativeLayout layerSignIn;
	Button button_register;

	Button button_profile_sign_in;
	private Booking_service service;
	private ArrayList<Booking> bookings;
	private AdapterBookings adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookings);

		listView_bookings = (ListView) findViewById(R.id.listView_bookings);
		textView_empty_bookings = (TextView) findViewById(R.id.textView_empty_bookings);

		button_register = (Button) findViewById(R.id.button_register);
		button_profile_sign_in = (Button) findViewById(R.id.button_profile_sign_in);
		layerSignIn = (RelativeLayout) findViewById(R.id.layerSignIn);
		app = ((MotelApplication) this.getApplication());

		Log.d("MyBooking Click", "isAnonymous " + user.isAnonymous());

		// The sign-in layer is only made visible here. It is never hidden in this class, so
		// returning from sign-in does not remove it.
		if (user.isAnonymous()) layerSignIn.setVisibility(View.VISIBLE);

		service = new Booking_service();
		// Registering as observer must come before any fetch, because results arrive only through
		// update.
		service.addObserver(this);

		listView_bookings = (ListView) findViewById(R.id.listView_bookings);

		button_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				signUp();
			}
		});

		button_profile_sign_in.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				signIn();
			}
		});
	}

	private void signIn() {
		Intent intent = new Intent(this, SignInActivity.class);
		intent.putExtra("from_profile", false);
		startActivity(intent);
	}

	private void signUp() {
		Intent intent = new Intent(this, SignUpActivity.class);
		intent.putExtra("from_profile", false);
		startActivity(intent);
	}

	/**
	 * The notice data is expected to be a String naming the event. Other strings are ignored.
	 */
	@Override
	public void update(Observable observable, Object data) {
		String tipo = (String) data;
		if (tipo.equals("bookings")) {

			// The bookings field is replaced on every "bookings" notice, and the click handlers
			// index into this same list by position.
			bookings = ((Booking_service) observable).getBookings();
			Log.d(TAG, String.valueOf(bookings.size()));

			adapter = new AdapterBookings(this, bookings, country);
			adapter.setOnCommentListener(this);
			listView_bookings.setAdapter(adapter);
			// The empty-state text is toggled together with each new list.
			if (bookings.isEmpty()) textView_empty_bookings.setVisibility(View.VISIBLE);
			else textView_empty_bookings.setVisibility(View.GONE);
		} else if (tipo.equals("hidden")) {
			// After a hide request succeeds, the list is reloaded from the server rather than
			// edited locally.
			service.getUserBooking(country.getApi(), app.getKey(), app.getUser_2(), app.getDevice());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();

		trackPantalla("MyBookings", this.getClass().getSimpleName());
		trackPantallaMeta("MyBookings", this.getClass().getSimpleName());

		// Bookings are fetched again on every resume, so changes made on other screens show up.
		service.getUserBooking(country.getApi(), app.getKey(), app.getUser_2(), app.getDevice());
	}

	@Override
	protected void onDestroy() {
		service.deleteObserver(this);
		super.onDestroy();
	}

	@Override
	public void onCommentClick(int position) {
		Booking booking = bookings.get(position);

		Intent i = new Intent(this, ComentarActivity.class);
		i.putExtra("booking", booking);
		startActivity(i);
	}

	@Override
	public void onReservarClick(int position) {
		Booking booking = bookings.get(position);

		Intent i = new Intent(this, ConfirmationBookingActivity.class);
		// The motel code also goes into the shared "code" preference, as it does when a motel is
		// opened from the results screen.
		i.putExtra("code", booking.getMotelCode());
		i.putExtra("tipo", booking.getRoomTypeCode());
		// The confirmation screen takes the rate from app.getPrice().
		app.setPrice(Util.getRoomPrice(app.getPreciosByMotelRoom(realm, booking.getMotelCode(), booking.getRoomTypeCode()), booking.getRoomPriceCode()));
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("code", booking.getMotelCode());
		editor.apply();
		startActivity(i);
	}

	@Override
	public void onShowCommentClick(int position) {
		Booking booking = bookings.get(position);

		Intent i = new Intent(this, ComentarActivity.class);
		i.putExtra("booking", booking);
		startActivity(i);
	}

	@Override
	public void onDeleteClick(final int position) {
		final Booking booking = bookings.get(position);

		// The booking is hidden only when the user confirms in the dialog, and the reload follows
		// through the "hidden" notice.
		showOptionalDialog("¿Estás seguro de eliminar esta reserva de tu historial?", getString(R.string.cancelar), getString(R.string.delete), new MaterialDialog.SingleButtonCallback() {
			@Override
			public void onClick(MaterialDialog dialog, DialogAction which) {
				service.hideBooking(country.getApi(), app.getKey(), app.getUser_2(), booking.getBooking());
			}
		});
	}
}
