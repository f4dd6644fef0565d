/*
 * Pager adapter for the tutorial screens. Each page is inflated from the tutorial layout, filled
 * with its page's title, subtitle and background image, and added to the container. The page's
 * view is returned as its key, so isViewFromObject can match a page by identity and destroyItem
 * can remove it.
 */
package cl.torvitro.moteles.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.objeto.TutorialPage;

import java.util.List;

public class TutorialAdapter extends PagerAdapter {

    private Context context;

    private List<TutorialPage> pages;

    public TutorialAdapter(Context context, List<TutorialPage> pages) {
        this.context = context;

        this.pages = pages;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TutorialPage page = this.pages.get(position);

        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflated without attaching so that the view is added exactly once, by the addView call
        // below.
        View view = inflater.inflate(R.layout.item_tutorial, container, false);

        TextView tvTitle = (TextView) view.findViewById(R.id.textView_tutorial_title);
        TextView tvSubtitle = (TextView) view.findViewById(R.id.textView_tutorial_subtitle);
        ImageView ivBackground = (ImageView) view.findViewById(R.id.imageView_tutorial_background);

        tvTitle.setText(page.getTitle());
        tvSubtitle.setText(page.getSubtitle());
        ivBackground.setImageDrawable(page.getImage());

        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key returned by instantiateItem is the view itself, so it can be cast back and
        // removed directly.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison holds because instantiateItem returns the page view as its key.
        return view == object;
    }
}
