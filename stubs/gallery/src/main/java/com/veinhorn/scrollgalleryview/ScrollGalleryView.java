/*
 * Stand-in for ScrollGalleryView (com.veinhorn.scrollgalleryview). The library is served by no
 * package registry this build can use, so this project keeps its own gallery view with the members
 * its code calls.
 *
 * A vertical layout: a ViewPager with one page per medium, filled by its loader's loadMedia (a
 * progress wheel shows until the loader reports success), over a scrolling strip of thumbnails
 * filled by loadThumbnail; tapping a thumbnail opens its page. With setZoom(true) a tap on a page's
 * image zooms it in twice and a second tap zooms it back. Pages are plain views, so the fragment
 * manager given to setFragmentManager is not needed.
 */
package com.veinhorn.scrollgalleryview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.veinhorn.scrollgalleryview.loader.MediaLoader;

import java.util.ArrayList;
import java.util.List;

public class ScrollGalleryView extends LinearLayout {

    private final List<MediaInfo> media = new ArrayList<>();
    private final ViewPager pager;
    private final LinearLayout thumbnails;
    private final PagerAdapter adapter = new MediaPagerAdapter();
    private int thumbnailSize;
    private boolean zoom;

    public ScrollGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        thumbnailSize = (int) (80 * context.getResources().getDisplayMetrics().density);

        pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        pager.setAdapter(adapter);
        addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        HorizontalScrollView strip = new HorizontalScrollView(context);
        thumbnails = new LinearLayout(context);
        strip.addView(thumbnails);
        addView(strip, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Side of the thumbnails added after this call, in pixels. */
    public ScrollGalleryView setThumbnailSize(int size) {
        thumbnailSize = size;
        return this;
    }

    public ScrollGalleryView setZoom(boolean zoom) {
        this.zoom = zoom;
        return this;
    }

    public ScrollGalleryView setFragmentManager(FragmentManager fragmentManager) {
        return this;
    }

    public ScrollGalleryView addMedia(List<MediaInfo> infos) {
        for (MediaInfo info : infos) {
            addMedia(info);
        }
        return this;
    }

    public ScrollGalleryView addMedia(MediaInfo info) {
        final int position = media.size();
        media.add(info);

        ImageView thumbnail = new ImageView(getContext());
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumbnail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(position);
            }
        });
        thumbnails.addView(thumbnail, new LayoutParams(thumbnailSize, thumbnailSize));
        info.getLoader().loadThumbnail(getContext(), thumbnail, new MediaLoader.SuccessCallback() {
            @Override
            public void onSuccess() {
            }
        });

        adapter.notifyDataSetChanged();
        return this;
    }

    private class MediaPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return media.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            FrameLayout page = new FrameLayout(getContext());
            final ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            page.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            final ProgressBar progress = new ProgressBar(getContext());
            page.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            if (zoom) {
                image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        float scale = image.getScaleX() > 1f ? 1f : 2f;
                        image.setScaleX(scale);
                        image.setScaleY(scale);
                    }
                });
            }
            container.addView(page);
            media.get(position).getLoader().loadMedia(getContext(), image, new MediaLoader.SuccessCallback() {
                @Override
                public void onSuccess() {
                    progress.setVisibility(View.GONE);
                }
            });
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
