/*
 * Hosts a swipeable image gallery. Its arguments carry the image URLs, optional captions, a title
 * and a start page, and onCreateView hands these to a TitledFragmentAdapter on a ViewPager. While
 * resumed, it sets the activity's title, turns on home-as-up and enables the menu.
 */
package ro.dornevik.main.controllers.r;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.adapters3.TitledFragmentAdapter;

public class GalleryPagerFragment extends Fragment {

    private ArrayList<String> galleryUrls;
    private ArrayList<String> captions;
    private String title;

    /**
     * Builds a one-image gallery: the single URL goes into a one-element list, the start page is 0
     * and no captions are stored, so captions reads back as null in onCreate.
     */
    public static GalleryPagerFragment newInstance(String title, String item) {
        ArrayList<String> imageUrls = new ArrayList<String>() {{
            add(item);
        }};

        Bundle args = new Bundle();
        args.putStringArrayList("gallery_array", imageUrls);
        args.putString("title", title);
        args.putInt("scroll_to_position", 0);
        GalleryPagerFragment fragment = new GalleryPagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Values come from the arguments, which outlive recreation; a missing key yields null.
        if (getArguments() != null) {
            galleryUrls = getArguments().getStringArrayList("gallery_array");
            captions = getArguments().getStringArrayList("captions_array");
            title = getArguments().getString("title");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The host must be an EVMainActivity, and nothing is changed while no activity is
        // attached.
        EVMainActivity activity = (EVMainActivity) getActivity();
        if (activity != null) {
            activity.setActionBarTitle(title, true);
            activity.setDisplayHomeAsUp(true);
            activity.setMenuEnabled(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View galleryView = inflater.inflate(R.layout.fragment_gallery_viewpager, container, false);

        // The child fragment manager is used because the pages are nested inside this fragment.
        TitledFragmentAdapter mAdapter = new TitledFragmentAdapter(getChildFragmentManager(), galleryUrls, captions);

        ViewPager mPager = (ViewPager) galleryView.findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        // Opens at the position stored in the arguments, which newInstance sets to 0.
        mPager.setCurrentItem(getArguments().getInt("scroll_to_position"));

        return galleryView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
