/*
 * Collects the contact details needed to confirm a booking payment: a phone number checked by a
 * country-code picker, an optional name and, for scheduled bookings, an email and an
 * anonymous-booking choice. Booking data enters through the newInstance arguments and is copied
 * into fields in onCreateDialog. onSaveInstanceState writes those fields back out, so a recreated
 * dialog reads them from the saved state instead. The picker's listener keeps phone validity in
 * numero_valido, which is checked when accept is pressed; a form that passes goes to the host's
 * onDialogBookingPagoDirectoAceptar, while the close icon reports
 * onDialogBookingNotPaymentCancelar.
 */
package cl.torvitro.moteles.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.data.model.Country;

import com.hbb20.CountryCodePicker;

import java.text.NumberFormat;
import java.util.Locale;

public class DialogBooking_paymentmethod extends DialogBooking {

	private dialogBookingPayment mListener;

	/**
	 * These fields mirror the argument keys one to one; onCreateDialog fills them and
	 * onSaveInstanceState saves them under the same names.
	 */
	int tiempoespera;
	String tipo;
	int hora;
	String motel;
	int precio;
	String night;
	String telefono = "";
	String correo = "";
	Boolean reserva_anonima = false;
	/**
	 * Starts false and changes only through the picker's validity listener, so accept is rejected
	 * until the picker has reported a valid number.
	 */
	Boolean numero_valido = false;
	int country;
	String booking_type;

	public static final DialogBooking_paymentmethod newInstance(String tipo, int hora, String motel, int precio, int tiempoespera, String night, String telefono, String correo, Country country, String booking_type) {
		DialogBooking_paymentmethod frag = new DialogBooking_paymentmethod();

		Bundle bundle = new Bundle();
		bundle.putSerializable("tipo", tipo);
		bundle.putSerializable("hora", hora);
		bundle.putSerializable("motel", motel);
		bundle.putSerializable("precio", precio);
		bundle.putSerializable("tiempoespera", tiempoespera);
		bundle.putSerializable("night", night);
		// Only the country's code is stored, and it is read back with getInt, so it must be an
		// Integer; 1 selects Colombia and any other value selects Chile.
		bundle.putSerializable("country", country.getCode());
		bundle.putSerializable("booking_type", booking_type);
		bundle.putSerializable("telefono", telefono);
		bundle.putSerializable("correo", correo);
		frag.setArguments(bundle);

		return frag;
	}

	private int opcionSeleccionada = 1;

	private Button boton_si;
	private Button boton_no;
	ImageView opcionImg1;
	ImageView opcionImg2;

	public  interface dialogBookingPayment {
		void onDialogBookingPaymentAceptar();
		void onDialogBookingNotPaymentCancelar();
		/**
		 * reserva_anonima arrives as 1 or 0 from the checkbox, and telefono is the picker's full
		 * number with a leading plus.
		 */
		void onDialogBookingPagoDirectoAceptar(String telefono, String correo, int reserva_anonima, String booking_type, String nombre);
	}

