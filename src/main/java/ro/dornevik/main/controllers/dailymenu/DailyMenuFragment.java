/*
 * Shows one daily menu: title, price, info sections, the serving place with its ratings, and an
 * order dialog when the place delivers. onActivityCreated queues a request for the menu unless one
 * was restored, and onContentReady fills the DailyMenuViewHolder from the resulting Event.
 * runLoaders builds the ratings block, whose callbacks open other fragments or rating dialogs.
 * After a rating is submitted, edited or deleted, those callbacks call updateActionBar, which
 * fetches the menu again and rebuilds only the ratings. All the click callbacks share the
 * dailyMenu field, so most of them return early while it is null.
 */
package ro.dornevik.main.controllers.dailymenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.dornevik.android.explorero.R;

import org.json.JSONObject;

import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.controllers.SimpleContentFragment;
import ro.dornevik.main.controllers.profile.ProfileFragment;
import ro.dornevik.main.controllers.ratings.RatingsFragment;
import ro.dornevik.main.helpers.RatingDialogHelper;
import ro.dornevik.main.helpers.api.ApiQuery;
import ro.dornevik.main.helpers.api.ApiRequest;
import ro.dornevik.main.models.api.Contact;
import ro.dornevik.main.models.api.Event;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.models.api.Review;
import ro.dornevik.main.models.api.UserProfile;
import ro.dornevik.main.toolbox.ICTextView;
import ro.dornevik.main.views.daily_menu.DailyMenuViewHolder;
import ro.dornevik.main.views.rating.EVRatingsView;
import ro.dornevik.main.views.rating.RatingItemViewHolder;

public class DailyMenuFragment extends SimpleContentFragment {

