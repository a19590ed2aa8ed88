/*
 * Shows a paged list of events from an authenticated API, followed by a second paged feed of
 * location-tag items, with a month bar or day pager, a calendar dialog, a category dialog and a
 * past/upcoming toggle for narrowing it. Every control edits the shared ApiQuery listUrl and then
 * calls onLoaderFinished, which resets paging through runLoaders and requests the first page.
 * Responses append to items, and onContentReady rebuilds the EventsAdapter over those same lists.
 * Scrolling near the bottom calls loadNextPage until pageNr reaches noOfPages, and after that
 * calls loadNextLocationTagsPage when reloading is set. Paging counters, both item lists, filters
 * and the query are written to the Bundle and read back in onCreate, and the scroll listener
 * starts no page while loadingInProgress is true.
 */
package ro.dornevik.main.controllers.addevent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import net.dornevik.android.explorero.R;

import org.json.JSONObject;

import ro.dornevik.main.AppDefaults;
import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.adapters.event.CalendarPagerAdapter;
import ro.dornevik.main.adapters.event.EventsAdapter;
import ro.dornevik.main.adapters.event.MonthAdapter;
import ro.dornevik.main.adapters2.PopupItemAdapter;
import ro.dornevik.main.controllers.BaseContentFragment;
import ro.dornevik.main.controllers.ExternalLinksWebFragment;
import ro.dornevik.main.helpers.ResourceTypes;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.helpers.api.ApiQuery;
import ro.dornevik.main.helpers.api.ApiRequest;
import ro.dornevik.main.helpers.date.SmartDate;
import ro.dornevik.main.helpers.parsers.EventsListParser;
import ro.dornevik.main.helpers.tracking.TrackingHelper;
import ro.dornevik.main.helpers.tracking.TrackingTypes;
import ro.dornevik.main.models.api.Event2;
import ro.dornevik.main.models.api.InfoField;
import ro.dornevik.main.models.api.Promotion;
import ro.dornevik.main.models.filter.FilterGroup;
import ro.dornevik.main.models.AppSettings.DateUnit;
import ro.dornevik.main.controllers.ICCustomVelocityScrollViewPager;
import ro.dornevik.main.toolbox.recycler_view.ICLinearLayoutManager;
import ro.dornevik.main.views.EVActionBarButton;
import ro.dornevik.main.views.event.EVEventsCalendarView;
import ro.dornevik.main.views.event.EventFilterHolder;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

public class EventsListFragment extends BaseContentFragment {

    private ListView listView;
    private EventsAdapter listAdapter = null;
    private Menu menu;

    /**
     * pageNr is the last page of the main feed that was loaded and noOfPages the server's
     * total_pages; the location-tag pair does the same for the second feed, and each pair feeds
     * one AtomicBoolean.
     */
    protected int pageNr, noOfPages;
    protected int locationTagsPageNr, locationTagsNoOfPages;
    /**
     * One query object serves the first load, every reload and both paged feeds, so each request
     * sets the outside-tag mode and the page on it just before signedUrl builds the URL.
     */
    protected ApiQuery listUrl;
    /**
     * True when the fragment starts with an itemFilter or a category other than the first dialog
     * entry is picked; it hides the calendar menu item and the tabs bar.
     */
    protected boolean isFiltered;

    private CaldroidFragment caldroidFragment;
    private EventFilterHolder filtersView;
    private ArrayList<FilterGroup> filters = new ArrayList<>();

    private ICCustomVelocityScrollViewPager calendarPager;
    private CalendarPagerAdapter daysAdapter;
    private int currentDayPosition;

    private RecyclerView dateBarRecycler;

    /**
     * Both lists mix Promotion and Event2 objects and are handed by reference to EventsAdapter, so
     * runLoaders clears them in place instead of replacing them.
     */
    protected ArrayList<Object> items = new ArrayList<>();
    protected ArrayList<Object> locationTagItems = new ArrayList<>();
    /**
     * These flags are passed by reference to EventsAdapter, so each later set call changes the
     * same objects the adapter holds without rebuilding it.
     */
    protected AtomicBoolean hasMorePages = new AtomicBoolean();
    protected AtomicBoolean hasMoreLocationTags = new AtomicBoolean();

    /**
     * Scroll position of the month bar; it is updated on every scroll and saved in the Bundle so
     * the bar reopens where it was.
     */
    private ICLinearLayoutManager.ScrollPosition dateBarPosition;
    private boolean loadingInProgress = false;

