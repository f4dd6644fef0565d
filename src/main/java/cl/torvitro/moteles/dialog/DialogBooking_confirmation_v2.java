/*
 * Shows a header, a title, an HTML description and a remote image, then lets the user accept or
 * cancel, with the meaning of accept decided by the title. newInstance stores four strings in the
 * arguments. onCreateDialog reads them, renders the texts as HTML and loads the image with Glide
 * at a size taken from the screen width. A title starting with "Motel" turns accept into a
 * view-motel action, while any other title adds a booking question and a plain accept. The title
 * is kept in a field because the accept click tests it again later.
 */
package cl.torvitro.moteles.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import cl.torvitro.moteles.R;

public class DialogBooking_confirmation_v2 extends DialogBooking {

    private Button boton_si;
    private Button boton_no;

    /**
     * Set in onCreateDialog and read again by the accept click handler, so the chosen label and
     * the callback that fires both come from the same prefix check.
     */
    String titulo;

    /**
     * All four values go into the arguments bundle; imagen is later passed straight to Glide as
     * the load model.
     */
    public static final DialogBooking_confirmation_v2 newInstance(String vCabecera, String vTitulo, String vMensaje, String vImagen) {
        DialogBooking_confirmation_v2 f = new DialogBooking_confirmation_v2();
        Bundle bdl = new Bundle();
        bdl.putSerializable("cabecera", vCabecera);
        bdl.putSerializable("titulo", vTitulo);
        bdl.putSerializable("mensaje", vMensaje);
        bdl.putSerializable("imagen", vImagen);
        f.setArguments(bdl);
        return f;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // A commit that fails with IllegalStateException is logged at debug level, and the dialog
        // is not shown.
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commit();
        } catch (IllegalStateException e) {
            Log.d("Error Dialog en Vacio", "Exception", e);
        }
    }

    /**
     * El (Activity activity) está deprecated desde el level 23, por lo que se debe hacer de la
     * siguiente forma
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The interface checked here is this class's own nested type, not the one in
        // DialogBooking_confirmation, so a host must implement this one to be captured.
        if (context instanceof dialogBookingConfirmation) {
            mListener = (dialogBookingConfirmation) context;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Below API level M the same cast is repeated in the Activity callback.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (activity instanceof dialogBookingConfirmation) {
                mListener = (dialogBookingConfirmation) activity;
            }
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final String cabecera = getArguments().getString("cabecera");
        titulo = getArguments().getString("titulo");
        final String mensaje = getArguments().getString("mensaje");
        final String imagen = getArguments().getString("imagen");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogThemev2);
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        final View v = inflater.inflate(R.layout.dialogbooking_change_booking, null);

        TextView textViewCabecera = v.findViewById(R.id.lblCabecera);
        TextView textViewTitulo = v.findViewById(R.id.lblTitulo);
        TextView textViewDescripcion = v.findViewById(R.id.lblDescripcion);
        TextView botonAceptar = v.findViewById(R.id.button_aceptar);
        TextView botonCancelar = v.findViewById(R.id.button_cancelar);
        final ImageView imageView_motel =  v.findViewById(R.id.imageView_motel);

        // Html.fromHtml lets the caller put markup such as line breaks or bold in these strings.
        textViewCabecera.setText(Html.fromHtml(cabecera));
        textViewTitulo.setText(Html.fromHtml(titulo));

        // The prefix check is case-sensitive: "Motel Sol" takes this branch and shows the
        // view-motel label, while "motel sol" or "Habitación" takes the else branch.
        if(titulo.startsWith("Motel")) {
            botonAceptar.setText(R.string.ver_motel);
            textViewDescripcion.setText(Html.fromHtml(mensaje));
        }else{
            botonAceptar.setText(R.string.aceptar);
            // Appends a line break and the question, so the message "Suite libre" renders as
            // "Suite libre" with "¿Te gustaría reservarla?" on the next line.
            textViewDescripcion.setText(Html.fromHtml(mensaje + "<br>" + "¿Te gustaría reservarla?"));
        }

        botonCancelar.setText(R.string.cancelar);

        // getSize fills the point with the display size in pixels, and the width feeds the image
        // request below.
        Display pantalla = getActivity().getWindowManager().getDefaultDisplay();
        Point tamaño = new Point();
        pantalla.getSize(tamaño);

        int ancho = tamaño.x;
        int alto = tamaño.y;

        RequestOptions options;
        // override with a single value requests a square of that size. On a 1080-pixel-wide screen
        // Glide loads a 1080 by 1080 image and center-crops it, and the placeholder drawable shows
        // while loading and again on error.
        options = new RequestOptions()
                .centerCrop()
                .override(ancho)
                .placeholder(R.drawable.no_picture_large_2)
                .error(R.drawable.no_picture_large_2);

            Glide
                    .with(getActivity())
                    .load(imagen)
                    .apply(options)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // On success the view's scale type is switched to center crop so the
                            // loaded image fills it.
                            imageView_motel.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            // Returning false lets Glide still deliver the drawable to the target
                            // itself.
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false here leaves Glide to show the error drawable set in
                            // the options.
                            return false;
                        }
                    })
                    .into(imageView_motel);

        botonAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-tests the stored title so the callback matches the label chosen above.
                if(titulo.startsWith("Motel")) {
                    mListener.onDialogBookingConfirmationAceptarVerMotel();
                }else{
                    mListener.onDialogBookingConfirmationAceptar();
                }

                DialogBooking_confirmation_v2.this.getDialog().dismiss();
            }
        });

        botonCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel uses the same callback for both kinds of title.
                mListener.onDialogBookingConfirmationCancelar();
                DialogBooking_confirmation_v2.this.getDialog().dismiss();
            }
        });

        // The dialog is not cancellable, so the user leaves through one of the two buttons.
        builder.setCancelable(false);
        builder.setView(v);

        return builder.create();
    }

    private dialogBookingConfirmation mListener;

    /**
     * Holds three callbacks: plain accept for the booking question, accept for the "Motel" title
     * case, and cancel.
     */
    public interface dialogBookingConfirmation
    {
        void onDialogBookingConfirmationAceptar();
        void onDialogBookingConfirmationAceptarVerMotel();
        void onDialogBookingConfirmationCancelar();
    }
}
