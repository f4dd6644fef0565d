/*
 * Asks the user to confirm a phone call to a motel, using a custom layout inside an AlertDialog.
 * newInstance stores the number and motel name as arguments, and onCreateDialog fills the layout
 * from them. The dial button passes the '+'-prefixed number to the host, which attached as
 * dialogLlamarListener, and then closes the dialog. The custom show adds the fragment through a
 * plain transaction and swallows the state-loss exception.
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

public class Dialog_llamar_v2 extends DialogFragment {


    private Button aceptar;
    private String numero;
    private String motel;

    private Button cancelar;
    private TextView texto;

    private Dialog dialog;

    private dialogLlamarListener mListener;

    public interface dialogLlamarListener {
        void onDialogLlamarAceptar(String numero);
    }

    public static final Dialog_llamar_v2 newInstance(String numero, String motel) {
        Dialog_llamar_v2 f = new Dialog_llamar_v2();
        Bundle bdl = new Bundle(2);
        bdl.putSerializable("numero", numero);
        bdl.putSerializable("motel", motel);
        f.setArguments(bdl);
        return f;
    }

    /**
     * commit() throws IllegalStateException once the host has saved its state; the exception is
     * only logged, so in that case the dialog is simply never shown.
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
        if (context instanceof dialogLlamarListener) {
            mListener = (dialogLlamarListener) context;
        }
    }


    /**
     * Below API 23 the listener is also taken from the Activity passed to this overload.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (Build.VERSION.SDK_INT < 23) {
            if (activity instanceof dialogLlamarListener){
                mListener = (dialogLlamarListener) activity;
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // These values come from newInstance and feed both the prompt and the listener call.
        numero = getArguments().getString("numero");
        motel = getArguments().getString("motel");

        // The builder is themed with MyDialogThemev2, and all visible content comes from the
        // inflated layout.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.MyDialogThemev2);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_llamar_v2, null);

        TextView textoTitulo = (TextView) layout.findViewById(R.id.textView_titulo);
        TextView textoLlamar = (TextView) layout.findViewById(R.id.textView_llamar);

        TextView botonIniciar = (TextView) layout.findViewById(R.id.button_iniciar);
        TextView botonCancelar = (TextView) layout.findViewById(R.id.button_cancelar);

        // Html.fromHtml renders only the number in colour; the motel name is inserted into the
        // HTML unescaped, so markup in it would be interpreted.
        textoLlamar.setText(Html.fromHtml("¿Llamar a " + motel + " al número <font color='#D01E4B'>+" + numero + "</font>?"));

        botonIniciar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The host is notified before the dialog closes; getDialog() returns the
                // AlertDialog created at the end of this method.
                mListener.onDialogLlamarAceptar("+" + numero);
                getDialog().dismiss();
            }
        });

        botonCancelar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Cancel only closes the dialog and never calls the listener.
                getDialog().dismiss();
            }
        });

        builder.setView(layout);
        return builder.create();
    }
}