    /**
     * Null until loaded or restored; updateActionBar sets it back to null while it fetches the
     * menu again.
     */
    private Event dailyMenu = null;
    private DailyMenuViewHolder dailyMenuView;

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saved only once loaded; on restore the missing key yields null, which makes
        // onActivityCreated queue a fresh request.
        if (dailyMenu != null) {
            savedInstanceState.putSerializable("daily_menu_item", dailyMenu);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            dailyMenu = (Event) savedInstanceState.getSerializable("daily_menu_item");
        }
    }

    @Override
    public void updateActionBar() {
        // Clearing first makes the click handlers that check for null do nothing until the new
        // response arrives.
        dailyMenu = null;
        ApiRequest.Builder.get(new ApiQuery(contentType, itemFilter, itemId).signedUrl()).authenticate().setCallback(new ApiRequest.ApiCallback() {
            @Override
            public void onResponse(JSONObject response, boolean fromCache) {
                // The response's daily_menu object replaces the menu that was cleared above.
                dailyMenu = new Event(response.optJSONObject("daily_menu"));
                showContent();
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only the ratings are rebuilt from the new menu; the title, price and
                            // sections keep what onContentReady set. It runs on the UI thread
                            // because it changes views.
                            runLoaders();
                        }
                    });
                }
            }

            @Override
            public void onError(String message) {
                showErrorPage();
            }

            @Override
            public void onNetworkFailure() {
                showNoInternetPage();
            }
        }).build().start();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Created before super.onActivityCreated, so the holder is ready whenever onContentReady
        // uses it.
        dailyMenuView = new DailyMenuViewHolder(contentView, getActivity());
        setPageBackgroundColor(getResources().getColor(R.color.ev_pages_main_background));
        if (dailyMenu == null) {
            ApiRequest request = ApiRequest.Builder.get(new ApiQuery(contentType, itemFilter, itemId).signedUrl()).authenticate().setCallback(new ApiRequest.ApiCallback() {
                @Override
                public void onResponse(JSONObject response, boolean fromCache) {
                    // Here content is shown before the menu is set, the reverse of
                    // updateActionBar; onContentReady then reads the field.
                    showContent();
                    dailyMenu = new Event(response.optJSONObject("daily_menu"));
                }

                @Override
                public void onError(String message) {
                    showErrorPage();
                }

                @Override
                public void onNetworkFailure() {
                    showNoInternetPage();
                }
            }).build();
            // Clearing before adding leaves this request as the only loader; a restored menu
            // clears too, so nothing is fetched.
            clearLoaders();
            addLoader(request);
        } else {
            clearLoaders();
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void onContentReady() {

        // Still null if the request failed or nothing was restored.
        if (dailyMenu == null) {
            showNoItemFound();
            return;
        }
        if (dailyMenu.getPlace() == null) {
            dailyMenuView.getPlaceLayout().setVisibility(View.GONE);
        }
        if (dailyMenu.getName() != null) {
            dailyMenuView.getTitleView().setText(dailyMenu.getName());
        }
        if (dailyMenu.getCurrency() != null) {
            // Appends the currency after the formatted price and doubles the size of only the
            // price part; e.g. price 12.50 with currency EUR gives 12.50 EUR, with the span
            // covering characters 0 to 5.
            SpannableString price = new SpannableString(dailyMenu.getFormattedPrice() + " " + dailyMenu.getCurrency());
            price.setSpan(new RelativeSizeSpan(2f), 0, dailyMenu.getFormattedPrice().length(), 0);
            dailyMenuView.getPriceView().setText(price);
        }

        // Each section is a pair whose first entry becomes the first argument and whose second
        // entry becomes the second argument of addInfoLines.
        String[][] sections = dailyMenu.getSections();
        for (int i = 0; i < sections.length; i++) {
            dailyMenuView.addInfoLines(sections[i][0], sections[i][1], getContext());
        }

        if (dailyMenu.getPlace() != null) {
            dailyMenuView.getPlaceNameView().setText(dailyMenu.getPlace().getName());
            dailyMenuView.getPlaceTypeView().setText(dailyMenu.getPlace().getCategoryLabels());

            Uri logoUrl = Uri.parse(dailyMenu.getPlace().getLogoUrl());
            dailyMenuView.getLogo().setImageURI(logoUrl);
        }

        // The ratings are built on each content pass, and updateActionBar later repeats this step
        // on its own.
        runLoaders();

        // The listener is attached even when the place layout was hidden above, which happens when
        // the menu has no place.
        dailyMenuView.getPlaceLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                if (dailyMenu == null) {
                    return;
                }
                activity.handleAction(dailyMenu.getPlace().getAction());
            }
        });

        // The order button is made visible only when there is a place that has deliveries;
        // otherwise it keeps the visibility from the layout.
        if (dailyMenu.getPlace() != null && dailyMenu.getPlace().hasDeliveries()) {
            dailyMenuView.getOrderButton().setVisibility(View.VISIBLE);
             dailyMenuView.getOrderButton().setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     if (dailyMenu == null) {
                         return;
                     }
                     setupRetryButtons();
                 }
             });
        }

        if (dailyMenu.getDescription() != null && !dailyMenu.getDescription().isEmpty()) {
            dailyMenuView.addItalicNote(dailyMenu.getDescription(), getContext());
        }

        showContent();
    }

    /**
     * Shows the order dialog with a cancel button, then reveals the email and phone rows only for
     * contacts that were found. The custom view is already in the shown dialog, so changing the
     * rows' visibility afterwards still updates it.
     */
    private void setupRetryButtons() {
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View customView = layoutInflater.inflate(R.layout.fragment_daily_menu_order_popup, null);

        final ICTextView orderPhone = (ICTextView)customView.findViewById(R.id.order_phone);
        final ICTextView orderEmail = (ICTextView)customView.findViewById(R.id.order_email);
        // One-element arrays let the contact loop assign values that the anonymous click listeners
        // read, since captured locals must be effectively final.
        final String[] email = {null};
        final String[] phone = {null};

        // The handler is empty because AlertDialog already dismisses itself when one of its
        // buttons is pressed.
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(customView)
                .setNegativeButton(getActivity().getResources().getString(R.string.label_cancel),onClickListener)
                .setTitle(getResources().getString(R.string.daily_menu_order_title));

        final AlertDialog dialog = builder.create();
        dialog.show();

        final Place2 place = dailyMenu.getPlace();
        for (Contact contact : place.getContactDetails()) {
            // The first phone and the first contact email win; later contacts of the same type are
            // ignored.
            if (contact.getType() == Contact.ContactType.PHONE && phone[0] == null) {
                phone[0] = contact.getValue();
            } else if (contact.getType() == Contact.ContactType.CONTACT_EMAIL && email[0] == null) {
                email[0] = contact.getValue();
            }
        }

        if (email[0] != null) {
            orderEmail.setVisibility(View.VISIBLE);
            orderEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The order text includes the menu name, today's date as dd-MM-yyyy and the
                    // place name.
                    String message = "Buna ziua, \n\n\n As dori sa comand _________ portii de " + dailyMenu.getName() + ", de azi " + new SimpleDateFormat("dd-MM-yyyy").format(new Date()) + " de la Restaurantul Dvs., " + place.getName() + ". Datele mele de contact: \n Nume:___________ \n Adresa:__________ \n Telefon:___________ \n\n\n Va multumesc. ";
                    String to = email[0];
                    String subject = "Order: " +dailyMenu.getName();
                    Intent email = new Intent(Intent.ACTION_SEND);
                    // The message/rfc822 type asks for mail apps; if no app can take the intent,
                    // the catch shows a toast instead.
                    email.setType("message/rfc822");
                    email.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
                    email.putExtra(Intent.EXTRA_SUBJECT, subject);
                    email.putExtra(Intent.EXTRA_TEXT, message);
                    try {
                        startActivity(Intent.createChooser(email, "Send mail..."));
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                    }

                    // The dialog closes whether or not a mail app was started.
                    dialog.dismiss();
                }

            });
        }

        if (phone[0] != null) {
            orderPhone.setVisibility(View.VISIBLE);
            orderPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Activity activity = getActivity();
                    // The call dialog opens only through EVMainActivity, and the order dialog
                    // closes in every case.
                    if (activity != null && !activity.isFinishing() && activity instanceof EVMainActivity) {
                        ((EVMainActivity) activity).showCallDialog(phone[0]);
                    }
                    dialog.dismiss();
                }
            });
        }
    }

    private void runLoaders(){
        // Without a place or ratings, the old rating views are removed, so fetching the menu again
        // leaves no stale rows.
        if (dailyMenu.getPlace() == null || dailyMenu.getPlace().getRatings() == null) {
            dailyMenuView.getRatingsView().removeAllViews();
        } else {
            dailyMenuView.getRatingsView().populate(dailyMenu.getPlace().getRatings(), RatingItemViewHolder.ReviewTarget.PLACE, new EVRatingsView.RatingsActionListener() {
                @Override
                public void onShowAllClicked() {
                    EVMainActivity activity = (EVMainActivity) getActivity();
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    if (dailyMenu == null) {
                        return;
                    }
                    activity.showFragment(new RatingsFragment(dailyMenu.getPlace(), DailyMenuFragment.this), false);
                }

                @Override
                public void onLeaveRatingClicked() {
                    if (dailyMenu == null) {
                        return;
                    }
                    // A submitted rating shows the loading screen; onFinish then fetches the menu
                    // again through updateActionBar, which rebuilds the ratings.
                    RatingDialogHelper.loadRatings(dailyMenu.getPlace(), DailyMenuFragment.this, getActivity(), new RatingDialogHelper.RatingCallback() {
                        @Override
                        public void onSubmit() {
                            showLoadingScreen();
                        }

                        @Override
                        public void onFinish() {
                            updateActionBar();
                        }
                    });
                }

                @Override
                public void onUserClicked(UserProfile userProfile) {
                    // The profile is passed under the key user; the fragment is built before the
                    // activity is checked.
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("user", userProfile);
                    Fragment fragment = new ProfileFragment();
                    fragment.setArguments(bundle);
                    EVMainActivity activity = (EVMainActivity) getActivity();
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    activity.showFragment(fragment, false);

                }

                @Override
                public void onReviewClicked(Review review) {
                    EVMainActivity activity = (EVMainActivity) getActivity();
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    if (dailyMenu == null) {
                        return;
                    }
                    // Editing or deleting a review also ends with updateActionBar, so the ratings
                    // shown reflect the change.
                    RatingDialogHelper.startRatingTask(activity, review, dailyMenu.getPlace().getId(), new Runnable() {
                        @Override
                        public void run() {
                            updateActionBar();
                        }
                    });
                }

                @Override
                public void onReviewDeleted(Review review) {
                    if (dailyMenu == null) {
                        return;
                    }
                    RatingDialogHelper.confirmDeleteRating(getContext(), review, dailyMenu.getPlace().getId(), new Runnable() {
                        @Override
                        public void run() {
                            updateActionBar();
                        }
                    });
                }
            });
        }
    }
    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_daily_menu;
    }
}
