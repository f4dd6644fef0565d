/*
 * Shows a promotion whose title and description are rendered from HTML. A "ver" button hands the
 * host the motel id, the title and the offer id. newInstance packs the four values into arguments,
 * and onCreateDialog unpacks them into fields read by the button handler. The host attaches as
 * dialogVerMotelListener. The custom show logs rather than throws when the transaction cannot be
 * committed.
 */
package cl.torvitro.moteles.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cl.torvitro.moteles.R;

public class Dialog_promocion extends DialogFragment {


    private Button vermotel;
    private String titulo;
    private String descripcion;
    /**
     * Motel id taken from the arguments; it is sent back unchanged to the listener together with
     * offerId.
     */
    private int motel;
    private int offerId;

    private Button cancelar;
    private TextView texto;

    private Dialog dialog;

    private dialogVerMotelListener mListener;

    public interface dialogVerMotelListener {
        /**
         * Receives the motel id, the promotion title exactly as passed in (still containing any
         * HTML), and the promotion id.
         */
        void onDialogVerMotel(int idmotel, String titulo, int offerId);
    }

    /**
     * The two ints are boxed to Integer by putSerializable, and getInt in onCreateDialog reads
     * them back as primitives; a missing key would read as 0.
     */
    public static final Dialog_promocion newInstance(String titulo, String descripcion, int motel, int idPromocion) {
        Dialog_promocion f = new Dialog_promocion();
        Bundle bdl = new Bundle(3);
        bdl.putSerializable("titulo", titulo);
        bdl.putSerializable("descripcion", descripcion);
        bdl.putSerializable("motel", motel);
        bdl.putSerializable("offerId", idPromocion);
        f.setArguments(bdl);
        return f;
    }
    
    /**
     * If the host has already saved its state, commit() throws IllegalStateException; the
     * exception is logged and nothing is shown.
     */
    public void show(FragmentManager manager, String tag) {
    	try  {
    		
    		FragmentTransaction ft = manager.beginTransaction();
    		ft.add(this, tag);
    		ft.commit();
    	}catch(IllegalStateException e) {
    		
    		Log.d("Error Dialog en Vacio", "Exception", e);
    	}
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof dialogVerMotelListener) {
            mListener = (dialogVerMotelListener) context;
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // On API levels below 23, the Activity overload also assigns the listener when the
        // activity implements the interface.
        if (Build.VERSION.SDK_INT < 23) {
            if (activity instanceof dialogVerMotelListener){
                mListener = (dialogVerMotelListener) activity;
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The fields must be set here because the button handler below reads them when clicked.
        titulo = getArguments().getString("titulo");
        descripcion = getArguments().getString("descripcion");
        motel = getArguments().getInt("motel");
        offerId = getArguments().getInt("offerId");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.MyDialogThemev2);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_promocion_v2, null);

        TextView textoTitulo = (TextView) layout.findViewById(R.id.textView_titulo);
        TextView textoTexto = (TextView) layout.findViewById(R.id.textView_texto);

        TextView botonVer = (TextView) layout.findViewById(R.id.button_ver);
        TextView botonCancelar = (TextView) layout.findViewById(R.id.button_cancelar);

        // Both strings are parsed as HTML, so tags such as <b> in the title or description are
        // rendered, not shown as text.
        textoTitulo.setText(Html.fromHtml(titulo));
        textoTexto.setText(Html.fromHtml(descripcion));

        botonVer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Passes the raw title, not the rendered text, and closes the dialog only after
                // the listener returns.
                mListener.onDialogVerMotel(motel, titulo, offerId);
                getDialog().dismiss();
            }
        });

        botonCancelar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Cancel closes the dialog without calling the listener.
                getDialog().dismiss();
            }
        });

        builder.setView(layout);
        return builder.create();
    }
}
