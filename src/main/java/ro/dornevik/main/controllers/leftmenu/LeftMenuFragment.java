/*
 * Drives the left menu: an expandable list of groups and items from the user session's EVLeftMenu,
 * plus a search box that queries the API and lists results in a separate list. selectItem clears
 * every selection flag, marks the new item, stores it in selectedItem and refreshes the adapter.
 * Group and child clicks forward items to EVMainActivity.onLeftMenuItemClicked. Three search
 * values are saved across recreation: the open flag, the last text and the last JSON result.
 * onCreateView uses them to reopen the empty panel, redraw the results or close search. A session
 * listener, registered in onCreate and removed in onDestroy, expands or collapses groups on login
 * changes.
 */
package ro.dornevik.main.controllers.leftmenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import net.dornevik.android.explorero.R;

import org.json.JSONException;
import org.json.JSONObject;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.adapters.LeftMenuExpandableAdapter;
import ro.dornevik.main.adapters.SearchResultsAdapter;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.KeyboardUtils;
import ro.dornevik.main.helpers.ResourceTypes;
import ro.dornevik.main.helpers.SessionManager;
import ro.dornevik.main.helpers.api.ApiQuery;
import ro.dornevik.main.helpers.api.ApiRequest;
import ro.dornevik.main.helpers.parsers.HomeSectionsParser;
import ro.dornevik.main.models.left_menu.EVLeftMenu;
import ro.dornevik.main.models.left_menu.EVLeftMenuItem;
import ro.dornevik.main.models.left_menu.MenuEntry;
import ro.dornevik.main.views.left_menu.EVLeftMenuV1View;

public class LeftMenuFragment extends Fragment implements SelectionRestorer {

	private LeftMenuExpandableAdapter menuAdapter = null;

	private EVLeftMenuV1View menuView;
	private JSONObject lastSearchResult;
	private ArrayList<MenuEntry> searchResults;
	private ArrayList<String> searchSections;
	/**
	 * Tag shared by every search request, so cancelAll can drop pending ones when the text
	 * changes, when search is cancelled and when the fragment is destroyed.
	 */
	private static final String REQUEST_TAG = "b";

	private SearchResultsAdapter searchAdapter = null;
	/**
	 * Time of the latest keystroke with at least 2 characters. A posted search runs only if the
	 * Time it captured is still this same object.
	 */
	private Time searchTime;
	/**
	 * True while search is idle. Typing sets it false and closeSearch sets it back to true. Posted
	 * searches and the one-character empty panel both need it to be false.
	 */
	private Boolean searchActive = true;
	/**
	 * A boxed flag that onCreate always assigns, before onCreateView unboxes it.
	 */
	private Boolean searchOpen;
	private String lastSearchText;
	private EVLeftMenuItem selectedItem;
	private EVLeftMenu leftMenu;

