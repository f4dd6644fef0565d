/*
 * Stand-in for ScrollGalleryView's MediaLoader (com.veinhorn.scrollgalleryview.loader). The
 * library is served by no package registry this build can use, so this project keeps its own
 * gallery with the members its code calls; see ScrollGalleryView.
 *
 * A loader puts one medium into an ImageView, full size (loadMedia) or as a thumbnail
 * (loadThumbnail), and calls the callback once it is shown.
 */
package com.veinhorn.scrollgalleryview.loader;

import android.content.Context;
import android.widget.ImageView;

public interface MediaLoader {

    interface SuccessCallback {

        void onSuccess();
    }

    boolean isImage();

    void loadMedia(Context context, ImageView imageView, SuccessCallback callback);

    void loadThumbnail(Context context, ImageView thumbnailView, SuccessCallback callback);
}
