/*
 * Glide target base that gives Glide a fixed size at once and carries a Context and an ImageView
 * for subclasses, which still have to implement the resource callbacks. The only public
 * constructor uses Target.SIZE_ORIGINAL for both sides, so images load at full size and the check
 * in getSize cannot fail through it.
 */
package cl.torvitro.moteles.util;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;

public abstract class CustomTarget<Z> extends BaseTarget<Z> {
    private final int width;
    private final int height;
    private final Context context;
    private final ImageView imageView;

    public CustomTarget(Context context, ImageView imageView) {
        this(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL, context, imageView);
    }

    private CustomTarget(int width, int height, Context context, ImageView imageView) {
        this.width = width;
        this.height = height;
        this.context = context;
        this.imageView = imageView;
    }

    /**
     * Nothing to remove, since getSize answers synchronously and never keeps the callback.
     */
    @Override
    public void removeCallback(@NonNull SizeReadyCallback cb) {
        // No-op.
    }

    @Override
    public void getSize(@NonNull SizeReadyCallback cb) {
        if (!com.bumptech.glide.util.Util.isValidDimensions(width, height)) {
            throw new IllegalArgumentException("Width and height must both be > 0 or"
                    + " Target#SIZE_ORIGINAL, but given width: " + width + " and height: " + height
                    + ", either provide dimensions in the constructor or call override()");
        }
        cb.onSizeReady(width, height);
    }

    public Context getContext() {
        return context;
    }

    public ImageView getImageView() {
        return imageView;
    }
}
