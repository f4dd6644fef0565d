/*
 * Shows a message supplied by the caller in the general dialog layout, with a single accept button
 * that closes it. The text is passed as a fragment argument, so it is rebuilt from the arguments
 * each time the dialog is created. The host activity is kept as the dialogBookingOverdue listener
 * when it implements that interface. show logs an IllegalStateException from its commit instead of
 * passing it on.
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
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cl.torvitro.moteles.R;

public class DialogBooking_overdue extends DialogBooking  {

	/**
	 * The message is stored under the key mensaje and read with getString in onCreateDialog; a
	 * null message leaves the body text empty.
	 */
	public static final DialogBooking_overdue newInstance(String mensaje) {
		DialogBooking_overdue frag = new DialogBooking_overdue();

		Bundle bundle = new Bundle();
		bundle.putSerializable("mensaje", mensaje);
		frag.setArguments(bundle);

		return frag;
	}

	private Button boton_aceptar;

	private dialogBookingOverdue mListener;

	public  interface dialogBookingOverdue {
		void onDialogOverdueAceptar();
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
	public void onAttach(Context context) {
		super.onAttach(context);
		if(context instanceof dialogBookingOverdue)
		{
			mListener = (dialogBookingOverdue) context;
		}
	}

	/**
	 * Below API level 23 the Activity overload sets the listener; at 23 and above only the Context
	 * overload sets it.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Verify that the host activity implements the callback interface
		if(Build.VERSION.SDK_INT < 23)
		{
			if(activity instanceof  dialogBookingOverdue)
			{
				mListener = (dialogBookingOverdue) activity;
			}
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		String mensaje = getArguments().getString("mensaje");

		androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.MyDialogThemev2);
		LayoutInflater inflater = getActivity().getLayoutInflater();


		View v = inflater.inflate(R.layout.dialog_general_v2, null);

		final TextView textTitulo = (TextView) v.findViewById(R.id.textView_titulo);
		final TextView textTexto = (TextView) v.findViewById(R.id.textView_texto);
		TextView buttonCerrar = (TextView) v.findViewById(R.id.button_cerrar);

		buttonCerrar.setText(R.string.aceptar);
		// The title stays blank, so the message argument is the whole notice.
		textTitulo.setText("");
		textTexto.setText(mensaje);


		buttonCerrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDialog().dismiss();
			}
		});

		builder.setCancelable(false);
		builder.setView(v);

		return builder.create();

	}

}
