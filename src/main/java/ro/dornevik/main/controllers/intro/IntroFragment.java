/*
 * Hosts the intro carousel: a pager fed by TabsPagerAdapter with the config's items and style, a
 * dot indicator, a skip button and a get-started button, all colored from the IntroConfig style. A
 * page-change listener tracks the current page index, which is saved with the config so recreation
 * returns to the same page. On the last page the skip button and the dots are hidden and
 * get-started is shown. Both buttons end the intro through skipIntro, whose effect depends on the
 * host. EVMainActivity is sent back. EVSplashscreenActivity gets screen info stored in the user
 * session and is shown a new SplashscreenFragment.
 */
package ro.dornevik.main.controllers.intro;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.EVSplashscreenActivity;
import ro.dornevik.main.adapters.TabsPagerAdapter;
import ro.dornevik.main.controllers.ICCustomVelocityScrollViewPager;
import ro.dornevik.main.controllers.SplashscreenFragment;
import ro.dornevik.main.helpers.DrawableHelper;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.models.intro.IntroConfig;
import ro.dornevik.main.models.intro.IntroItem;
import ro.dornevik.main.models.ScreenInfo;
import ro.dornevik.main.toolbox.ICTextView;

public class IntroFragment extends Fragment {

    private IntroConfig intro;
    private ICCustomVelocityScrollViewPager pager;

    private TabsPagerAdapter adapter;
    private CirclePageIndicator indicator;
    private ImageView skipView;
    private ICTextView getStartedView;
    private int currentPage = 0;

    /**
     * Assigns the config to the field directly. It survives recreation only through
     * onSaveInstanceState, so onCreate must restore it before onCreateView dereferences it.
     */
    public static IntroFragment newInstance(IntroConfig intro) {
        IntroFragment fragment = new IntroFragment();
        fragment.intro = intro;
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the page index and the whole config so onCreate can rebuild both.
        outState.putInt("current_page", currentPage);
        outState.putSerializable("intro", intro);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            currentPage = savedInstanceState.getInt("current_page", 0);
            intro = (IntroConfig) savedInstanceState.getSerializable("intro");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container plays no part in computing the root's
        // layout params.
        View root = inflater.inflate(R.layout.fragment_intro, null);

        root.setBackgroundColor(intro.getStyle().getBackgroundColor());

        skipView = (ImageView) root.findViewById(R.id.skip);
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipIntro();
            }
        });
        // The close icon is tinted with the style's skip color.
        Drawable closeDrawable = DrawableTinter.getTintedDrawable(R.drawable.close_intro, intro.getStyle().getSkipColor());
        skipView.setImageDrawable(closeDrawable);

        getStartedView = (ICTextView) root.findViewById(R.id.get_started);
        getStartedView.setTextColor(intro.getStyle().getStartColor());

        // Builds the get-started background, filled with the style's start color, with all four
        // corners rounded and padding on all four sides enabled.
        Drawable bgDrawable = new DrawableHelper.RoundedBackgroundBuilder(intro.getStyle().getBackgroundColor())
                .setFillColor(intro.getStyle().getStartColor())
                .setCornerRadius(DrawableHelper.RoundedBackgroundBuilder.Corner.TOP_LEFT)
                .setCornerRadius(DrawableHelper.RoundedBackgroundBuilder.Corner.TOP_RIGHT)
                .setCornerRadius(DrawableHelper.RoundedBackgroundBuilder.Corner.BOTTOM_RIGHT)
                .setCornerRadius(DrawableHelper.RoundedBackgroundBuilder.Corner.BOTTOM_LEFT)
                .setSidePadding(DrawableHelper.RoundedBackgroundBuilder.Side.TOP)
                .setSidePadding(DrawableHelper.RoundedBackgroundBuilder.Side.BOTTOM)
                .setSidePadding(DrawableHelper.RoundedBackgroundBuilder.Side.LEFT)
                .setSidePadding(DrawableHelper.RoundedBackgroundBuilder.Side.RIGHT)
                .build();
        ViewUtils.setBackground(getStartedView, bgDrawable);

        // Converts 7 dp vertical and 10 dp horizontal padding to pixels for the screen density,
        // truncating to int. For example, at density 1.5 this gives 10 px (10.5 truncated) and 15
        // px.
        int paddingV = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics());
        int paddingH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        getStartedView.setPadding(paddingH, paddingV, paddingH, paddingV);
        getStartedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipIntro();
            }
        });

        pager = (ICCustomVelocityScrollViewPager) root.findViewById(R.id.pager);
        indicator = (CirclePageIndicator) root.findViewById(R.id.indicator);
        indicator.setFillColor(intro.getStyle().getDotSelectedColor());
        // A zero stroke width draws the dots with no outline.
        indicator.setStrokeWidth(0);
        indicator.setPageColor(intro.getStyle().getDotColor());

        final ArrayList<IntroItem> items;

        Activity activity = getActivity();

        // Inside EVMainActivity every item is shown. Under any other host only the items returned
        // by getVisibleItems are shown.
        if (activity != null && activity instanceof EVMainActivity) {
            items = intro.getItems();
        } else {
            items = intro.getVisibleItems();
        }

        // The adapter is built once per fragment instance and reused if the view is recreated, so
        // it keeps the item list from its first creation.
        if (adapter == null) {
            adapter = new TabsPagerAdapter(getChildFragmentManager(), items, intro.getStyle());
        }

        pager.setAdapter(adapter);
        indicator.setViewPager(pager);
        // Restores the saved page before the listener is added, so no selection event fires for
        // it. That is why the controls are updated explicitly below.
        pager.setCurrentItem(currentPage);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                // The last page is items.size() - 1. With 4 items, selecting position 3 hides skip
                // and the dots and shows get-started.
                updateControlsVisibility(currentPage == (items.size() - 1));
            }
            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        // Applies the same last-page rule to the restored page.
        updateControlsVisibility(currentPage == (items.size() - 1));

        return root;
    }

    /**
     * The two states are exclusive: either skip and the dots are visible, or get-started is.
     */
    private void updateControlsVisibility(boolean isLastPosition) {
        skipView.setVisibility(isLastPosition ? View.GONE : View.VISIBLE);
        indicator.setVisibility(isLastPosition ? View.GONE : View.VISIBLE);
        getStartedView.setVisibility(isLastPosition ? View.VISIBLE : View.GONE);
    }

    private void skipIntro() {
        Activity activity = getActivity();

        // Does nothing when the fragment is detached or the activity is already finishing.
        if (activity != null && !activity.isFinishing()) {
            if (activity instanceof EVMainActivity) {
                activity.onBackPressed();
            } else if (activity instanceof EVSplashscreenActivity) {
                // Before leaving the intro from the splash screen, stores the current screen info
                // in the user session, then shows a fresh SplashscreenFragment.
                EVAppController
                        .getInstance()
                        .getUserSession()
                        .saveScreenInfo(ScreenInfo.fromContext(EVAppController.getInstance().getApplicationContext()));
                ((EVSplashscreenActivity) activity).showFragment(new SplashscreenFragment());
            }
        }
    }

    /**
     * Runs on every resume, but only for EVMainActivity: it reports the intro as shown, hides the
     * action bar and enables the menu.
     */
    @Override
    public void onResume() {
        super.onResume();

        Activity activity = getActivity();

        if (activity != null && activity instanceof EVMainActivity) {
            ((EVMainActivity) activity).onIntroShown();
            ((EVMainActivity) activity).onLoginStateChanged();
            ((EVMainActivity) activity).setMenuEnabled(true);
        }
    }

}
