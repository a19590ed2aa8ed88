/*
 * Inflates the popup layout and keeps its content box, list, loading screen and empty text. The
 * constructor tints the loading spinner with the primary colour, and setState switches among the
 * last three views.
 */
package ro.dornevik.main.views.content;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import net.dornevik.android.explorero.R;

/**
 * Body of a list popup: a content box over a dimmed backdrop (itemView), holding a list, a loading
 * screen and a "nothing found" text, of which setState shows one.
 */
public class PopupContentView extends RecyclerView.ViewHolder {

    public enum ContentState {
        LIST_VIEW,
        LOADING_SCREEN,
        NO_ITEM_FOUND
    }

    private View contentContainer;
    private RecyclerView recyclerView;
    private View loadingView;
    private View noItemView;

    public PopupContentView(Context context, ViewGroup parent) {
        // attachToRoot is false: the parent only supplies layout params, and the item view is
        // added to a parent by the holder's owner, not here.
        super(LayoutInflater.from(context).inflate(R.layout.popup_content_view, parent, false));
        contentContainer = itemView.findViewById(R.id.content_container);
        recyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view);
        loadingView = itemView.findViewById(R.id.loading_screen);
        noItemView = itemView.findViewById(R.id.no_item_found);

        ((ProgressBar) itemView.findViewById(R.id.loading_screen_progress_bar)).getIndeterminateDrawable()
                .setColorFilter(context.getResources().getColor(R.color.primary_color), PorterDuff.Mode.SRC_ATOP);
    }

    public View getContentContainer() {
        return contentContainer;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * All three views are set on every call, so exactly one is visible whatever was shown before;
     * LOADING_SCREEN, for example, hides the list and the empty text, and a null state hides all
     * three.
     */
    public void setState(ContentState state) {
        recyclerView.setVisibility(state == ContentState.LIST_VIEW ? View.VISIBLE : View.GONE);
        loadingView.setVisibility(state == ContentState.LOADING_SCREEN ? View.VISIBLE : View.GONE);
        noItemView.setVisibility(state == ContentState.NO_ITEM_FOUND ? View.VISIBLE : View.GONE);
    }
}
