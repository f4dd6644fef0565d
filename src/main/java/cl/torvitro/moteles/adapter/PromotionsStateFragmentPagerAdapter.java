/*
 * Pager adapter for the promotions screen with two tabs. Both tabs are PromotionsFragment
 * instances built with the parent activity, told apart by a boolean flag and a tab title.
 */
package cl.torvitro.moteles.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import cl.torvitro.moteles.activity.PromocionesActivity;
import cl.torvitro.moteles.fragment.PromotionsFragment;

public class PromotionsStateFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private final int now = 0;
    private final int actives = 1;
    private final int motel_code = 0;
    public PromocionesActivity parent;

    public PromotionsStateFragmentPagerAdapter(FragmentManager fm, PromocionesActivity parent) {
        super(fm);
        this.parent = parent;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment page = null;

        // Position 0 creates the fragment with true and position 1 with false; any other position
        // yields null, which getCount keeps from being requested.
        switch (position) {
            case now:
                page = PromotionsFragment.newInstance(true, this.parent);
                break;
            case actives:
                page = PromotionsFragment.newInstance(false, this.parent);
                break;
        }

        return page;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        CharSequence title = null;

        // Titles follow the same positions: 0 is "Activas ahora" and 1 is "Todas".
        switch (position) {
            case now:
                title = "Activas ahora";
                break;
            case actives:
                title = "Todas";
                break;
        }

        return title;
    }

}
