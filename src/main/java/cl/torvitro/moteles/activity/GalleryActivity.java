/*
 * Shows a zoomable, swipeable image gallery for either a whole motel or a single room type,
 * depending on the "type" extra. onCreate reads the motel and room codes from the launching
 * intent. It builds one MediaInfo per picture by joining the country's image base, the motel code,
 * the room type code and a 1-based index into a .jpg URL, then hands the list to the
 * ScrollGalleryView. Each picture is fetched lazily through the inner GlideImageLoader, which the
 * gallery calls separately for the full-size page and for its thumbnail strip.
 */
package cl.torvitro.moteles.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.aplication.MotelApplication;
import cl.torvitro.moteles.objeto.RoomType;
import cl.torvitro.moteles.util.Util;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.veinhorn.scrollgalleryview.MediaInfo;
import com.veinhorn.scrollgalleryview.ScrollGalleryView;
import com.veinhorn.scrollgalleryview.loader.MediaLoader;

import java.util.ArrayList;
import java.util.Collections;

public class GalleryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        app = (MotelApplication) getApplication();

        // The intent must carry a "type" string. Any value other than "motel" takes the
        // single-room branch, which also reads the "room" and "motel" int extras.
        String type = getIntent().getExtras().getString("type");

        final ScrollGalleryView scrollGalleryView = findViewById(R.id.scroll_gallery_view);

        if ( type.equals("motel") ) {
            int motelCode = getIntent().getExtras().getInt("motel");
            setTitle(app.getMotel(realm, motelCode).getName());

            ArrayList<RoomType> roomsTypes = Util.getRoomsType(app.getRoomTypes(realm), motelCode);
            // Reversing flips the order in which Util.getRoomsType returned the room types, so the
            // gallery shows them in the opposite sequence.
            Collections.reverse(roomsTypes);

            ArrayList<MediaInfo> mediaInfo = new ArrayList<>();
            for (RoomType roomType : roomsTypes) {
                // Image indices run from 1 to getImages() inclusive. For motel 12 and room type 3
                // with 2 images, this adds URLs ending in 12_3_1.jpg and 12_3_2.jpg after the
                // country prefix. A count of 0 adds nothing for that room type.
                int i = 1;
                while (i <= roomType.getImages()) {
                    mediaInfo.add(MediaInfo.mediaLoader(new GlideImageLoader(country.getMotelImages() + motelCode + "_" + roomType.getCode() + "_" + i + ".jpg")));
                    i++;
                }
            }

            // The thumbnail size of 100 matches the 100x100 override that loadThumbnail applies.
            scrollGalleryView.setThumbnailSize(100)
                    .setZoom(true)
                    .setFragmentManager(getSupportFragmentManager())
                    .addMedia(mediaInfo);
        } else {
            int roomCode = getIntent().getExtras().getInt("room");
            int motelCode = getIntent().getExtras().getInt("motel");
            RoomType roomType = Util.getRoomType(app.getRoomTypes(realm), motelCode, roomCode);
            setTitle(roomType.getName());

            ArrayList<MediaInfo> mediaInfo = new ArrayList<>();
            // Uses the same URL scheme as the motel branch, limited to the one room type found by
            // motel code and room code.
            for (int i = 1; i<= roomType.getImages(); i++) {
                mediaInfo.add(MediaInfo.mediaLoader(new GlideImageLoader(country.getMotelImages() + motelCode + "_" + roomType.getCode() + "_" + i + ".jpg")));
            }

            scrollGalleryView.setThumbnailSize(100)
                    .setZoom(true)
                    .setFragmentManager(getSupportFragmentManager())
                    .addMedia(mediaInfo);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's home arrow behaves exactly like the back button.
                super.onBackPressed();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both tracking calls log the same screen name and class name each time the gallery comes
        // back to the foreground.
        trackPantalla("Gallery", getClass().getSimpleName());
        trackPantallaMeta("Gallery", getClass().getSimpleName());
    }

    /**
     * Adapts one image URL to the gallery's MediaLoader contract. The same URL serves both the
     * full image and its thumbnail.
     */
    private class GlideImageLoader implements MediaLoader {

        private String url;

        private GlideImageLoader(String url) {
            this.url = url;
        }

        @Override
        public void loadMedia(Context context, final ImageView imageView, final SuccessCallback callback) {
            // Full images bypass Glide's memory cache and are scaled to fit inside the view
            // without cropping.
            RequestOptions options = new RequestOptions()
                    .skipMemoryCache(true)
                    .fitCenter()
                    .placeholder(R.drawable.no_picture)
                    .error(R.drawable.no_picture);
            // The drawable is set by hand in the custom target. callback.onSuccess runs only after
            // a successful load, so a failed request never reports success to the gallery.
            Glide.with(context)
                    .load(url)
                    .apply(options)
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            imageView.setImageDrawable(resource);
                            callback.onSuccess();
                        }
                    });
        }

        @Override
        public void loadThumbnail(Context context, final ImageView thumbnailView, final SuccessCallback callback) {

            // Thumbnails are decoded at 100x100 and center-cropped so they fill the square cells
            // of the strip.
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .override(100, 100)
                    .placeholder(R.drawable.no_picture_large)
                    .error(R.drawable.no_picture_large);
            Glide.with(context)
                    .load(url)
                    .apply(options)
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            thumbnailView.setImageDrawable(resource);
                            callback.onSuccess();
                        }
                    });
        }

        @Override
        public boolean isImage() {
            // Every entry reports an image, never any other media kind.
            return true;
        }
    }

}