	public void focusSearchInput() {
		// The fragment must be attached, because getActivity() is dereferenced without a check.
		menuView.getSearchInput().requestFocus();
		InputMethodManager imgr = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imgr != null) {
			imgr.showSoftInput(menuView.getSearchInput(), 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The menu view is built in code with the application context rather than inflated.
		menuView = new EVLeftMenuV1View(
				getActivity().getApplicationContext());

		// A restored selection takes precedence. Otherwise the menu's home item is selected, if
		// there is one.
		if (savedInstanceState != null) {
			selectedItem = savedInstanceState
					.getParcelable("currentSelectedItem");
		}

		leftMenu = EVAppController.getInstance().getUserSession().getLeftMenu();
		// The menu object comes from the session, so selection flags left from earlier use are
		// cleared before the current item is marked.
		leftMenu.clearSelection();

		if (selectedItem != null) {
			selectItem(selectedItem);
		} else {
			EVLeftMenuItem item = leftMenu.getHomeItem();
			if (item != null) {
				selectItem(item);
			}
		}

		setupSearch();

		// The adapter is created only when there are filtered group items. Otherwise the list gets
		// a null adapter and stays empty.
		if (leftMenu.getFilteredItems(true) != null
				&& leftMenu.getFilteredItems(true).size() > 0) {
			menuAdapter = new LeftMenuExpandableAdapter(getActivity()
					.getApplicationContext(), leftMenu);
		}
		menuView.getMenuLeftList().setAdapter(menuAdapter);
		// Groups flagged expand-if-logged-in are opened or closed to match the current login
		// state.
		setGroupsExpanded(EVAppController.getInstance().getSessionManager().isLoggedIn());
		// Search open with no saved result shows the empty panel and focuses the input. Search
		// open with a result redraws the results. A closed search resets every search view.
		if (searchOpen) {
			if (lastSearchResult == null) {
				openSearch();
			} else {
				showSearchResults();
			}
		} else {
			closeSearch();
		}
		return menuView;

	}

	/**
	 * Clears every selection flag and redraws. It is called before each new selection and on
	 * USER_SECTION group clicks, which leave nothing selected.
	 */
	private void reloadMenu() {
		if (leftMenu != null) {
			leftMenu.clearSelection();
			if (menuAdapter != null) {
				menuAdapter.notifyDataSetChanged();
			}
		}
	}


	@Override
	public void onStart() {
		super.onStart();
		// The listeners are attached in onStart, so each start sets them again on the current
		// list.
		menuView.getMenuLeftList().setOnGroupClickListener(
				new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent,
												View v, int groupPosition, long id) {

						// The item comes from a view tag. A view without one has its click
						// consumed and nothing happens.
						final EVLeftMenuItem item = getGroupItem(v);
						if (item == null) {
							return true;
						}
						// collapsable menu head
						if (item.getMoreLess()) {
							toggleGroup(v, groupPosition);
						} else {

							// Plain items and USER_SECTION sections are forwarded to the activity;
							// other sections ignore the click. A USER_SECTION clears the selection
							// instead of becoming selected.
							if (!item.getSection()
									|| item.getContentType() == ResourceTypes.ResourceType.USER_SECTION) {

								if (item.getContentType() == ResourceTypes.ResourceType.USER_SECTION) {
									reloadMenu();
								} else {
									selectItem(item);
								}

								// The cast assumes the host is EVMainActivity. The call is skipped
								// when the host is detached or finishing.
								final EVMainActivity activity = (EVMainActivity) getActivity();
								if (activity != null && !activity.isFinishing()) {
									activity.onLeftMenuItemClicked(item);
								}

							}
						}
						// Returning true consumes the click, so the list never toggles groups on
						// its own. Expansion changes only through toggleGroup and
						// setGroupsExpanded.
						return true;
					}
				});

