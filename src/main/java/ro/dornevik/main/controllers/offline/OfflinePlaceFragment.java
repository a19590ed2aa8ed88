/*
 * Shows one saved place from the offline store as a detail list driven by PlaceDetailsAdapter,
 * with a back button and a confirmed delete that removes the place from the user session. The
 * place comes from newInstance, or from the saved-state bundle after recreation.
 * createPlaceActions gives the adapter a listener that turns contact, schedule and address taps
 * into a call dialog, an email chooser, an in-app web page, a schedule popup or a map. Each
 * handler looks up the activity at tap time, and calls and web links run only under
 * EVMainActivity.
 */
package ro.dornevik.main.controllers.offline;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.AppDefaults;
import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.EVOfflineActivity;
import ro.dornevik.main.events.PlaceDetailsAdapter;
import ro.dornevik.main.ui.adapters.placedetails.ScheduleAdapter;
import ro.dornevik.main.controllers.ExternalLinksWebFragment;
import ro.dornevik.main.controllers.popups.BasePopup;
import ro.dornevik.main.controllers.popups.BottomPopup;
import ro.dornevik.main.helpers.tracking.TrackingHelper;
import ro.dornevik.main.helpers.tracking.TrackingTypes;
import ro.dornevik.main.models.api.Contact;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.toolbox.ICTextView;
import ro.dornevik.main.views.EVActionBarButton;

public class OfflinePlaceFragment extends Fragment {

    private ListView placeList;
    /**
     * Set by newInstance or restored in onCreate; it must be non-null before onCreateView, which
     * reads its name and passes it to the adapter.
     */
    private Place2 place;

    /**
     * Stores the place in a field and records a profile screen view with no organizer id; a null
     * place throws at getId(). Instances restored by the system skip this method, so they are not
     * tracked again.
     */
    public static OfflinePlaceFragment newInstance(Place2 place) {
        OfflinePlaceFragment fragment = new OfflinePlaceFragment();
        fragment.place = place;
        TrackingHelper.trackSimpleEvent(TrackingTypes.ScreenCategory.PROFILE, place.getId(), null);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the place that onSaveInstanceState saved under the same key.
            place = (Place2) savedInstanceState.getSerializable("place");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("place", place);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_offline_place, container, false);

        ImageView backButton = (ImageView) view.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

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
        title.setText(place.getName());

