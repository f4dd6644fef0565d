/*
 * Asks the user to confirm calling a motel at a given number, using a MaterialDialog with call and
 * cancel buttons. newInstance stores the motel name and number as arguments, and onCreateDialog
 * reads them back to build the question. The positive button hands the number to the host activity
 * that implements dialogBookingLlamar, which is kept during attach. Because autoDismiss is off,
 * each button dismisses the dialog itself.
 */
package cl.torvitro.moteles.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cl.torvitro.moteles.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class DialogBooking_llamar extends DialogBooking  {

	public static final DialogBooking_llamar newInstance(String motel, String numero) {
		DialogBooking_llamar frag = new DialogBooking_llamar();

		Bundle bundle = new Bundle();
		// The strings are stored with putSerializable and read back with getString, which works
		// because the stored object is a String.
		bundle.putSerializable("motel", motel);
		bundle.putSerializable("numero", numero);
		frag.setArguments(bundle);

		return frag;
	}

	private Button boton_si;
	private Button boton_no;
	private TextView mensaje;
	/**
	 * Kept as a field so the positive-button callback can pass on the number read in
	 * onCreateDialog.
	 */
	private String numero;

	private dialogBookingLlamar mListener;

	public  interface dialogBookingLlamar {
		void onDialogBookingLlamarAceptar(String numero);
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
		if(context instanceof dialogBookingLlamar)
		{
			mListener = (dialogBookingLlamar) context;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Verify that the host activity implements the callback interface
		if(Build.VERSION.SDK_INT < 23)
		{
			if(activity instanceof  dialogBookingLlamar)
			{
				mListener = (dialogBookingLlamar) activity;
			}
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		String motel = getArguments().getString("motel");
		// The question adds a plus sign before the number: motel A and 56912345678 give "¿Llamar a
		// A al número +56912345678?".
		numero = getArguments().getString("numero");

		return new MaterialDialog.Builder(getContext())
				.content("¿Llamar a "+motel+" al número +"+numero+"?")
				.backgroundColor(ContextCompat.getColor(getContext(), R.color.white))
				.positiveText(R.string.llamar)
				.negativeText(R.string.cancelar)
				.titleColor(ContextCompat.getColor(getContext(), R.color.black))
				.contentColor(ContextCompat.getColor(getContext(), R.color.black))
				.autoDismiss(false)
				.cancelable(false)
				.onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						dialog.dismiss();
					}
				})
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						// Dismissal comes first and the host receives the number afterwards, the
						// reverse of the order in the distance dialog.
						dialog.dismiss();
						mListener.onDialogBookingLlamarAceptar(numero);
					}
				})
				.build();

	}

}