	@Override
	public void show(FragmentManager fragmentManager, String tag) {
		try {
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.add(this, tag);
			ft.commit();
		} catch (IllegalStateException e) {
			Log.d("Error Dialog en Vacio", "Exception", e);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if(context instanceof dialogBookingPayment)
		{
			mListener = (dialogBookingPayment) context;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Verify that the host activity implements the callback interface
		if(Build.VERSION.SDK_INT < 23)
		{
			if(activity instanceof  dialogBookingPayment)
			{
				mListener = (dialogBookingPayment) activity;
			}
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Saved state takes priority over the arguments, so values written by onSaveInstanceState
		// are used after recreation.
		if(savedInstanceState != null)
		{
			Log.e("RECOVERING", "SAVED INSTANCE");
			tiempoespera = savedInstanceState.getInt("tiempoespera");
			tipo = savedInstanceState.getString("tipo");
			hora = savedInstanceState.getInt("hora");
			motel = savedInstanceState.getString("motel");
			precio = savedInstanceState.getInt("precio");
			night = savedInstanceState.getString("night");
			telefono = savedInstanceState.getString("telefono");
			correo = savedInstanceState.getString("correo");
			country = savedInstanceState.getInt("country");
			booking_type = savedInstanceState.getString("booking_type");
		}
		else
		{
			tiempoespera = getArguments().getInt("tiempoespera", 0);
			tipo = getArguments().getString("tipo");
			hora = getArguments().getInt("hora");
			motel = getArguments().getString("motel");
			precio = getArguments().getInt("precio");
			night = getArguments().getString("night");
			telefono = getArguments().getString("telefono");
			correo = getArguments().getString("correo");
			country = getArguments().getInt("country");
			booking_type = getArguments().getString("booking_type");
		}

		NumberFormat formatoNumero = NumberFormat.getCurrencyInstance(new Locale("es", "CL"));
		String numeroFormateado = formatoNumero.format(precio);


		androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.MyDialogThemev2);
		LayoutInflater inflater = getActivity().getLayoutInflater();


		View v = inflater.inflate(R.layout.dialog_metodo_pago_pre_prod, null);

		final CheckBox chkReservaAnonima = (CheckBox) v.findViewById(R.id.chkReservaAnonima);
		final TextView lblErrorTelefono = (TextView) v.findViewById(R.id.lblErrorTelefono);
		TextView txtInfoTelefono = (TextView) v.findViewById(R.id.txtInfoTelefono);
		TextView txtRecuerda = (TextView) v.findViewById(R.id.txtRecuerda);

		CountryCodePicker txtCountryPopup = (CountryCodePicker) v.findViewById(R.id.txtCountryPopup);
		EditText txtTelefonoPopup = (EditText) v.findViewById(R.id.txtTelefonoPopup);
		EditText txtNamePopup = (EditText) v.findViewById(R.id.txtNamePopup);
		EditText txtCorreoPopup = (EditText) v.findViewById(R.id.txtCorreoPopup);
		TextView buttonAceptar = (TextView) v.findViewById(R.id.button_aceptar);
		ImageView btnClose = (ImageView) v.findViewById(R.id.btnClose);
		final LinearLayout layout = (LinearLayout) v.findViewById(R.id.linearWarning);

		// For example, country 1 gives the +57 sample and CO as default; any other code, including
		// 0 from a missing key, gives the +56 sample and CL.
		if (country == 1){
			txtInfoTelefono.setText("Ej: +573001234567");
			txtCountryPopup.setDefaultCountryUsingNameCode("CO");
		}else{
			txtInfoTelefono.setText("Ej: +56987654321");
			txtCountryPopup.setDefaultCountryUsingNameCode("CL");
		}

		// Linking the edit text lets the picker combine the selected country code with the typed
		// digits for validation and for getFullNumberWithPlus.
		txtCountryPopup.registerCarrierNumberEditText(txtTelefonoPopup);
		txtRecuerda.setText("¡Recuerda! una vez generado tu código tendrás "+ tiempoespera +" minutos para presentarlo en el motel.");

		// The picker splits a prefilled phone into country and local number; empty strings leave
		// the fields blank.
		if (!telefono.equals("")){
			txtCountryPopup.setFullNumber(telefono);
		}
		if (!correo.equals("")){
			txtCorreoPopup.setText(correo);
		}
		// Only scheduled bookings show the email field and the anonymous checkbox and hide the
		// warning and phone example; other types keep the layout's defaults.
		if (booking_type.equals("scheduled")) {
			layout.setVisibility(LinearLayout.GONE);
			txtInfoTelefono.setVisibility(TextView.GONE);
			txtCorreoPopup.setVisibility(EditText.VISIBLE);
			chkReservaAnonima.setVisibility(CheckBox.VISIBLE);
			buttonAceptar.setText("Pagar online");
		}

		// The listener both records validity for the accept button and shows or hides the error
		// label as the number changes.
		txtCountryPopup.setPhoneNumberValidityChangeListener(new CountryCodePicker.PhoneNumberValidityChangeListener() {
			@Override
			public void onValidityChanged(boolean isValidNumber) {
				numero_valido = isValidNumber;
				if (!isValidNumber){
					lblErrorTelefono.setText("Número de teléfono inválido");
					lblErrorTelefono.setVisibility(TextView.VISIBLE);
				}else{
					lblErrorTelefono.setVisibility(TextView.GONE);
				}
			}
		});

		buttonAceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in order and stop at the first failure, each reporting through
				// the same label: empty phone, then invalid phone, then missing email for
				// scheduled bookings only.
				if(txtTelefonoPopup.getText().toString().trim().equals("")){
					lblErrorTelefono.setText("Debe ingresar su número de teléfono");
					lblErrorTelefono.setVisibility(TextView.VISIBLE);
				}else if(!numero_valido){
					lblErrorTelefono.setText("Número de teléfono inválido");
					lblErrorTelefono.setVisibility(TextView.VISIBLE);
				}else if(txtCorreoPopup.getText().toString().trim().equals("") && booking_type.equals("scheduled")){
					lblErrorTelefono.setText("Debe ingresar su correo electrónico");
					lblErrorTelefono.setVisibility(TextView.VISIBLE);
				} else{
					lblErrorTelefono.setVisibility(TextView.GONE);
					Log.e("TXT TELEFONO", ":"+txtCountryPopup.getFullNumberWithPlus().trim());
					if(chkReservaAnonima.isChecked()){
						reserva_anonima = true;
					}else{
						reserva_anonima = false;
					}
					// The checkbox becomes 1 when checked and 0 otherwise for the callback.
					int reserva = chkReservaAnonima.isChecked() ? 1 : 0;
					// The host is notified before dismissal; the email and name are trimmed, and
					// the name may be empty.
					mListener.onDialogBookingPagoDirectoAceptar(txtCountryPopup.getFullNumberWithPlus(), txtCorreoPopup.getText().toString().trim(), reserva, booking_type, txtNamePopup.getText().toString().trim());
					getDialog().dismiss();
				}
			}
		});

		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing reports a cancellation to the host and then dismisses.
				mListener.onDialogBookingNotPaymentCancelar();
				getDialog().dismiss();
			}
		});


		builder.setCancelable(false);
		builder.setView(v);

		return builder.create();

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		// telefono and correo hold the values given at creation, not the user's edits, because the
		// inputs are never copied back into these fields.
		outState.putInt("tiempoespera", tiempoespera);
		outState.putString("tipo", tipo);
		outState.putInt("hora", hora);
		outState.putString("motel", motel);
		outState.putInt("precio", precio);
		outState.putString("night", night);
		outState.putString("telefono", telefono);
		outState.putString("correo", correo);
		outState.putInt("country", country);
		outState.putString("booking_type", booking_type);

		super.onSaveInstanceState(outState);
	}
}
