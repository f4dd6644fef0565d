/*
 * Radio button whose left drawable is a snapshot of an inflated layout holding an image and a
 * text. That layout is never attached to the window. Instead redrawLayout measures it, renders it
 * to a bitmap and sets the bitmap as the compound drawable. Text changes therefore have to go
 * through setTextWith, and a change made directly on the public imageView or textView stays
 * invisible until the next redraw.
 */
package cl.torvitro.moteles.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatRadioButton;

import cl.torvitro.moteles.R;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class CustomRadioReserva extends AppCompatRadioButton {

    public View view;
    public ImageView imageView;
    public TextView textView;

    public CustomRadioReserva(Context context) {
        super(context);
        init(context);
    }

    public CustomRadioReserva(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomRadioReserva(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private RequestListener<Bitmap> requestListener = new RequestListener<Bitmap>() {
        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
            return false;
        }

        @Override
        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
            imageView.setImageBitmap(resource);
            redrawLayout();
            return false;
        }
    };

    public void setTextWith(@StringRes int id){
        textView.setText(id);
        redrawLayout();
    }

    public void setTextWith(CharSequence text){
        textView.setText(text);
        redrawLayout();
    }

    private void init(Context context){
        // Inflated with a null parent, so the root gets no layout params from a parent; it is
        // drawn only offscreen, by redrawLayout.
        view = LayoutInflater.from(context).inflate(R.layout.layout_radio_reserva, null);
        textView     = view.findViewById(R.id.textView);
        imageView    = view.findViewById(R.id.imageView);

        redrawLayout();
    }

    private void redrawLayout() {
        view.setDrawingCacheEnabled(true);

        // this is the important code :)
        // Without it the view will have a dimension of 0,0 and the bitmap will be null
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        view.buildDrawingCache(true);
        // The bitmap is taken before the cache is switched off at the end, since disabling the
        // drawing cache discards it.
        Bitmap b = Bitmap.createBitmap(view.getDrawingCache());

        // Uses the bitmap's intrinsic size for the left drawable, so the button grows with the
        // measured layout, and the other three sides are cleared.
        setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), b), null, null, null);
        view.setDrawingCacheEnabled(false); // clear drawing cache
    }

    private int dp2px(Context context, int dp){
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }


}