		menuView.getMenuLeftList().setOnChildClickListener(
				new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView arg0, View view,
												int arg2, int arg3, long arg4) {
						final EVLeftMenuItem item = getChildItem(view);
						// Child rows that are sections can be neither selected nor forwarded.
						if (!item.getSection()) {
							selectItem(item);
							final EVMainActivity activity = (EVMainActivity) getActivity();
							if (activity != null && !activity.isFinishing()) {
								activity.onLeftMenuItemClicked(item);
							}
						}
						return true;
					}
				});
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The listener stays registered from creation to destruction, independent of the view
        // lifecycle.
        EVAppController.getInstance().getSessionManager().addListener(menuChangeListener);

		if (savedInstanceState == null) {
			// A first creation starts with search closed. Otherwise the open flag, the text and
			// the JSON result are restored.
			searchOpen = false;
		} else {
			searchOpen = savedInstanceState
					.getBoolean("is_search_opened");
			lastSearchText = savedInstanceState
					.getString("last_search_text");

			if (savedInstanceState
					.getString("last_search_result") != null) {
				try {
					lastSearchResult = new JSONObject(
							savedInstanceState
									.getString("last_search_result"));
				} catch (JSONException e) {
					// If the saved result no longer parses, the text is dropped too, so
					// setupSearch does not refill the input.
					lastSearchText = null;
					e.printStackTrace();
				}
			}

		}
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending search requests are dropped before the session listener is unregistered.
        EVAppController.getInstance().getRequestQueue().cancelAll(REQUEST_TAG);
        EVAppController.getInstance().getSessionManager().removeListener(menuChangeListener);
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (selectedItem != null) {
			outState.putParcelable("currentSelectedItem",
					selectedItem);
		}
		outState.putBoolean("is_search_opened",
				searchOpen);
		outState.putString("last_search_text",
				lastSearchText);
		if (lastSearchResult != null) {
			// The JSON result is stored as its string form and parsed again in onCreate.
			outState.putString("last_search_result",
					lastSearchResult.toString());
		}
	}

	private void setGroupsExpanded(boolean expand) {
		if (expand) {
			expandSectionGroups();
		} else {
			collapseSectionGroups();
		}
	}

	private void expandSectionGroups() {
		ArrayList<EVLeftMenuItem> groups = leftMenu.getFilteredItems(true);
		// The index in getFilteredItems(true) is used as the list's group position. Only groups
		// flagged expand-if-logged-in are touched; the others keep their state.
		for (int i = 0; i < groups.size(); i++) {
			if (groups.get(i).getExpandIfLoggedIn()) {
				menuView.getMenuLeftList().expandGroup(i);
			}
		}
	}

	private void collapseSectionGroups() {
		ArrayList<EVLeftMenuItem> groups = leftMenu.getFilteredItems(true);
		for (int i = 0; i < groups.size(); i++) {
			if (groups.get(i).getExpandIfLoggedIn()) {
				menuView.getMenuLeftList().collapseGroup(i);
			}
		}
	}

	protected void toggleGroup(View v, int groupPosition) {
		// The clicked head carries, under previous_group_item, the item of the group above it, and
		// that group at groupPosition - 1 is the one toggled. Items flagged expand-if-logged-in
		// are left to the login listener. For example, a head at position 5 expands group 4, or
		// collapses it if it was already open, and stores the new state on the item.
		if (v.getTag(R.id.previous_group_item) != null) {
			EVLeftMenuItem item = (EVLeftMenuItem) v
					.getTag(R.id.previous_group_item);
			if (!item.getExpandIfLoggedIn()) {

				// expandGroup returns false when the group is already expanded
				Boolean isExpanded = menuView.getMenuLeftList().expandGroup(
						groupPosition - 1);
				if (!isExpanded) {
					menuView.getMenuLeftList()
							.collapseGroup(groupPosition - 1);
				}
				item.setExpanded(isExpanded);
				notifyMenuChanged();
			}
		}
	}

	@Override
	public void restoreSelection() {
		EVLeftMenuItem item = leftMenu.getHomeItem();
		if (item != null) {
			selectItem(item);
		}
	}

	protected void selectItem(EVLeftMenuItem item) {
		// Null items and section items are ignored, so the current selection stays as it is.
		// Otherwise the flags are cleared before the new item is marked.
		if (item != null && !item.getSection()) {
			reloadMenu();
			selectedItem = item;
			selectedItem.setSelected(true);
			notifyMenuChanged();
		}
	}

	public void notifyMenuChanged() {
		if (menuAdapter != null) {
			menuAdapter.notifyDataSetChanged();
		}
	}

	private EVLeftMenuItem getGroupItem(View v) {
		if (v.getTag(R.id.menu_group_item) != null) {
			return (EVLeftMenuItem) v.getTag(R.id.menu_group_item);
		} else {
			return null;
		}
	}

	private EVLeftMenuItem getChildItem(View v) {
		if (v.getTag(R.id.menu_child_item) != null) {
			return (EVLeftMenuItem) v.getTag(R.id.menu_child_item);
		} else {
			return null;
		}
	}

	private void setupSearch() {
		// The input is refilled only when both the text and the result survived recreation.
		// showSearchInput reveals the field without resetting the result panel.
		if (lastSearchText != null && lastSearchResult != null) {
			menuView.getSearchInput().setText(lastSearchText);
			showSearchInput();
		}
		menuView.getSearchInput().addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Each change cancels in-flight search requests before a new one may be sent.
				EVAppController.getInstance().getRequestQueue()
						.cancelAll(REQUEST_TAG);

				// remember last text
				lastSearchText = s.length() == 0 ? null : s.toString();
				if (s.length() > 0) {
					searchActive = false;
				}

				// Fewer than 2 characters never queries. Typing "a" shows the empty panel, while
				// "ab" schedules a search.
				if (s.length() < 2 && !searchActive) {
					showEmptySearchResults();
				}

				if (s.length() >= 2) {

					// store search query time
					searchTime = new Time();
					searchTime.setToNow();

					// Captures this keystroke's Time. The posted runnable compares it by
					// reference, so only the newest keystroke handled before the post runs
					// triggers performSearch. No search runs if search was closed in the meantime.
					final Time time = searchTime;
					final String query = s.toString();

					new Handler().post(new Runnable() {
						@Override
						public void run() {
							if (time == searchTime && !searchActive) {
                                try {
                                    // The query is URL-encoded as UTF-8 before it goes into the
                                    // request.
                                    performSearch(URLEncoder.encode(query, "UTF-8"));
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
						}
					});

				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		menuView.getSearchHintWrapper().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openSearch();
					}
				});

		menuView.getCancelSearch().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EVAppController.getInstance().getRequestQueue()
						.cancelAll(REQUEST_TAG);
				// Clearing the text fires onTextChanged with length 0, which can show the empty
				// panel again. closeSearch right after hides it and resets the search state.
				menuView.getSearchInput().setText("");
				closeSearch();
			}
		});
	}

	private void openSearch() {
		// Swaps the hint for the input and the cancel button, shows the empty panel and raises the
		// keyboard.
		menuView.getSearchHintWrapper().setVisibility(View.GONE);
		menuView.getSearchInput().setVisibility(View.VISIBLE);
		menuView.getCancelSearch().setVisibility(View.VISIBLE);
		showEmptySearchResults();
		focusSearchInput();
	}

	private void showSearchInput() {
		menuView.getSearchHintWrapper().setVisibility(View.GONE);
		menuView.getSearchInput().setVisibility(View.VISIBLE);
		menuView.getCancelSearch().setVisibility(View.VISIBLE);

	}

	private void showEmptySearchResults() {
		// Marks search as open so recreation restores it as open. Tapping the empty panel closes
		// search.
		searchOpen = true;
		menuView.getNoSearchResult().setVisibility(View.GONE);
		menuView.getMenuLeftListSearchResults().setVisibility(View.GONE);
		menuView.getEmptySearchResults().setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						closeSearch();
					}
				});
		menuView.getEmptySearchResults().setVisibility(View.VISIBLE);
	}

	private void closeSearch() {
		// Clearing the result and setting searchActive to true makes pending posted searches
		// no-ops, and the next open starts blank.
		lastSearchResult = null;
		searchActive = true;
		showSearchIcon();
		menuView.getMenuLeftListSearchResults().setVisibility(View.GONE);
		menuView.getNoSearchResult().setVisibility(View.GONE);
		KeyboardUtils.hideKeyboard(getActivity());
		menuView.getCancelSearch().setVisibility(View.GONE);
		menuView.getSearchHintWrapper().setVisibility(View.VISIBLE);
		menuView.getSearchInput().setVisibility(View.GONE);
		menuView.getEmptySearchResults().setVisibility(View.GONE);
		searchOpen = false;
	}

	private void performSearch(String query) {

		ApiQuery apiQuery = ApiQuery.search(query);
		// The input's left icon becomes a spinner while the request runs. Every callback path
		// switches it back to the search icon when the view still exists.
		showSearchSpinner();

		ApiRequest.Builder.get(apiQuery.signedUrl())
				.authenticate()
				.setCallback(new ApiRequest.ApiCallback() {

                    @Override
                    public void onResponse(JSONObject response,
                                           boolean hasError) {
                        if (hasError) {
                            // An error response clears the result, so showSearchResults shows the
                            // no-result view.
                            lastSearchResult = null;

                            Activity activity = getActivity();
                            if (getView() != null
                                    && menuView.getSearchInput() != null
                                    && activity != null) {
                                // runOnUiThread keeps the view updates on the main thread,
                                // whichever thread delivers the callback.
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        showSearchIcon();
                                        showSearchResults();
                                    }
                                });

                            }
                        } else {
                            // Kept so that onSaveInstanceState can save it and the results can be
                            // redrawn after recreation.
                            lastSearchResult = response;
                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (getView() != null
                                                && menuView.getSearchInput() != null) {
                                            showSearchIcon();
                                        }
                                        if (getView() != null) {
                                            showSearchResults();
                                        }
                                    }

                                });
                            }

                        }

                    }

                    @Override
                    public void onError(String message) {
                        // Errors and network failures only restore the icon; the result panel
                        // keeps its current state.
                        lastSearchResult = null;
                        Activity activity = getActivity();
                        if (getView() != null
                                && menuView.getSearchInput() != null
                                && activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    showSearchIcon();
                                }
                            });
                        }
                    }

                    @Override
                    public void onNetworkFailure() {
                        lastSearchResult = null;
                        Activity activity = getActivity();
                        if (getView() != null
                                && menuView.getSearchInput() != null
                                && activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    showSearchIcon();
                                }
                            });
                        }
                    }
                })
				.build()
				.start();
	}

	private void showSearchSpinner() {
		Drawable spinDrawable = DrawableTinter.getTintedDrawable(R.drawable.spinner_48_48,
				getResources().getColor(R.color.ev_menu_v1_section_text_color));
		menuView.getSearchInput().setCompoundDrawablesWithIntrinsicBounds(
				spinDrawable, null, null, null);
	}

	private void showSearchIcon() {
		Drawable searchDrawable = DrawableTinter.getTintedDrawable(R.drawable.search_bar_icon,
				getResources().getColor(R.color.ev_menu_v1_section_text_color));
		menuView.getSearchInput().setCompoundDrawablesWithIntrinsicBounds(
				searchDrawable, null, null, null);
	}

	private void showSearchResults() {
		searchOpen = true;
		// Detaches the old adapter and clears the old list before parsing the stored JSON again.
		menuView.getMenuLeftListSearchResults().setAdapter(null);
		if (searchResults != null) {
			searchResults.clear();
		}
		if (lastSearchResult != null) {

			HomeSectionsParser parser = new HomeSectionsParser(getActivity(),
					lastSearchResult);

			searchResults = parser.getSections();
			searchSections = parser.getTitles();
		}
		// Results are shown only when there is a stored JSON result that parses into at least one
		// entry. Otherwise the no-result view appears and the list is dropped.
		if (lastSearchResult != null && searchResults.size() > 0) {
			menuView.getEmptySearchResults().setVisibility(View.GONE);
			menuView.getMenuLeftListSearchResults().setVisibility(View.VISIBLE);
			searchAdapter = new SearchResultsAdapter(getActivity().getApplicationContext(),
					searchResults, searchSections);
			menuView.getMenuLeftListSearchResults().setAdapter(searchAdapter);

			menuView.getMenuLeftListSearchResults()
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View v,
								int position, long id) {
							EVMainActivity activity = (EVMainActivity) getActivity();
							if (activity != null && v != null) {
								// The tapped entry is read from the name view's tag. Its action
								// goes to the activity and the keyboard is hidden.
								if (v.findViewById(R.id.search_result_name) != null) {
									MenuEntry entry = (MenuEntry) v
											.findViewById(R.id.search_result_name)
											.getTag(R.id.clicked_result_object);
									activity.handleAction(entry.getAction());
									KeyboardUtils.hideKeyboard(activity);

								}

							}

						}

					});
			menuView.getNoSearchResult().setVisibility(View.GONE);
			menuView.getMenuLeftListSearchResults().setVisibility(View.VISIBLE);
		} else {
			menuView.getNoSearchResult().setVisibility(View.VISIBLE);
			menuView.getMenuLeftListSearchResults().setVisibility(View.GONE);
			searchResults = null;
		}
	}

    /**
     * On any session state change, groups flagged expand-if-logged-in follow the login flag and
     * the list is redrawn.
     */
    private SessionManager.SessionListener menuChangeListener = new SessionManager.SessionListener() {
        @Override
        public void onStateChanged(int state, SessionManager sessionManager, boolean isLoggedIn) {
			setGroupsExpanded(isLoggedIn);
			notifyMenuChanged();
        }
    };

}
