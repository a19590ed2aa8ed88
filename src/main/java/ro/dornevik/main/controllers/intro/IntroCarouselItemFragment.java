/*
 * Shows one intro carousel page: an image, a title and a subtitle taken from an IntroItem and
 * colored by an IntroStyle. The factory sets both fields directly. onSaveInstanceState writes them
 * to the bundle as Serializable values, and onCreate reads them back. This means a page the system
 * recreates has its data again before onCreateView reads it.
 */
package ro.dornevik.main.controllers.intro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.models.intro.IntroItem;
import ro.dornevik.main.models.intro.IntroStyle;
import ro.dornevik.main.toolbox.ICTextView;

public final class IntroCarouselItemFragment extends Fragment {

    private IntroItem item;
    private IntroStyle style;

    /**
     * Assigns the fields directly rather than through arguments, so after recreation they come
     * back only through the keys written in onSaveInstanceState.
     */
    public static IntroCarouselItemFragment newInstance(IntroItem item, IntroStyle style) {
        IntroCarouselItemFragment fragment = new IntroCarouselItemFragment();
        fragment.item = item;
        fragment.style = style;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // These keys must match the ones in onSaveInstanceState. Restoring here, before
            // onCreateView, gives the view code both fields.
            item = (IntroItem) savedInstanceState.getSerializable("intro_item");
            style = (IntroStyle) savedInstanceState.getSerializable("intro_style");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable("intro_item", item);
        outState.putSerializable("intro_style", style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the container's layout params apply while attaching is left to
        // the host.
        View root = inflater.inflate(R.layout.fragment_intro_carousel_item, container, false);

        root.setBackgroundColor(style.getBackgroundColor());

        ImageView image = (ImageView) root.findViewById(R.id.image);
        image.setImageDrawable(item.getImage(getContext()));

        ICTextView title = (ICTextView) root.findViewById(R.id.title);
        // The title and subtitle use different style colors: the title color and the text color.
        title.setTextColor(style.getTitleColor());
        title.setText(item.getTitle(getContext()));

        ICTextView subtitle = (ICTextView) root.findViewById(R.id.subtitle);
        subtitle.setTextColor(style.getTextColor());
        subtitle.setText(item.getSubtitle(getContext()));

        return root;
    }

}
