/*
 * Shows a fixed notice, in the general dialog layout, that the estimated arrival time is longer
 * than the room's hold time, with a single accept button. During attach the host activity is kept
 * as the dialogBookingDistanceReserva listener, and pressing accept notifies it before dismissing.
 * show commits the fragment in its own transaction and logs, rather than throws, an
 * IllegalStateException such as one raised after the manager has saved its state.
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
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cl.torvitro.moteles.R;

public class DialogBooking_distancereserva extends DialogBooking  {

	/**
	 * Takes no arguments: the message is fixed in onCreateDialog, so nothing needs to be kept in a
	 * Bundle.
	 */
	public static final DialogBooking_distancereserva newInstance() {
		DialogBooking_distancereserva frag = new DialogBooking_distancereserva();

		return frag;
	}


	/**
	 * Set only when the attached host implements the interface; otherwise it stays null.
	 */
	private dialogBookingDistanceReserva mListener;

	public  interface dialogBookingDistanceReserva {
		void onDialogDistanceReservaAceptar();
	}


	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if(context instanceof dialogBookingDistanceReserva)
		{
			mListener = (dialogBookingDistanceReserva) context;
		}
	}

	/**
	 * The Activity overload assigns the listener only below API level 23; from 23 up, the Context
	 * overload alone does it.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Verify that the host activity implements the callback interface
		if(Build.VERSION.SDK_INT < 23)
		{
			if(activity instanceof  dialogBookingDistanceReserva)
			{
				mListener = (dialogBookingDistanceReserva) activity;
			}
		}
	}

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
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.MyDialogThemev2);
		LayoutInflater inflater = getActivity().getLayoutInflater();


		View v = inflater.inflate(R.layout.dialog_general_v2, null);

		final TextView textTitulo = (TextView) v.findViewById(R.id.textView_titulo);
		final TextView textTexto = (TextView) v.findViewById(R.id.textView_texto);
		TextView buttonCerrar = (TextView) v.findViewById(R.id.button_cerrar);

		buttonCerrar.setText(R.string.aceptar);
		// The title is left empty, so the body text carries the whole notice.
		textTitulo.setText("");
		textTexto.setText("El tiempo estimado de llegada es mayor al tiempo de espera de la habitación.\nAcércate más para poder reservar.");


		buttonCerrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The host is told before dismissal, so its handler runs while the dialog is still
				// showing.
				mListener.onDialogDistanceReservaAceptar();
				getDialog().dismiss();
			}
		});

		builder.setCancelable(false);
		builder.setView(v);

		return builder.create();

	}

}
