/*
 * Shows the side navigation menu as a vertical list and keeps track of which entry is selected.
 * The menu model comes from the app's user session, and clicks are passed to the hosting
 * EVMainActivity, or open the city selector for the location entry. A session listener, registered
 * in onCreate and removed in onDestroy, redraws the list on every session state change. The
 * selected entry survives recreation through the saved-instance bundle and falls back to the home
 * entry when none was saved.
 */
package ro.dornevik.main.controllers.leftmenu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.adapters.LeftMenuRecyclerAdapter;
import ro.dornevik.main.controllers.popups.CitySelectorPopup;
import ro.dornevik.main.helpers.ResourceTypes;
import ro.dornevik.main.helpers.SessionManager;
import ro.dornevik.main.models.left_menu.EVLeftMenu;
import ro.dornevik.main.models.left_menu.EVLeftMenuItem;

public class LeftMenuFragment2 extends Fragment implements SelectionRestorer {
    private RecyclerView menuRecycler;
    private LeftMenuRecyclerAdapter menuAdapter;
    private EVLeftMenu leftMenu;
    /**
     * Currently highlighted entry; it is handed to the adapter's constructor and parcelled in
     * onSaveInstanceState under the key "selectedItem".
     */
    private EVLeftMenuItem selectedItem;

    /**
     * Redraws the rows on every session state change, whatever the state or login flag; the
     * adapter check covers events that arrive before onCreateView has built it.
     */
    private SessionManager.SessionListener selectionListener = new SessionManager.SessionListener() {
        @Override
        public void onStateChanged(int state, SessionManager manager, boolean isLoggedIn) {
            if (menuAdapter != null) {
                menuAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // restore last state
        if (savedInstanceState != null) {
            selectedItem = savedInstanceState.getParcelable("selectedItem");
        }
        EVAppController.getInstance().getSessionManager().addListener(selectionListener);
        // Kept for restoreSelection; onCreateView reads the menu from the session again into a
        // local variable.
        leftMenu = EVAppController.getInstance().getUserSession().getLeftMenu();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EVAppController.getInstance().getSessionManager().removeListener(selectionListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("selectedItem", selectedItem);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.menu_left_v2_layout, container, false);
        EVLeftMenu leftMenu = EVAppController.getInstance().getUserSession().getLeftMenu();
        // Clears the selection on the session's menu model before the adapter is built from it.
        leftMenu.clearSelection();
        // With no saved entry this picks the home item; on first creation menuAdapter is still
        // null here, so only the field is set and the adapter receives it through its constructor
        // below.
        if (selectedItem == null) {
            restoreSelection();
        }
        menuRecycler = (RecyclerView) view.findViewById(R.id.recycler);
        menuAdapter = new LeftMenuRecyclerAdapter(this.getContext(), leftMenu, this.selectedItem, new LeftMenuRecyclerAdapter.OnLeftMenuClickListener() {
            @Override
            public void onItemClick(EVLeftMenuItem item) {
                LeftMenuFragment2.this.selectedItem = item;
                LeftMenuFragment2.this.menuAdapter.setSelectedItem(LeftMenuFragment2.this.selectedItem);
                // Opening the notifications entry resets the session's notification total to zero
                // before the list is redrawn.
                if (item.getContentType() == ResourceTypes.ResourceType.NOTIFICATIONS) {
                    EVAppController.getInstance().getUserSession().setTotalNotificationSize(0);
                }
                LeftMenuFragment2.this.menuAdapter.notifyDataSetChanged();
                EVMainActivity activity = (EVMainActivity) LeftMenuFragment2.this.getActivity();
                // The activity is called only while it exists and is not finishing, since a click
                // can arrive during teardown.
                if (activity != null && !activity.isFinishing()) {
                    activity.onLeftMenuItemClicked(LeftMenuFragment2.this.selectedItem);
                }
            }

            @Override
            public void onLocationClick() {
                EVMainActivity activity = (EVMainActivity) LeftMenuFragment2.this.getActivity();
                if (activity != null && !activity.isFinishing()) {
                    new CitySelectorPopup(activity, false, null).showPopup();
                }
            }
        });

        menuRecycler.setAdapter(menuAdapter);
        menuRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        return view;
    }

    public void refreshMenu() {
        // Does nothing while the fragment is detached; otherwise it redraws the rows once the view
        // has been built.
        if (!isAdded()) {
            return;
        }
        if (menuAdapter != null) {
            menuAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void restoreSelection() {
        // Uses the menu fetched in onCreate, so this works after onCreate whether or not the view
        // exists yet.
        selectedItem = leftMenu.getHomeItem();
        if (menuAdapter != null) {
            menuAdapter.setSelectedItem(selectedItem);
            menuAdapter.notifyDataSetChanged();
        }
    }
}
