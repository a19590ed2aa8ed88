/*
 * Shows one saved event from the user's offline store: its title, cover, type, earliest upcoming
 * date, price, description, and either its address or its host. It also lets the user delete the
 * event from the saved set. The event arrives through newInstance and is carried across recreation
 * in the saved-state bundle, so onCreateView relies on one of those two paths having set it.
 * onCreateView assigns dateView before setupDates runs; when there are several dates, setupDates
 * adds the arrow from showDateArrow and a popup listing all dates. Back, delete and map actions go
 * through EVOfflineActivity's or EVMainActivity's disconnected handler, depending on which
 * activity hosts the fragment.
 */
package ro.dornevik.main.controllers.offline;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.AppDefaults;
import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.EVOfflineActivity;
import ro.dornevik.main.adapters.UpcomingDatesAdapter;
import ro.dornevik.main.controllers.popups.BasePopup;
import ro.dornevik.main.controllers.popups.BottomPopup;
import ro.dornevik.main.helpers.DrawableHelper;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.helpers.date.EventStartComparator;
import ro.dornevik.main.helpers.parsers.ListingGrouper;
import ro.dornevik.main.helpers.tracking.TrackingHelper;
import ro.dornevik.main.helpers.tracking.TrackingTypes;
import ro.dornevik.main.models.DateRange;
import ro.dornevik.main.models.TagSelection;
import ro.dornevik.main.models.api.Event2;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;
import ro.dornevik.main.views.EVActionBarButton;

public class OfflineEventFragment extends Fragment {

    /**
     * The displayed event, set by newInstance or restored in onCreate. The view setup and the
     * delete, date and map handlers all read it, so it must be non-null before onCreateView runs.
     */
    private Event2 event;
    /**
     * Assigned in onCreateView; setAddress writes to it, so setAddress may only be called after
     * the view has been created.
     */
    private ICTextView addressView;

    /**
     * Assigned in onCreateView before setupDates is called; setupDates, showDateArrow and the
     * date-list popup all write to it.
     */
    private ICTextView dateView;

    /**
     * Stores the event directly in a field, not in fragment arguments, and records a screen view
     * with the event id and, when there is one, the organizer id. The tracking call reads
     * event.getId(), so a null event throws here. Instances restored by the system do not pass
     * through this method, so they are not tracked a second time.
     */
    public static OfflineEventFragment newInstance(Event2 event) {
        OfflineEventFragment fragment = new OfflineEventFragment();
        fragment.event = event;
        TrackingHelper.trackSimpleEvent(TrackingTypes.ScreenCategory.EVENT, event.getId(), (event.getOrganizer() == null) ? null : event.getOrganizer().getId());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only on recreation and restores the event written by onSaveInstanceState under the
        // same key; on first creation the field already holds the value from newInstance.
        if (savedInstanceState != null) {
            event = (Event2) savedInstanceState.getSerializable("event");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("event", event);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {

        View view = inflater.inflate(R.layout.fragment_offline_event, container, false);

        ImageView backButton = (ImageView) view.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A click can arrive after the fragment has detached, so a missing or finishing
                // activity turns the click into a no-op.
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                // An offline host goes back through its disconnected handler, a main host uses the
                // normal back path, and any other host ignores the click.
                if (activity instanceof EVOfflineActivity) {
                    EVOfflineActivity offline = (EVOfflineActivity) activity;
                    offline.handleDisconnected().onBackClicked();
                } else if (activity instanceof EVMainActivity) {
                    activity.onBackPressed();
                }
            }
        });

        ICTextView title = (ICTextView) view.findViewById(R.id.title_text_view);
        title.setText(event.getName());

        Drawable content = DrawableHelper.getBorderBackground(getResources().getColor(R.color.ev_event_content_background), getResources().getColor(R.color.ev_event_content_border));
        RelativeLayout contentView = (RelativeLayout) view.findViewById(R.id.item_image_wrapper);
        ViewUtils.setBackground(contentView, content);

