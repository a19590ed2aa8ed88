/*
 * Supplies the intro carousel pages to a view pager, one fragment for each intro item, all built
 * with the same style. The page indicator gets an empty title and an icon id of 0 for every page.
 */
package ro.dornevik.main.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

import ro.dornevik.main.controllers.intro.IntroCarouselItemFragment;
import ro.dornevik.main.models.intro.IntroItem;
import ro.dornevik.main.models.intro.IntroStyle;

public class TabsPagerAdapter extends android.support.v4.app.FragmentPagerAdapter implements
        com.viewpagerindicator.IconPagerAdapter {
    private IntroStyle tabSource;
    private ArrayList<IntroItem> tabs;

    public TabsPagerAdapter(FragmentManager fm, ArrayList<IntroItem> tabs, IntroStyle tabSource) {
        super(fm);
        this.tabs = tabs;
        this.tabSource = tabSource;
    }

    @Override
    public Fragment getItem(int position) {

        IntroCarouselItemFragment itemFragment = IntroCarouselItemFragment.newInstance(this.tabs.get(position), this.tabSource);
        return itemFragment;
    }

    @Override
    public int getCount() {
        // One page for each intro item.
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }

    @Override
    public int getIconResId(int position) {
        return 0;
    }
}
