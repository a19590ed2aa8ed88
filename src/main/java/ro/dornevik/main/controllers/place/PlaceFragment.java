/*
 * Shows the detail page of one place, service or event organizer. The place comes either from
 * saved state or from an ApiRequest queued in onActivityCreated, whose callback stores a Place2 in
 * `place`. onContentReady then builds a DestinationAdapter whose listener (from runLoaders)
 * handles taps on address, schedule, contacts, cover, photos, videos and media. The share menu
 * action and the collection title button both do nothing while `place` is null. Menu items stay
 * hidden until the place is present. onSaveInstanceState stores the place, so a recreated fragment
 * skips the network fetch.
 */
package ro.dornevik.main.controllers.place;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;

import java.util.ArrayList;

import net.dornevik.android.explorero.R;

import org.json.JSONObject;

import ro.dornevik.main.AppDefaults;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.adapters2.DestinationAdapter;
import ro.dornevik.main.ui.adapters.placedetails.ScheduleAdapter;
import ro.dornevik.main.controllers.BaseContentFragment;
import ro.dornevik.main.controllers.ExternalLinksWebFragment;
import ro.dornevik.main.controllers.MapTypes;
import ro.dornevik.main.controllers.boards.BoardsPopupController;
import ro.dornevik.main.controllers.r.GalleryPagerFragment;
import ro.dornevik.main.controllers.popups.BasePopup;
import ro.dornevik.main.helpers.DeepLinkShare;
import ro.dornevik.main.helpers.KeyboardUtils;
import ro.dornevik.main.helpers.tracking.TrackingHelper;
import ro.dornevik.main.helpers.tracking.TrackingTypes;
import ro.dornevik.main.helpers.api.ApiQuery;
import ro.dornevik.main.helpers.api.ApiRequest;
import ro.dornevik.main.models.api.Contact;
import ro.dornevik.main.models.api.Gallery;
import ro.dornevik.main.models.api.InfoField;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.views.EVActionBarButton;
import ro.dornevik.main.views.EVAddToCollectionTitleView;

public class PlaceFragment extends BaseContentFragment {

	/**
	 * Null until restored in onCreate or set by the fetch callback. Most handlers check it before
	 * use.
	 */
	private Place2 place      = null;
	/**
	 * Kept from onCreateOptionsMenu so updateActionBar can toggle the items later. It is null
	 * before the menu exists.
	 */
	private Menu   menu       = null;

	private ListView listView;
    private DestinationAdapter adapter;
    /**
     * Created once in onCreate and installed as the custom title. Its button opens the boards
     * popup for the current place.
     */
    private EVAddToCollectionTitleView collectionTitleView;

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (place != null) {
            // Saved under "item_place" so onCreate can restore it and onActivityCreated can skip
            // the request.
            savedInstanceState.putSerializable("item_place", place);
        }
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(true);
		
		if (savedInstanceState != null) {
			this.place = (Place2)savedInstanceState.getSerializable("item_place");
		}

        // Reuses an existing title view instead of creating a second one.
        if (collectionTitleView == null) {
            collectionTitleView = new EVAddToCollectionTitleView(getContext());
        }
        collectionTitleView.setCollectionButtonClickAction(new Runnable() {

            @Override
            public void run() {
                // Taps before the place has loaded are ignored.
                if (place != null) {
                    BoardsPopupController boardsPopupController = new BoardsPopupController();
                    // The provider resolves the activity at call time and returns null once the
                    // fragment is detached or the activity is finishing.
                    BoardsPopupController.ActivityProvider activityProvider = new BoardsPopupController.ActivityProvider() {
                        @Override
                        public Activity getActivity() {
                            Activity activity = PlaceFragment.this.getActivity();
                            if (activity == null || activity.isFinishing()) {
                                return null;
                            }
                            return activity;
                        }
                    };
                    boardsPopupController.show(collectionTitleView, activityProvider, place,
                            new BoardsPopupController.OnItemAddedListener() {

                                @Override
                                public void onItemAdded(final Object item) {
                                    // Refreshes the detail list after the popup adds the place to
                                    // a board.
                                    adapter.notifyDataSetChanged();
                                }
                            });
                }
            }
        });
        setCustomTitleView(collectionTitleView);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The share menu is inflated before the base class adds its own items.
		inflater.inflate(R.menu.share, menu);
		
		super.onCreateOptionsMenu(menu, inflater);
		
		// The share item's action view is cast to EVActionBarButton, so the menu layout must
		// supply that view type.
		final EVActionBarButton actionButton = (EVActionBarButton)MenuItemCompat.getActionView(menu.findItem(R.id.action_share));
		actionButton.apply(AppDefaults.ActionButtonIcons.share());
        actionButton.setAction(new Runnable(){
            @Override
			public void run() {
				if (place == null) {
					return;
				}
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
				// The button itself is passed along with the content type and place.
				DeepLinkShare.shareItem(contentType, place, activity, actionButton);
			}
		});
		
