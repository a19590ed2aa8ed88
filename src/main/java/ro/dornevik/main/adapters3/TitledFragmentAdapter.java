/*
 * Supplies one GalleryPictureFragment page per title to a pager, pairing each title with the
 * subtitle at the same index when there is one. The title list sets the page count, and the
 * subtitle list may be null or shorter than the title list.
 */
package ro.dornevik.main.adapters3;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

import ro.dornevik.main.controllers.r.GalleryPictureFragment;

public class TitledFragmentAdapter extends FragmentPagerAdapter {
    /**
     * Both fields keep the caller's lists rather than copies, and titles must not be null because
     * getCount reads its size.
     */
    private ArrayList<String> titles;
    private ArrayList<String> subtitles;

    public TitledFragmentAdapter(FragmentManager fm, ArrayList<String> titles, ArrayList<String> subtitles) {
        super(fm);
        this.titles = titles;
        this.subtitles = subtitles;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Example: with three titles and two subtitles, page 2 gets a null subtitle instead of an
        // out-of-range read.
        return GalleryPictureFragment.newInstance(titles.get(position),
                subtitles != null ? position < subtitles.size() ? subtitles.get(position) : null : null);
    }
}