    private boolean reloading;
    private boolean contentDownloaded;
    private MenuItem categoryMenuItem;

    /**
     * Only the most recent paging or reload request is kept here, so cancelLoaders can cancel it;
     * starting a new one overwrites the reference.
     */
    private ApiRequest currentRequest;
    /**
     * Month highlighted in the month bar; a fresh fragment starts at the current date.
     */
    private SmartDate selectedDate = null;

    /**
     * Listener for the Caldroid dialog opened by setupRetryButtons; picking a date narrows the
     * query to that day, reloads, closes the dialog and moves the day pager back to its first
     * page.
     */
    final CaldroidListener calendarListener = new CaldroidListener() {

        @Override
        public void onSelectDate(Date date, View view) {
            // The query is reset before setDay, so the day is applied to a reset query rather than
            // added to an earlier month or category.
            listUrl.reset();
            listUrl.setDay(date);

            String dateStr = (new SmartDate(date)).formatMonthDayYear();
            setTitle(dateStr);

            onLoaderFinished();
            caldroidFragment.dismiss();

            daysAdapter.setDate(date);
            daysAdapter.notifyDataSetChanged();
            // currentDayPosition is set to 0 before the pager moves, so onPageSelected sees no
            // change and does not start a second reload for the same day.
            currentDayPosition = 0;
            calendarPager.setCurrentItem(0);
        }

        @Override
        public void onChangeMonth(int month, int year) {

        }

        @Override
        public void onLongClickDate(Date date, View view) {

        }

        @Override
        public void onCaldroidViewCreated() {

        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so the framework calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
        reloading = false;

        if (savedInstanceState == null) {
            // Starting at page 0 of 1 makes hasMorePages true (0 < 1) before any data arrives; the
            // location-tag counters start the same way.
            pageNr = 0;
            locationTagsPageNr = 0;
            noOfPages = 1;
            locationTagsNoOfPages = 1;
            listUrl = new ApiQuery(contentType, itemFilter, itemId);
            isFiltered = itemFilter != null;
            dateBarPosition = new ICLinearLayoutManager.ScrollPosition();
            Date date = new Date(System.currentTimeMillis());
            selectedDate = new SmartDate(date);
            contentDownloaded = false;
        } else {
            // Keys match those written in onSaveInstanceState; getInt gives 0 for a missing key,
            // so a missing size leaves the list as its empty initializer.
            this.pageNr = savedInstanceState.getInt("page_nr");
            this.noOfPages = savedInstanceState.getInt("no_of_pages");
            this.listUrl = (ApiQuery) savedInstanceState.getSerializable("list_url");
            this.locationTagsPageNr = savedInstanceState.getInt("location_tags_page_nr");
            this.locationTagsNoOfPages = savedInstanceState.getInt("location_tags_no_of_pages");
            this.contentDownloaded = savedInstanceState.getBoolean("content_downloaded");
            int size = savedInstanceState.getInt("array_of_objects_size");
            if (size > 0) {
                this.items = new ArrayList<>();
                for (int i = 0; i < size; i += 1) {
                    this.items.add(savedInstanceState.getSerializable("array_of_objects_item_" + i));
                }
            }
            size = savedInstanceState.getInt("location_tags_array_of_objects_size");
            if (size > 0) {
                this.locationTagItems = new ArrayList<>();
                for (int i = 0; i < size; i += 1) {
                    this.locationTagItems.add(savedInstanceState.getSerializable("location_tags_array_of_objects_item_" + i));
                }
            }
            // These values come back as Serializable and are cast to the types saved, so the same
            // Bundle keys must keep the same types.
            this.filters = ((ArrayList<FilterGroup>) savedInstanceState.getSerializable("filters"));
            this.dateBarPosition = (ICLinearLayoutManager.ScrollPosition) savedInstanceState.getSerializable("dateBarCachedPosition");
            this.selectedDate = (SmartDate) savedInstanceState.getSerializable("dateBarSelectedItem");
        }

        // Both flags are set after either branch, so a restored query gets ads and location tags
        // just like a new one.
        listUrl.setDornevikAds(true);
        listUrl.setWithLocationTags(true);

        // Derived from the counters rather than saved; for example a restored pageNr 3 of
        // noOfPages 3 gives false and stops main-feed paging.
        this.hasMorePages.set(this.pageNr < this.noOfPages);
        this.hasMoreLocationTags.set(this.locationTagsPageNr < this.locationTagsNoOfPages);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Items are stored one Bundle entry each through saveItems, along with a size key that
        // onCreate reads to know how many entries to fetch.
        outState.putSerializable("filters", this.filters);
        outState.putSerializable("dateBarCachedPosition", this.dateBarPosition);
        outState.putSerializable("dateBarSelectedItem", this.selectedDate);
        super.onSaveInstanceState(outState);
        if (items != null) {
            saveItems(outState, items, "array_of_objects");
            outState.putInt("array_of_objects_size", items.size());
        }
        if (locationTagItems != null) {
            saveItems(outState, locationTagItems, "location_tags_array_of_objects");
            outState.putInt("location_tags_array_of_objects_size", locationTagItems.size());
        }
        outState.putInt("page_nr", pageNr);
        outState.putInt("location_tags_page_nr", locationTagsPageNr);
        outState.putInt("no_of_pages", noOfPages);
        outState.putInt("location_tags_no_of_pages", locationTagsNoOfPages);
        outState.putSerializable("list_url", this.listUrl);
        outState.putBoolean("content_downloaded", contentDownloaded);
    }

    /**
     * Writes each element under index plus "_item_" plus its position and the count under index
     * plus "_size"; the list may hold only Promotion and Event2, since any other element fails the
     * Event2 cast.
     */
    protected void saveItems(Bundle outState, ArrayList<Object> list, String index) {
        outState.putInt(index + "_size", list.size());
        for (int i = 0; i < list.size(); i += 1) {
            Object item = list.get(i);
            if (item instanceof Promotion) {
                outState.putSerializable(index + "_item_" + i, (Promotion) item);
            } else { // instanceof Event2
                outState.putSerializable(index + "_item_" + i, (Event2) item);
            }
        }
    }

    /**
     * Builds the list's scroll listener; it asks for more once the last visible row is within
     * numberOfItemsFromBottomToLoad rows of the end, e.g. first 30, 6 visible, 40 total and
     * threshold 7 gives 36 >= 33, so it loads.
     */
    protected AbsListView.OnScrollListener inflateContentStub(final int numberOfItemsFromBottomToLoad) {
        return new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem + visibleItemCount >= totalItemCount - numberOfItemsFromBottomToLoad) {
                    // A zero total skips the moment the adapter has just been cleared, and
                    // loadingInProgress stops repeated onScroll calls from starting the same page
                    // twice.
                    if (totalItemCount != 0 && !loadingInProgress) {
                        if (pageNr < noOfPages) {
                            loadNextPage();
                        } else if (reloading && locationTagsPageNr < locationTagsNoOfPages) {
                            loadNextLocationTagsPage();
                        }
                    }
                }
            }
        };
    }


    /**
     * Requests the page after pageNr; pageNr advances only inside the success runnable, so a
     * failed request leaves it unchanged and the next scroll asks for the same page.
     */
    private void loadNextPage() {
        loadingInProgress = true;
        listUrl.setOutsideTag(false);
        listUrl.setPageNr(pageNr + 1);
        currentRequest = ApiRequest.Builder.get(listUrl.signedUrl())
                .authenticate()
                .setCallback(new ApiRequest.ApiCallback() {
                    @Override
                    public void onResponse(final JSONObject response, boolean endReached) {
                        if (endReached) {
                            // Jumping pageNr to noOfPages ends main-feed paging, so the scroll
                            // listener turns to the location-tag feed next.
                            pageNr = noOfPages;
                            Activity activity = getActivity();
                            // If the fragment has no activity the runnable is skipped and
                            // loadingInProgress stays true, so this listener starts no further
                            // page.
                            if (activity != null)
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hasMorePages.set(false);
                                        updateActionBar();
                                        loadingInProgress = false;
                                    }
                                });
                        } else {
                            Activity activity = getActivity();
                            if (activity != null)
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Counter, flag and items change together on the UI
                                        // thread, and the adapter is notified only after the new
                                        // items are in the list.
                                        pageNr++;
                                        hasMorePages.set(pageNr < noOfPages);
                                        addEvents(response);
                                        updateActionBar();
                                        loadingInProgress = false;
                                    }
                                });
                        }
                    }

                    @Override
                    public void onError(String error) {
                        // Clearing the flag after an error lets a later scroll try the same page
                        // again.
                        showErrorPage();
                        loadingInProgress = false;
                    }

                    @Override
                    public void onNetworkFailure() {
                        showNoInternetPage();
                        loadingInProgress = false;
                    }
                })
                .build();
        currentRequest.start();
    }

    /**
     * Same pattern as loadNextPage but for the location-tag feed, which takes its page count from
     * each response.
     */
    private void loadNextLocationTagsPage() {
        loadingInProgress = true;
        // The same query object serves both feeds, so the mode and page must be set before signedUrl
        // builds the request.
        listUrl.setOutsideTag(true);
        listUrl.setPageNr(locationTagsPageNr + 1);
        currentRequest = ApiRequest.Builder.get(listUrl.signedUrl())
                .authenticate()
                .setCallback(new ApiRequest.ApiCallback() {
                    @Override
                    public void onResponse(final JSONObject response, boolean endReached) {
                        if (endReached) {
                            final Activity activity = getActivity();
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // At the end of the tag feed its page number is pushed
                                        // past the total; when the main list is also empty, e.g.
                                        // counters 1 and 1 become 2 and 1, hasMoreLocationTags
                                        // turns false, noOfPages drops below pageNr, and the
                                        // adapter is rebuilt and shown.
                                        locationTagsPageNr = locationTagsNoOfPages;
                                        if (items.size() == 0) {
                                            locationTagsPageNr++;
                                            locationTagsNoOfPages = locationTagsPageNr - 1;
                                            hasMoreLocationTags.set(locationTagsPageNr < locationTagsNoOfPages);
                                            noOfPages = pageNr - 1;
                                            hasMorePages.set(false);
                                            onContentReady();
                                            showContent();
                                        }
                                    }
                                });
                            }
                        } else {
                            final Activity activity = getActivity();
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // optInt gives 0 when total_pages is missing, which makes
                                        // hasMoreLocationTags false after this page.
                                        locationTagsNoOfPages = response.optInt("total_pages");
                                        locationTagsPageNr++;
                                        hasMoreLocationTags.set(locationTagsPageNr < locationTagsNoOfPages);
                                        addLocationTags(response);
                                        updateActionBar();
                                        loadingInProgress = false;
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onError(String error) {
                        showErrorPage();
                        loadingInProgress = false;
                    }

                    @Override
                    public void onNetworkFailure() {
                        showNoInternetPage();
                        loadingInProgress = false;
                    }
                })
                .build();
        currentRequest.start();
    }


    /**
     * Appends parsed items; filters are replaced only when the response carries a non-empty set,
     * so pages without filters keep the earlier ones.
     */
    protected void addEvents(JSONObject response) {
        EventsListParser parser = new EventsListParser(response, (String) null);
        this.items.addAll(parser.getItems());
        if (!parser.getFilters().isEmpty()) {
            this.filters = parser.getFilters();
        }
    }

    /**
     * Only the items are kept from a tag-feed response; its filters are ignored.
     */
    protected void addLocationTags(JSONObject response) {
        EventsListParser parser = new EventsListParser(response, (String) null);
        this.locationTagItems.addAll(parser.getItems());
    }

    /**
     * Only refreshes the list adapter, which must already have been built by onContentReady.
     */
    protected void updateActionBar() {
        this.listAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the adapter over the current lists and flags, attaches the scroll listener with a
     * threshold of 7 rows, and refreshes the menu items; it returns early when the fragment has no
     * context.
     */
    @Override
    protected void onContentReady() {
        EventsAdapter.EventClickListener clickListener = new EventsAdapter.EventClickListener() {
            @Override
            public void onAdClick(InfoField action) {
                // Both click paths cast the host to EVMainActivity and hand the item's action to
                // it.
                EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity != null)
                    activity.handleAction(action);
            }

            @Override
            public void onEventClick(Event2 event) {
                EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity != null && !activity.isFinishing()) {
                    activity.handleAction(event.getAction());
                    // The organizer name is sent only when the event has an organizer, otherwise
                    // null.
                    TrackingHelper.trackAction(TrackingTypes.ScreenCategory.EVENT,
                            TrackingTypes.ClickAction.TAP,
                            event.getId(),
                            event.getOrganizer() == null ? null : event.getOrganizer().getName());
                }
            }
        };

        final Context context = getContext();
        if (context == null) {
            return;
        }
        listAdapter = new EventsAdapter(context, items, hasMorePages, locationTagItems, hasMoreLocationTags, clickListener);
        listView.setAdapter(this.listAdapter);
        listView.setOnScrollListener(inflateContentStub(7));

        if (isEventsList())
            updateCalendarVisibility();
        updateCategoryVisibility();
    }

    @Override
    protected void showNoItemFound() {
        // The calendar state is refreshed on an empty result too, so the date controls stay usable
        // to pick another date.
        super.showNoItemFound();
        updateCalendarVisibility();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Only the top-level events list gets a date bar, a day pager when the default granularity
        // is days and a month bar otherwise.
        if (isEventsList()) {
            if (AppDefaults.defaultGranularity == DateUnit.DAYS)
                setupDaysCalendarBar();
            else
                setupDateBar();
            updateCalendarVisibility();
        }

        // A list scoped to one item gets the past/upcoming toggle in place of the date bar.
        if (itemId != null) {
            setupFilterButtons();
        }

        listView = (ListView) contentView.findViewById(R.id.dornevik_list_view);

        setPageBackgroundColor(getResources().getColor(R.color.ev_pages_main_background));

        // When restored content was already downloaded, the adapter is rebuilt from the saved
        // items with no request.
        if (contentDownloaded) {
            onContentReady();
            showContent();
        } else {
            // The first request loads page 1 of the main feed, so pageNr is set to match before
            // any response.
            pageNr = 1;
            listUrl.setOutsideTag(false);
            ApiRequest.ApiCallback callback = new ApiRequest.ApiCallback() {
                @Override
                public void onResponse(final JSONObject response, boolean endReached) {
                    // Either way hasMorePages ends false here, since pageNr 1 is not below
                    // noOfPages whether it still reads 1 or has been set to 0.
                    if (endReached && !reloading) {
                        final Activity activity = getActivity();
                        if (activity != null)
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    addEvents(response);
                                    showContent();
                                    hasMorePages.set(pageNr < noOfPages);
                                }
                            });
                        noOfPages = 0;
                    } else {
                        final Activity activity = getActivity();
                        if (activity != null)
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showContent();
                                    // noOfPages is read before hasMorePages is computed;
                                    // total_pages 4 gives 1 < 4, so paging stays on.
                                    noOfPages = response.optInt("total_pages");
                                    addEvents(response);
                                    hasMorePages.set(pageNr < noOfPages);
                                }
                            });
                    }
                    // Marking the content as downloaded lets a recreated fragment skip this
                    // request and reuse the saved items.
                    contentDownloaded = true;
                }

                @Override
                public void onError(String error) {
                    showErrorPage();
                    loadingInProgress = false;
                }

                @Override
                public void onNetworkFailure() {
                    showNoInternetPage();
                    loadingInProgress = false;
                }
            };
            // A retry attaches the fragment again, so the request that failed is dropped first.
            clearLoaders();
            addLoader(ApiRequest.Builder.get(listUrl.signedUrl())
                    .authenticate()
                    .setCallback(callback)
                    .build());
        }
        // The base class is called only after the first load has been queued or the content shown.
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Sets up the horizontal month bar; picking a month clears the list, narrows the query to that
     * month and reloads.
     */
    private void setupDateBar() {
        inflateTabsStub(R.layout.fragment_events_months_calendar_bar);
        dateBarRecycler = (RecyclerView) getTabsView().findViewById(R.id.date_bar_recycler);
        final ICLinearLayoutManager layoutManager = new ICLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        layoutManager.restoreState(dateBarPosition);
        dateBarRecycler.setLayoutManager(layoutManager);
        dateBarRecycler.setAdapter(new MonthAdapter(getContext(), new MonthAdapter.OnMonthSelectedListener() {
            @Override
            public void onMonthSelected(SmartDate day, int position) {
                selectedDate = day;
                showLoadingScreen();
                listView.setAdapter(null);
                // Counters become page 1 of 1 and hasMorePages false, so no loading row shows
                // until the new reply sets the real count.
                noOfPages = pageNr = 1;
                hasMorePages.set(false);
                ((MonthAdapter) dateBarRecycler.getAdapter()).setSelectedMonth(day);
                dateBarRecycler.getAdapter().notifyDataSetChanged();
                listUrl.setOnMonthFromDate(day);
                onLoaderFinished();
            }
        }, selectedDate));

        // Old listeners are removed first, so setting the bar up again does not stack scroll
        // listeners.
        dateBarRecycler.clearOnScrollListeners();

        dateBarRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                dateBarPosition.saveState(layoutManager);
            }
        });
        dateBarRecycler.setVisibility(View.VISIBLE);
    }

    /**
     * Sets up a pager of day strips starting at the query's day; swiping to a new page selects
     * that page's first date and reloads, and the adapter's swipe callbacks move the pager one
     * page either way.
     */
    private void setupDaysCalendarBar() {
        inflateTabsStub(R.layout.fragment_events_days_calendar_bar);

        calendarPager = (ICCustomVelocityScrollViewPager) getTabsView().findViewById(R.id.calendar_pager);

        CalendarPagerAdapter.CalendarSwipeListener onSwipeListener = new CalendarPagerAdapter.CalendarSwipeListener() {
            @Override
            public void onNextPage() {
                calendarPager.setCurrentItem(calendarPager.getCurrentItem() + 1, true);
            }

            @Override
            public void onPreviousPage() {
                calendarPager.setCurrentItem(calendarPager.getCurrentItem() - 1, true);
            }
        };
        final CalendarPagerAdapter.DateSelectListener onDateClickListener = new CalendarPagerAdapter.DateSelectListener() {
            @Override
            public void onDateSelected(Date date) {
                listUrl.reset();
                listUrl.setDay(date);

                String dateStr = (new SmartDate(date)).formatMonthDayYear();
                setTitle(dateStr);

                onLoaderFinished();
            }
        };
        daysAdapter = new CalendarPagerAdapter(getContext(), this.listUrl.getDay(), onDateClickListener, onSwipeListener);
        calendarPager.setAdapter(daysAdapter);
        currentDayPosition = 0;
        calendarPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (currentDayPosition != position) {
                    // Pages are found by a tag equal to their position, so the page being left can
                    // clear its highlighted day.
                    EVEventsCalendarView v = (EVEventsCalendarView) calendarPager.findViewWithTag(currentDayPosition);
                    if (v != null)
                        v.resetSelection();
                    // getStartIndex maps the page to a position in the adapter's dates, whose
                    // entries are cast to Calendar.
                    int dateIndex = daysAdapter.getStartIndex(position);
                    Calendar selectedValue = (Calendar) daysAdapter.getDates().get(dateIndex);
                    onDateClickListener.onDateSelected(selectedValue.getTime());
                }
                // The position is recorded after the check, so a move to a page already recorded
                // starts no reload.
                currentDayPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // currentDayPosition is already 0, so this initial move starts no reload.
        calendarPager.setCurrentItem(0, false);
    }


    /**
     * Opens a Caldroid month dialog on the current month with weeks starting on Monday; picks are
     * handled by calendarListener, and the fragment must be attached since getActivity is used
     * directly.
     */
    protected void setupRetryButtons() {
        Bundle state = new Bundle();
        final Calendar cal = Calendar.getInstance();
        caldroidFragment = new CaldroidFragment();
        state.putInt("startDayOfWeek", CaldroidFragment.MONDAY);

        // Calendar.MONTH counts from zero, so one is added, turning March's 2 into 3.
        state.putInt("month", cal.get(Calendar.MONTH) + 1);
        state.putInt("year", cal.get(Calendar.YEAR));

        caldroidFragment.setArguments(state);

        FragmentManager fm = getActivity().getSupportFragmentManager();
        caldroidFragment.show(fm, "TAG");

        caldroidFragment.setCaldroidListener(calendarListener);
    }

    /**
     * Runs only when the picked category key is null or empty: month mode moves the bar back to
     * the current month and narrows the query to it, while days mode resets the pager with a null
     * date.
     */
    protected void resetDate(String time) {
        if (time == null || time.isEmpty()) {
            if (AppDefaults.defaultGranularity == DateUnit.MONTHS) {
                Date date = new Date(System.currentTimeMillis());
                selectedDate = new SmartDate(date);
                if (dateBarRecycler != null) {
                    ((MonthAdapter) dateBarRecycler.getAdapter()).setSelectedMonth(selectedDate);
                    dateBarRecycler.getAdapter().notifyDataSetChanged();
                    dateBarRecycler.scrollToPosition(0);
                }
                listUrl.setOnMonthFromDate(selectedDate);
            } else {
                daysAdapter.setDate((Date) null);
                daysAdapter.notifyDataSetChanged();
                // As in calendarListener, the position is reset before the pager moves, so
                // onPageSelected starts no extra reload.
                currentDayPosition = 0;
                calendarPager.setCurrentItem(0);
            }
        }
    }


    /**
     * Sets up the past/upcoming toggle; the starting selection follows the query's time scope, and
     * each tap changes the scope and reloads.
     */
    private void setupFilterButtons() {
        inflateTabsStub(R.layout.fragment_events_filters);
        filtersView = new EventFilterHolder(getTabsView());
        if (this.listUrl.getTimeScope() == ApiQuery.TimeScope.UPCOMING)
            filtersView.selectUpcoming();
        else
            filtersView.selectPast();
        filtersView.getPastButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listUrl.setTimeScope(ApiQuery.TimeScope.PAST);
                filtersView.selectPast();
                onLoaderFinished();
            }
        });
        filtersView.getUpcomingButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listUrl.setTimeScope(ApiQuery.TimeScope.UPCOMING);
                filtersView.selectUpcoming();
                onLoaderFinished();
            }
        });
    }

    /**
     * True only for the top-level events list: EVENTS content that is not scoped to one item.
     */
    private Boolean isEventsList() {
        return this.contentType == ResourceTypes.ResourceType.EVENTS && this.itemId == null;
    }

    /**
     * Only the top-level events list gets the category, calendar and suggest buttons, whose action
     * views are EVActionBarButton instances run through Runnables.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (isEventsList()) {
            inflater.inflate(R.menu.list_events_fragment, menu);
            this.menu = menu;

            categoryMenuItem = menu.findItem(R.id.action_show_category);
            EVActionBarButton button_category = (EVActionBarButton) MenuItemCompat.getActionView(categoryMenuItem);
            button_category.apply(AppDefaults.ActionButtonIcons.getCategoryIcon());
            button_category.setAction(new Runnable() {
                @Override
                public void run() {
                    // The filters field is read when the button is tapped, so it shows whatever
                    // the latest response supplied.
                    showFilterDialog(filters);
                }
            });
            MenuItem calendarItem = menu.findItem(R.id.action_show_calendar);
            EVActionBarButton button_calendar = (EVActionBarButton) MenuItemCompat.getActionView(calendarItem);
            button_calendar.apply(AppDefaults.ActionButtonIcons.getCalendarIcon());
            button_calendar.setAction(new Runnable() {
                @Override
                public void run() {
                    setupRetryButtons();
                }
            });
            MenuItem item = menu.findItem(R.id.action_suggest);
            final EVActionBarButton button = (EVActionBarButton) MenuItemCompat.getActionView(item);
            button.apply(AppDefaults.ActionButtonIcons.getSuggestIcon());
            button.setAction(new Runnable() {
                @Override
                public void run() {
                    EVMainActivity activity = (EVMainActivity) getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        // Logged-in users get the suggestions web page; others get the login popup
                        // anchored to this button.
                        if (EVAppController.getInstance().getSessionManager().isLoggedIn()) {
                            activity.showFragment(new ExternalLinksWebFragment(activity.getString(R.string.action_bar_button_user_lists_suggest),
                                    EVAppController.getInstance().getAppSettings().getUserListsSuggestionsUrl(activity)), false);
                        } else {
                            activity.showLoginPopup(button);
                        }
                    }
                }
            });
            // The suggest button is wired but hidden right after.
            item.setVisible(false);

            // menu is stored before these calls, since updateCalendarVisibility finds its item
            // through it.
            updateCalendarVisibility();
            updateCategoryVisibility();
        }
    }

    private void updateCategoryVisibility() {
        if (categoryMenuItem == null)
            return;
        // The category button shows only when at least one filter group exists.
        categoryMenuItem.setVisible(!(filters == null || filters.isEmpty()));
    }

    private void updateCalendarVisibility() {
        // Returns until the menu has been built, because the calendar item comes from it.
        if (this.menu == null || this.menu.findItem(R.id.action_show_calendar) == null)
            return;
        if (this.isFiltered) {
            this.menu.findItem(R.id.action_show_calendar).setVisible(false);
            getTabsView().setVisibility(View.GONE);
        } else {
            // Unfiltered lists show the tabs bar, but the calendar item only in day granularity.
            this.menu.findItem(R.id.action_show_calendar).setVisible(AppDefaults.defaultGranularity == DateUnit.DAYS);
            getTabsView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_events_list;
    }

    /**
     * Shows a full-screen dialog of filter groups; a pick resets the query, sets the type key,
     * updates the title, may reset the date and reloads.
     */
    protected void showFilterDialog(final ArrayList<FilterGroup> filters) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_filters_layout, null);
        ListView dialogList = (ListView) dialogView.findViewById(R.id.popup_list);
        dialogList.setAdapter(new PopupItemAdapter(getActivity().getApplicationContext(),
                R.layout.dialog_filters_list_item, filters));

        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        };

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView)
                .setNegativeButton(getActivity().getResources().getString(R.string.label_cancel),
                        cancelListener)
                .setTitle(getResources().getString(R.string.popup_filter_title));
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Full screen is applied in the show listener, once the dialog's window exists.
                ViewUtils.setFullScreen(dialog.getWindow());
            }
        });
        dialog.show();

        dialogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                String title = filters.get(position).getName();
                String item = filters.get(position).getKey();

                // The first entry counts as no filter, so only picks after it set isFiltered.
                if (position == 0) isFiltered = false;
                else isFiltered = true;

                listUrl.reset();
                // An empty key is turned into null, so the type is cleared rather than set to an
                // empty value.
                listUrl.setOfType(item == null || item.isEmpty() ? null : item);

                setTitle(title);
                resetDate(item);

                onLoaderFinished();
                dialog.dismiss();
            }
        });
    }

    /**
     * Reloads the first page from the current query; runLoaders goes first, so lists are cleared,
     * pageNr is 1 and the old request is cancelled before the new one starts.
     */
    protected void onLoaderFinished() {
        runLoaders();
        loadingInProgress = true;
        listUrl.setOutsideTag(false);
        listUrl.setPageNr(pageNr);
        // The tag feed is reset to page 0 of 1, so it restarts from page 1 once the main feed runs
        // out.
        hasMoreLocationTags.set(true);
        locationTagsNoOfPages = 1;
        locationTagsPageNr = 0;
        ApiRequest.ApiCallback callback = new ApiRequest.ApiCallback() {
            @Override
            public void onResponse(JSONObject object, boolean b) {
                // b is the end-reached flag; with no data both counters drop to 0 and the adapter
                // is still rebuilt, so an empty list is shown.
                if (b && !reloading) {
                    noOfPages = pageNr = 0;
                    hasMorePages.set(false);
                    final Activity activity = getActivity();
                    if (activity != null)
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onContentReady();
                                showContent();
                                hasMorePages.set(false);
                            }
                        });
                    noOfPages = 0;
                } else {
                    // Here the items are appended before posting to the UI thread, so
                    // onContentReady builds the adapter over the new list; total_pages 3 gives 1 <
                    // 3, so paging stays on.
                    noOfPages = object.optInt("total_pages");
                    addEvents(object);
                    hasMorePages.set(pageNr < noOfPages);
                    final EVMainActivity activity = (EVMainActivity) getActivity();
                    if (activity != null)
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onContentReady();
                                showContent();
                            }
                        });
                }
                // Clearing the flag once the response is handled turns scroll paging back on.
                loadingInProgress = false;
                contentDownloaded = true;
            }

            @Override
            public void onError(String error) {
                showErrorPage();
                loadingInProgress = false;
            }

            @Override
            public void onNetworkFailure() {
                showNoInternetPage();
                loadingInProgress = false;
            }
        };
        currentRequest = ApiRequest.Builder.get(listUrl.signedUrl())
                .authenticate()
                .setCallback(callback)
                .build();
        currentRequest.start();
    }

    /**
     * Returns the fragment to its before-load state: loading screen shown, adapter removed,
     * requests cancelled, lists emptied in place and page counters set to 1; noOfPages is left for
     * the next response to set.
     */
    public void runLoaders() {
        showLoadingScreen();
        listAdapter = null;
        if (listView != null)
            listView.setAdapter(null);
        cancelLoaders();
        pageNr = 1;
        if (items == null) items = new ArrayList<>();
        else items.clear();
        if (locationTagItems == null) locationTagItems = new ArrayList<>();
        else locationTagItems.clear();
        locationTagsPageNr = 1;
        locationTagsNoOfPages = 1;
        loadingInProgress = false;
        contentDownloaded = false;
    }

    /**
     * Also cancels currentRequest, since paging and reload requests are started directly with
     * start rather than through addLoader.
     */
    @Override
    protected void cancelLoaders() {
        super.cancelLoaders();
        if (currentRequest != null) {
            currentRequest.cancel();
        }
    }
}