        // Declared final so that the delete action and its confirmation popup can use it as the
        // popup anchor.
        final EVActionBarButton actionBarButton = (EVActionBarButton) view.findViewById(R.id.delete_button);
        actionBarButton.apply(AppDefaults.ActionButtonIcons.deleteIcon());
        actionBarButton.setAction(new Runnable() {
            @Override
            public void run() {

                Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                // Asks for confirmation first. The removal runs only in the confirm callback,
                // which can fire after the activity has gone, so the callback checks the activity
                // again.
                BottomPopup popup = new BottomPopup(activity, activity.getString(R.string.ev_offline_remove_are_you_sure), activity.getResources().getString(R.string.label_delete), activity.getResources().getString(R.string.label_delete), new Runnable() {
                    @Override
                    public void run() {

                        Activity activity = getActivity();
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }

                        // Removes the event from the user session before navigating back; the
                        // toast then uses the activity captured in this callback.
                        EVAppController.getInstance().getUserSession().removeEvent(event);

                        if (activity instanceof EVOfflineActivity) {
                            EVOfflineActivity offline = (EVOfflineActivity) activity;
                            offline.handleDisconnected().onBackClicked();
                        } else if (activity instanceof EVMainActivity) {
                            activity.onBackPressed();
                        }

                        Toast.makeText(activity, R.string.ev_offline_removed_hint, Toast.LENGTH_LONG).show();
                    }
                });
                popup.showAtBottom(actionBarButton);
            }
        });

        ICSimpleDraweeView coverImage = (ICSimpleDraweeView) view.findViewById(R.id.item_image);
        coverImage.setActualImage(event.getSavedCoverUri());
        // The aspect ratio comes from the event, so the cover keeps the proportions stored with
        // it.
        coverImage.setAspectRatio(event.getCoverRatio());

        RelativeLayout coverBackground = (RelativeLayout) view.findViewById(R.id.cover_background);
        DrawableTinter.tintBackground(coverBackground, Color.parseColor("#000000"));

        ICTextView eventName = (ICTextView) view.findViewById(R.id.item_name);
        eventName.setText(event.getName());

        ICTextView eventType = (ICTextView) view.findViewById(R.id.item_type);
        eventType.setText(event.getEventTypeNameLabel());

        // dateView must be assigned here, before setupDates is called below, because setupDates
        // sets its text, visibility and listener. The clock-only drawables set here are replaced
        // by showDateArrow when there are several dates.
        dateView = (ICTextView) view.findViewById(R.id.item_date_time);
        Drawable dateIcon = DrawableTinter.tint(R.drawable.event_clock, getResources().getColor(R.color.ev_event_item_details_icon_color));
        dateView.setCompoundDrawablesWithIntrinsicBounds(dateIcon, null, null, null);

//        dates

        boolean containsDates = setupDates();

//        price

        boolean containsPrice = false;

        // The price row keeps its layout visibility unless the event has a price; a null or empty
        // string counts as no price.
        ICTextView priceView = (ICTextView) view.findViewById(R.id.item_price);
        Drawable ticket = DrawableTinter.tint(R.drawable.events_ticket_icon, getResources().getColor(R.color.ev_event_item_details_icon_color));
        priceView.setCompoundDrawablesWithIntrinsicBounds(ticket, null, null, null);

        String priceString = event.getPrice();
        if (priceString != null && !priceString.isEmpty()) {
            priceView.setVisibility(View.VISIBLE);
            priceView.setText(priceString);

            containsPrice = true;
        }

//        description

        boolean hasDescription = (event.getDescription() != null && !event.getDescription().isEmpty());

        // The description is shown only when it is non-null and non-empty; otherwise the text view
        // keeps its layout visibility.
        if (hasDescription) {

            ICTextView description = (ICTextView) view.findViewById(R.id.item_description_text);
            description.setText(event.getDescription());
            description.setVisibility(View.VISIBLE);

        }

