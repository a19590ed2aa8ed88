/*
 * Shows every board of a place in one horizontally scrolling nested RecyclerView inside a
 * section-styled row. Each bind collects the items of the first BOARD_LIST profile section and
 * wraps them in a BoardsAdapter. Its clicks report the whole list and the tapped position to
 * PlaceDetailsListener. Bind also installs a fresh horizontal ICLinearLayoutManager. The caller's
 * ScrollPosition object carries the lane's offset across rebinds: it is restored right after the
 * adapter is set and saved again on every scroll.
 */
package ro.dornevik.main.views.place.place_details;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.models.api.ProfileSection;
import ro.dornevik.main.toolbox.recycler_view.ICLinearLayoutManager;
import ro.dornevik.main.toolbox.recycler_view.SpaceItemDecoration;
import ro.dornevik.main.ui.adapters.placedetails.BoardsAdapter;
import ro.dornevik.main.ui.adapters.placedetails.PlaceDetailsAdapter;

public class BoardsViewHolder extends RecyclerView.ViewHolder {
    private RecyclerView boardsList;

    public BoardsViewHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.fragment_place_item_boards_view, parent, false));

        ViewUtils.setBackground(itemView.findViewById(R.id.background), PlaceDrawables.sectionBackground(itemView.getContext()));
        boardsList = (RecyclerView) itemView.findViewById(R.id.boards_horizontal_list);

        int leftRightSpacing = context.getResources().getDimensionPixelSize(R.dimen.ec_place_boards_list_divider);
        boardsList.addItemDecoration(new SpaceItemDecoration(0, leftRightSpacing));
    }

    public void bind(final Context context, final Place2 place, final PlaceDetailsAdapter.PlaceDetailsListener listener,
                     final ICLinearLayoutManager.ScrollPosition scrollPosition) {
        // Add all boards to be displayed in a single, horizontal scrolling lane
        ArrayList allBoards = new ArrayList<>();
        for (ProfileSection section : place.getProfileSections()) {
            if (section.getType() == ProfileSection.SectionType.BOARD_LIST) {
                allBoards.addAll(section.getItems());
                // Only the first BOARD_LIST section is used and any later ones are ignored. With
                // none, the lane is empty.
                break;
            }
        }

        final ArrayList boards = allBoards;

        BoardsAdapter adapter = new BoardsAdapter(boards, context, new BoardsAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                listener.onBoardsOpened(boards, position);
            }
        });

        final ICLinearLayoutManager ln = new ICLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);

        boardsList.setLayoutManager(ln);
        boardsList.setAdapter(adapter);
        // Restoring after setAdapter lets the new layout manager scroll back to the offset saved
        // during an earlier bind of this row.
        ln.restoreState(scrollPosition);
        // Bind runs again whenever the row is reused. Old listeners, which save into an earlier
        // ScrollPosition, are dropped before the new one is added.
        boardsList.clearOnScrollListeners();

        boardsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                scrollPosition.saveState(ln);
            }
        });
    }
}
