/*
 * Shows one service as a row with its name and an icon loaded by Glide from the image base URL
 * plus the service's image path. The loaded drawable is tinted with the app's primary color before
 * it is placed in the view, so icons share one color whatever the source image looks like.
 */
package cl.torvitro.moteles.adapter.holder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.data.model.Service;
import cl.torvitro.moteles.util.CustomTarget;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.Locale;

public class ServiceViewHolder extends RecyclerView.ViewHolder {

    private Locale DISPLAY_LOCALE = new Locale("es", "CL");

    TextView textViewServiceName;
    ImageView imageViewServiceImage;

    private ArrayList<Service> services;
    private String imagesApi;

    /**
     * Only the two row views and the base URL are captured; the service itself arrives later
     * through bindService.
     */
    public ServiceViewHolder(View itemView, String imagesApi) {
        super(itemView);

        this.textViewServiceName = (TextView) itemView.findViewById(R.id.textViewServiceName);
        this.imageViewServiceImage = (ImageView) itemView.findViewById(R.id.imageViewServiceImage);

        this.imagesApi = imagesApi;
    }

    /**
     * Called for each recycled row; the name is set immediately while the icon arrives
     * asynchronously through the custom target.
     */
    public void bindService(final Service service) {
        textViewServiceName.setText(service.getName());

        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.no_picture)
                .error(R.drawable.no_picture);

        // A CustomTarget is used instead of into(ImageView) so the drawable can be tinted before
        // display; the context and image view given here are what getContext() and getImageView()
        // return below.
        Glide.with(itemView.getContext())
                .load(imagesApi + service.getImage())
                .apply(requestOptions)
                .into(new CustomTarget<Drawable>(itemView.getContext(), imageViewServiceImage) {
                    @Override
                    public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                        Drawable viewImage = drawable;

                        // Tint the service icon with the app's primary color
                        DrawableCompat.setTint(viewImage, ContextCompat.getColor(getContext(), R.color.primaryColor));
                        // The tinted drawable is set by hand because this target, not Glide, owns
                        // placing the image in the view.
                        getImageView().setImageDrawable(viewImage);
                    }
                });
    }
}