//        reveal

        LinearLayout descriptionWrapper = (LinearLayout) view.findViewById(R.id.description_wrapper);
        ViewUtils.setBackground(descriptionWrapper, DrawableHelper.getBorderBackground(getResources().getColor(R.color.ev_event_content_background), getResources().getColor(R.color.ev_event_content_border)));

        // The wrapper is revealed when any one of dates, price or description was filled. For
        // example, one upcoming date with no price and no description still reveals it; with none
        // of the three it keeps its layout visibility.
        if (containsDates || containsPrice || hasDescription) {
            descriptionWrapper.setVisibility(View.VISIBLE);
        }

        Drawable address = DrawableHelper.getBorderBackground(getResources().getColor(R.color.ev_event_content_background), getResources().getColor(R.color.ev_event_content_border));

        RelativeLayout addressWrapper = (RelativeLayout) view.findViewById(R.id.address_wrapper);
        ViewUtils.setBackground(addressWrapper, address);
        addressView = (ICTextView) view.findViewById(R.id.info_address_text);

        Drawable host = DrawableHelper.getBorderBackground(getResources().getColor(R.color.ev_event_content_background), getResources().getColor(R.color.ev_event_content_border));

        RelativeLayout hostWrapper = (RelativeLayout) view.findViewById(R.id.host_wrapper);
        ViewUtils.setBackground(hostWrapper, host);
        ICSimpleDraweeView hostImage = (ICSimpleDraweeView) view.findViewById(R.id.host_image);
        ICTextView hostName = (ICTextView) view.findViewById(R.id.host_name);

        // Exactly one of the two rows is shown: with no host, the address row shows the event
        // location's address; with a host, the host row shows its logo and name. The address
        // branch reads getLocation() right away, so it needs a non-null location.
        if (event.getHost() == null) {

            setAddress(event.getLocation().getAddress());

            addressWrapper.setVisibility(View.VISIBLE);
            addressWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Activity activity = getActivity();
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }

                    if (activity instanceof EVOfflineActivity) {
                        EVOfflineActivity offline = (EVOfflineActivity) activity;
                        offline.handleDisconnected().openMap(event.getLocation().getLat(), event.getLocation().getLon());
                    } else if (activity instanceof EVMainActivity) {
                        EVMainActivity main = (EVMainActivity) activity;
                        main.handleDisconnected().openMap(event.getLocation().getLat(), event.getLocation().getLon());
                    }
                }
            });
        } else {

            hostImage.setActualImage(event.getHost().getSavedLogoUri());
            hostName.setText(event.getHost().getName());

            hostWrapper.setVisibility(View.VISIBLE);
            // Tapping the host row also opens the map at the event's coordinates. The location is
            // read only when the row is tapped.
            hostWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Activity activity = getActivity();
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }

                    if (activity instanceof EVOfflineActivity) {
                        EVOfflineActivity offline = (EVOfflineActivity) activity;
                        offline.handleDisconnected().openMap(event.getLocation().getLat(), event.getLocation().getLon());
                    } else if (activity instanceof EVMainActivity) {
                        EVMainActivity main = (EVMainActivity) activity;
                        main.handleDisconnected().openMap(event.getLocation().getLat(), event.getLocation().getLon());
                    }
                }
            });
        }

        return view;
    }

    /**
     * Fills the date row from the event's upcoming dates and returns whether there was at least
     * one; onCreateView uses that result to decide whether to reveal the description wrapper. A
     * null or empty list returns false and leaves dateView in its layout visibility. For example,
     * three ranges are sorted and the earliest is described, then an arrow and a tap listener are
     * added; a single range gets no sort, no arrow and no listener.
     */
    private boolean setupDates() {

        ArrayList<DateRange> dateRanges = event.getUpcomingDates();

        if (dateRanges != null && dateRanges.size() > 0) {
            dateView.setVisibility(View.VISIBLE);

            final ArrayList<DateRange> dates = dateRanges;
            EventStartComparator comparator = new EventStartComparator();
            // Collections.sort reorders, in place, the list object returned by getUpcomingDates; a
            // one-element list needs no sorting.
            if (dates.size() > 1) {
                Collections.sort(dates, comparator);
            }

            // After sorting, index 0 is the first range under EventStartComparator. The model
            // DateRange is wrapped in the helper class of the same simple name, which builds the
            // display text using the application context.
            DateRange firstDate = dates.get(0);
            ro.dornevik.main.helpers.date.DateRange firstDateRange = new ro.dornevik.main.helpers.date.DateRange(firstDate);
            String dateFirstTitle = firstDateRange.describe(getActivity().getApplicationContext());

            dateView.setText(dateFirstTitle);

            if (dates.size() > 1) {
                showDateArrow();
                dateView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The HTML-encoded event name is inserted into a format string, which is
                        // then rendered as HTML in the popup title.
                        String title = String.format(getResources().getString(R.string.upcoming_dates_title), TextUtils.htmlEncode(event.getName()));

                        // The popup content is inflated with no parent and then handed to
                        // BasePopup as its view.
                        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
                        View convertView = layoutInflater.inflate(R.layout.dialog_upcoming_dates, null);

                        ListView listView = (ListView) convertView.findViewById(R.id.list);
                        // ListingGrouper receives the same list instance that was sorted above and
                        // turns it into TagSelection groups for the adapter.
                        ListingGrouper grouper = new ListingGrouper(dates);
                        ArrayList<TagSelection> groups = grouper.getGroups();
                        UpcomingDatesAdapter adapter = new UpcomingDatesAdapter(getContext(), groups);
                        listView.setAdapter(adapter);

                        // present popup near date view
                        BasePopup popup = new BasePopup(convertView, getActivity());
                        popup.setTitleIcon(R.drawable.event_clock);
                        popup.setupLayout();
                        popup.setTitle(Html.fromHtml(title));
                        popup.setOutsideTouchable(true);
                        // The popup is anchored to the date row that was tapped.
                        popup.showAtBottom(dateView);
                    }
                });
            }

            return true;
        }

        return false;
    }

    /**
     * setCompoundDrawablesWithIntrinsicBounds replaces all four drawables, so the clock is tinted
     * again and passed with the arrow to stay on the left. This method uses dateView and
     * resources, so the view must already exist.
     */
    public void showDateArrow() {
        dateView.setVisibility(View.VISIBLE);

        Drawable rightArrow = DrawableTinter.tint(R.drawable.right_arrow_gray, getResources().getColor(R.color.ev_event_item_details_icon_color));
        Drawable dateIcon = DrawableTinter.tint(R.drawable.event_clock, getResources().getColor(R.color.ev_event_item_details_icon_color));

        dateView.setCompoundDrawablesWithIntrinsicBounds(dateIcon, null, rightArrow, null);
    }

    /**
     * Sets the address text with a gray pin on the left; it needs addressView, so it is only valid
     * after onCreateView.
     */
    public void setAddress(String address) {
        Drawable drawable = DrawableTinter.tint(R.drawable.pin_map_icon, Color.parseColor("#999999"));
        addressView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        addressView.setText(address);
    }

    @Override
    public void onResume() {
        super.onResume();

        Activity activity = getActivity();
        // Only when hosted by EVMainActivity, re-applies its login-state handling and enables its
        // menu on each resume; other hosts are left untouched.
        if (activity != null && !activity.isFinishing() && activity instanceof EVMainActivity) {
            EVMainActivity main = (EVMainActivity) activity;
            main.onLoginStateChanged();
            main.setMenuEnabled(true);
        }
    }
}