		this.menu = menu;
		// Hides the items straight away if the place has not loaded yet.
		updateActionBar();
	}
	
	/**
	 * Toggles every item in the menu, not only share. Does nothing before the menu exists.
	 */
	private void setMenuItemsVisible(final boolean visible) {
		if (this.menu == null) {
			return;
		}
		for(int i = 0; i < this.menu.size(); i++) {
			this.menu.getItem(i).setVisible(visible);
		}
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_page_destination;
	}

	/**
	 * Items are shown only when both the place and the menu exist. A missing place hides them, and
	 * a missing menu makes this a no-op.
	 */
	private void updateActionBar() {
		if (this.place == null) {
			this.setMenuItemsVisible(false);
			return;
		}
		if (this.menu == null) {
			return;
		}
		this.setMenuItemsVisible(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
        listView = (ListView) contentView.findViewById(R.id.place_list_view);

        // Fetches only when no place was restored. Loaders are cleared before the request is
        // added, so the new request is the only one queued. A restored place queues nothing.
        if (this.place == null) {
			ApiRequest request = this.fetchPlace(false);
			this.clearLoaders();
			this.addLoader(request);
		} else {
			this.clearLoaders();
		}
		this.setPageBackgroundColor(getResources().getColor(R.color.destination_page_background));

		super.onActivityCreated(savedInstanceState);
	}
	
	private ApiRequest fetchPlace(final boolean refreshContent) {
		// The URL is built from the base class's content type, filter and item id.
		ApiQuery apiQuery = new ApiQuery(this.contentType, super.itemFilter, super.itemId);
		ApiRequest request = ApiRequest.Builder.get(apiQuery.signedUrl())
			.authenticate()
			.setCallback(new ApiRequest.ApiCallback() {
				@Override
				public void onResponse(JSONObject response, boolean connectionError) {
					// The callback is not assumed to be on the UI thread, so UI changes are posted
					// with runOnUiThread.
					if (connectionError) {
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showNoItemFound();
                                }
                            });
                        }
					} else {
						// The item may come back as a place, an event organizer or a service
						JSONObject jsonPlace = response.optJSONObject("place");
                        // Keys are tried in order place, event_organizer, service, and the first
                        // present wins. A response with both place and service uses place.
                        if (jsonPlace == null) {
                            jsonPlace = response.optJSONObject("event_organizer");
                        }
						if (jsonPlace == null) {
							jsonPlace = response.optJSONObject("service");
						}
						if (jsonPlace == null) {
                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showNoItemFound();
                                    }
                                });
                            }
						} else {
							 // Stored before tracking and before any refresh, so both see the new
							 // place.
							 PlaceFragment.this.place = new Place2(jsonPlace);

	                         // Within this class fetchPlace is only called with false. In that
	                         // case the rebuild is left to the loader flow, and true would rebuild
	                         // the content directly.
	                         if (refreshContent) {
                                 Activity activity = getActivity();
                                 if (activity != null && !activity.isFinishing()) {
                                     activity.runOnUiThread(new Runnable() {
                                         @Override
                                         public void run() {
                                             onContentReady();
                                         }
                                     });
                                 }
	                         }
	                         // Recorded once per successfully parsed response, with the place id.
	                         TrackingHelper.trackSimpleEvent(TrackingTypes.ScreenCategory.PROFILE, place.getId(), null);
						}
					}
				}
				
				@Override
				public void onError(String optMessage) {
                    // Server errors and network failures each get their own page.
                    showErrorPage();
				}

				@Override
				public void onNetworkFailure() {
                    showNoInternetPage();
				}
			})
			.build();
		return request;
	}
	
	@Override
	protected void onContentReady() {
        Context context = getContext();
		// A missing place or a detached fragment falls back to the no-items page.
		if (this.place == null || context == null) {
            showNoItemFound();
            return;
		}

        // A fresh listener and adapter are built on each call, replacing any previous adapter.
        DestinationAdapter.DestinationListener listener = this.runLoaders();
        adapter = new DestinationAdapter(context, listener, this.place);
        listView.setAdapter(adapter);

        showContent();
		
		// Now that the place is set, this reveals the menu items hidden earlier.
		updateActionBar();
        showContent();
		return;
	}

	/**
	 * Shows the business-hours popup. It returns silently when detached or when the place has no
	 * hours.
	 */
	private void setupRetryButtons() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (this.place == null || this.place.getBusinessHours() == null) {
            return;
        }

        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the view goes into a BasePopup, not into this layout.
        View view = inflater.inflate(R.layout.place_schedule_popup, null);

        ListView listView = (ListView)view.findViewById(R.id.schedule_list);
        listView.setAdapter(new ScheduleAdapter(getContext(), this.place.getBusinessHours()));

        String htmlTitle = getResources().getString(R.string.place_popup_schedule_title);

        final BasePopup popup = new BasePopup(view, activity);
        popup.setTitleIcon(R.drawable.place_contact_schedule);
        // The title string resource is parsed as HTML.
        popup.setTitle(Html.fromHtml(htmlTitle));
        popup.setupLayout();
        // Anchored to the fragment's root view.
        popup.setAnchorView(getView());
        popup.show();
	}
	
	private DestinationAdapter.DestinationListener runLoaders() {
        DestinationAdapter.DestinationListener listener = new DestinationAdapter.DestinationListener() {

			@Override
			public void onAddressClick() {
                EVMainActivity activity = (EVMainActivity)getActivity();
                if (activity != null) {
                    // Opens the map fragment for this place in the main activity.
                    activity.showFragment(MapTypes.newInstance(place), false);
                }
			}
			
			@Override
			public void onScheduleClick() {
                setupRetryButtons();
			}

			@Override
			public void onContactClick(Contact contact) {
				// Website and Facebook links both open the in-app web fragment, titled with the
				// place name.
				switch (contact.getType()) {
					case WEBSITE_URL: {
                        ((EVMainActivity)getActivity()).showFragment(new ExternalLinksWebFragment(place.getName(), contact.getValue()), false);
						break;
					}
					case FACEBOOK_URL: {
                        ((EVMainActivity)getActivity()).showFragment(new ExternalLinksWebFragment(place.getName(), contact.getValue()), false);
						break;
					}
					case PHONE: {
                        Activity activity = getActivity();
                        if (activity == null || activity.isFinishing()) {
                            break;
                        }
						if (activity instanceof EVMainActivity) {
                            ((EVMainActivity)activity).showCallDialog(contact.getValue());
						}
						break;
					}
					case CONTACT_EMAIL: {
						Intent intent = new Intent(Intent.ACTION_SEND);
						// The message/rfc822 type narrows the chooser to mail apps. If no app
						// resolves, the same ActivityNotFoundException is thrown by hand, so one
						// catch covers both cases with a toast.
						intent.setType("message/rfc822");
						intent.putExtra(Intent.EXTRA_EMAIL, new String[]{contact.getValue()});
						intent.putExtra(Intent.EXTRA_SUBJECT, "Contact");
						intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name));
						try {
							if (intent.resolveActivity(getActivity().getPackageManager()) == null) {
								throw new android.content.ActivityNotFoundException();
							}
							startActivity(Intent.createChooser(intent, "Send mail..."));
						} catch (android.content.ActivityNotFoundException ex) {
							Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
						}
						break;
					}
					default:
						break;
				}
				
			}

			@Override
			public void onCoverClick() {
				if (place == null) {
					return;
				}
				ArrayList<String> urlArray = new ArrayList<String>();
				// Opens a one-image gallery of the cover, starting at index 0.
				urlArray.add(place.getCoverUrl());

				Bundle extras = new Bundle();
				extras.putStringArrayList("gallery_array", urlArray);
				extras.putString("title", place.getName());
				extras.putInt("scroll_to_position", 0);

				Fragment galleryFragment = new GalleryPagerFragment();
				galleryFragment.setArguments(extras);

                EVMainActivity activity = (EVMainActivity)getActivity();
                if (activity != null && !activity.isFinishing()) {
                    activity.showFragment(galleryFragment, false);
                }
			}

			@Override
			public void onPhotoClick(Gallery gallery, int position) {
				Bundle extras = new Bundle();
				// Opens the full gallery with captions, scrolled to the tapped photo.
				extras.putStringArrayList("gallery_array", gallery.getLargeImages());
				extras.putStringArrayList("captions_array", gallery.getCaptions());
				extras.putString("title", place.getName());
				extras.putInt("scroll_to_position", position);

				Fragment galleryFragment = new GalleryPagerFragment();
				galleryFragment.setArguments(extras);

                EVMainActivity activity = (EVMainActivity)getActivity();
                if (activity != null && !activity.isFinishing()) {
                    activity.showFragment(galleryFragment, false);
                }
			}

			@Override
			public void onUrlClick(String embedUrl) {
				Activity activity = PlaceFragment.this.getActivity();

				// Checks the YouTube service first. If it is unavailable, an alert is shown
				// instead of the player.
				YouTubeInitializationResult result = YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(activity.getApplicationContext());
				if(result.equals(YouTubeInitializationResult.SUCCESS)){
					// The string resource is passed as the developer key and embedUrl as the video
					// id argument of createVideoIntent.
					Intent authenticatedIntent = YouTubeStandalonePlayer.createVideoIntent(PlaceFragment.this.getActivity(),
                            getResources().getString(R.string.googleCloudConsole),
							embedUrl);
					startActivity(authenticatedIntent);
				} else{
					KeyboardUtils.showAlert("Error", "You need to install or update Youtube before playing videos", PlaceFragment.this.getActivity());
				}
			}

			@Override
			public void onMediaClick(InfoField infoField) {
				EVMainActivity activity = (EVMainActivity)getActivity();
				if (activity == null || activity.isFinishing()) {
					return;
				}
				// The InfoField is handed to the main activity's generic action handler.
				activity.handleAction(infoField);
			}
		};

        return listener;
	}
}