        final EVActionBarButton actionBarButton = (EVActionBarButton) view.findViewById(R.id.delete_button);
        actionBarButton.apply(AppDefaults.ActionButtonIcons.deleteIcon());
        actionBarButton.setAction(new Runnable() {
            @Override
            public void run() {

                Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                // The confirm callback runs later, so it checks the activity again before removing
                // the place and navigating back.
                BottomPopup popup = new BottomPopup(activity, activity.getString(R.string.ev_offline_remove_are_you_sure), activity.getResources().getString(R.string.label_delete), activity.getResources().getString(R.string.label_delete), new Runnable() {
                    @Override
                    public void run() {

                        Activity activity = getActivity();
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }

                        // Removal happens before navigation; the toast then uses the activity
                        // captured in this callback.
                        EVAppController.getInstance().getUserSession().removePlace(place);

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

        placeList = (ListView) view.findViewById(R.id.place_list_view);

        // The adapter renders the place details and calls back into the listener built by
        // createPlaceActions.
        PlaceDetailsAdapter adapter = new PlaceDetailsAdapter(getContext(), createPlaceActions(), place);
        placeList.setAdapter(adapter);

        return view;
    }

    /**
     * Builds the adapter's listener. Each callback reads the place field and the activity when it
     * fires, not when the listener is created.
     */
    private PlaceDetailsAdapter.DetailActionListener createPlaceActions() {
        return new PlaceDetailsAdapter.DetailActionListener() {
            @Override
            public void onContactClick(Contact contact) {

                Intent intent;

                // Contact types not listed in this switch fall through it with no action.
                switch (contact.getType()) {
                    case PHONE:

                        Activity activity = getActivity();
                        // The call dialog belongs to EVMainActivity, so under any other host a
                        // phone tap does nothing.
                        if (activity == null || activity.isFinishing() || !(activity instanceof EVMainActivity)) {
                            return;
                        }

                        EVMainActivity main = (EVMainActivity) activity;
                        main.showCallDialog(contact.getValue());
                        break;
                    case CONTACT_EMAIL:
                        // The email goes through a chooser, with the contact as sole recipient, a
                        // fixed subject, and the app name as body text.
                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("message/rfc822");
                        String[] toAddress = {contact.getValue()};
                        intent.putExtra(Intent.EXTRA_EMAIL, toAddress);
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Contact");
                        intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name));

                        try {
                            // resolveActivity returns null when no installed app can handle the
                            // intent. Throwing here reuses the catch below, so both that case and
                            // a failing startActivity show the same toast.
                            if (intent.resolveActivity(getActivity().getPackageManager()) == null) {
                                throw new ActivityNotFoundException();
                            }
                            startActivity(Intent.createChooser(intent,
                                    "Send mail..."));
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getActivity(),
                                    "There are no email clients installed.",
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case WEBSITE_URL:
                    // Both link types open the contact value in an in-app web fragment titled with
                    // the place name, and only under EVMainActivity.
                    case FACEBOOK_URL:
                        Activity host = getActivity();
                        if (host == null || host.isFinishing() || !(host instanceof EVMainActivity)) {
                            return;
                        }
                        EVMainActivity offlineActivity = (EVMainActivity) host;
                        String title = place.getName();
                        String value = contact.getValue();
                        offlineActivity.showFragment(new ExternalLinksWebFragment(title, value), false);
                        break;
                }
            }

            @Override
            public void onScheduleClick() {
                showSchedulePopup();
            }

            @Override
            public void onAddressClick() {

                // Opens the map at the place's coordinates through whichever host's disconnected
                // handler applies; other hosts ignore the tap.
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                if (activity instanceof EVOfflineActivity) {
                    EVOfflineActivity offline = (EVOfflineActivity) activity;
                    offline.handleDisconnected().openMap(place.getLocation().getLat(), place.getLocation().getLon());
                } else if (activity instanceof EVMainActivity) {
                    EVMainActivity main = (EVMainActivity) activity;
                    main.handleDisconnected().openMap(place.getLocation().getLat(), place.getLocation().getLon());
                }
            }
        };
    }

    /**
     * Shows the place's business hours in a popup anchored to the fragment's root view. It returns
     * silently when there is no live activity, no place, or no business hours.
     */
    private void showSchedulePopup() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (place == null || place.getBusinessHours() == null) {
            return;
        }

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View scheduleView = inflater.inflate(R.layout.place_schedule_popup, null);

        ListView scheduleList = (ListView) scheduleView.findViewById(R.id.schedule_list);
        // ScheduleAdapter renders the business hours as the popup's list rows.
        ScheduleAdapter adapter = new ScheduleAdapter(getContext(), place.getBusinessHours());
        scheduleList.setAdapter(adapter);
        String title = getResources().getString(R.string.place_popup_schedule_title);
        BasePopup popup = new BasePopup(scheduleView, activity);
        popup.setTitleIcon(R.drawable.place_contact_schedule);
        popup.setTitle(Html.fromHtml(title));
        popup.setupLayout();
        popup.showAtBottom(getView());
        popup.setOutsideTouchable(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        Activity activity = getActivity();
        // Only when hosted by EVMainActivity, refreshes its login-state handling and enables its
        // menu on every resume.
        if (activity != null && !activity.isFinishing() && activity instanceof EVMainActivity) {
            EVMainActivity main = (EVMainActivity) activity;
            main.onLoginStateChanged();
            main.setMenuEnabled(true);
        }
    }
}
