/*
 * Full-screen popup that fetches a list of locations from the API, lets the user filter it by
 * typing, and saves the picked one as the app's selected location. The constructor builds the
 * data-bound view and then starts loading. The adapter receives the shared filteredCities list at
 * the start; the load response fills it, and setupSearch later pairs it with the full list.
 * Picking a new entry saves it and re-registers the device through DeviceRegistrar; unless
 * keepCurrentPage is set, the main activity is then sent to its home content. Network and server
 * failures open retry dialogs, and dismissing such a dialog re-runs the step that failed.
 */
package ro.dornevik.main.controllers.popups;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import java.util.ArrayList;

import net.dornevik.android.explorero.R;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.adapters.LocationTagsAdapter;
import ro.dornevik.main.controllers.leftmenu.LeftMenuFragment2;
import ro.dornevik.main.databinding.PopupLocationTagsBinding;
import ro.dornevik.main.helpers.KeyboardUtils;
import ro.dornevik.main.helpers.ResourceTypes;
import ro.dornevik.main.helpers.api.ApiQuery;
import ro.dornevik.main.helpers.api.ApiRequest;
import ro.dornevik.main.models.location.Country;
import ro.dornevik.main.models.location.LocatedItem;
import ro.dornevik.main.toolbox.DeviceRegistrar;
import ro.dornevik.main.views.EVDialogWithTextView;

public class CitySelectorPopup extends PopupWindow {

    /**
     * Application context taken from the activity; used for the layout manager and to reach the
     * input method service.
     */
    private Context appContext;
    private LocationTagsAdapter cityAdapter;
    /**
     * Full list from the last non-cached response; it stays null until loadCities succeeds, and
     * setupSearch only runs after that.
     */
    private ArrayList<Country> cities;
    /**
     * The same instance is handed to the adapter in the constructor and in every updateItems call;
     * loadCities appends the response's current_locations entries to it rather than replacing it.
     */
    private ArrayList<Country> filteredCities = new ArrayList<>();
    /**
     * When true, the clear control is hidden through the binding, and a successful city change
     * leaves the current screen as it is.
     */
    private boolean keepCurrentPage;
    private PopupLocationTagsBinding binding;
    private Activity activity;

    public CitySelectorPopup(final Activity activity, boolean keepCurrentPage, final Runnable onDismissed) {
        // The content view is set afterwards by setContentView; the popup fills the window and is
        // focusable so the search field can take keyboard input.
        super(null, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, true);
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
        this.keepCurrentPage = keepCurrentPage;

        setContentView(createView(activity));
        // The title wording depends on whether a location has been chosen yet: with none saved the
        // plain title is used, otherwise the "change" variant.
        binding.titleText.setText(EVAppController.getInstance().getAppSettings().getSelectedLocation() == null ? R.string.ev_city_selector_title : R.string.ev_city_selector_title_change);

        SmoothScrollLinearLayoutManager recyclerViewLayoutManager = new SmoothScrollLinearLayoutManager(appContext, RecyclerView.VERTICAL, false);
        binding.autocompleteRecycler.setLayoutManager(recyclerViewLayoutManager);
        // Starts with an empty full list and an empty query; real data arrives through updateItems
        // once setupSearch runs.
        cityAdapter = new LocationTagsAdapter(createSelectionListener(), new ArrayList<>(), filteredCities, "");
        binding.autocompleteRecycler.setAdapter(cityAdapter);

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Keyboard cleanup is posted to the main looper so it runs after the dismissal
                // call has returned, and it is skipped when the activity is finishing.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if(binding != null) {
                            binding.autocompleteEditText.clearFocus();
                            if (!activity.isFinishing()) {
                                KeyboardUtils.hideKeyboard(activity, binding.autocompleteEditText);
                                KeyboardUtils.hideKeyboard(activity);
                            }
                        }
                    }
                });

                if(onDismissed != null) {
                    // The caller's callback is posted to the same looper after the cleanup above,
                    // so it runs after the keyboard has been handled.
                    new Handler(Looper.getMainLooper()).post(onDismissed);
                }
            }
        });

        // Runs last, after binding and cityAdapter exist, because the load response leads to
        // setupSearch, which uses both.
        setupPopup();
    }

    private View createView(Context context) {
        binding = PopupLocationTagsBinding.inflate(LayoutInflater.from(context));
        // The view starts in the loading state; setupSearch turns it off once data has arrived,
        // and a selection turns it back on.
        binding.setLoading(true);
        binding.setHideClear(keepCurrentPage);
        binding.setClearClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                dismiss();
            }
        });
        // Applies the binding values now rather than on the next frame, so the first layout
        // already shows loading and the clear-control visibility.
        binding.executePendingBindings();
        binding.autocompleteEditText.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));

        return binding.getRoot();
    }

    private void hideKeyboard() {
        if (activity != null && !activity.isFinishing()) {
            KeyboardUtils.hideKeyboard(activity, binding.autocompleteEditText);
            KeyboardUtils.hideKeyboard(activity);
        }
    }

    /**
     * Enables focus and outside touches, then starts the network load that later fills the list.
     */
    private void setupPopup() {
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        loadCities();
    }

    private void setupSearch() {
        binding.autocompleteEditText.removeAllTextWatchers();
        binding.autocompleteEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence input, int start, int before, int count) {
                // Each keystroke re-filters by passing the full list, the current-location list
                // and the typed text to the adapter; a new selection listener is created on each
                // call.
                cityAdapter.updateItems(createSelectionListener(), cities, filteredCities, input.toString());
                // The clear button shows only while there is text: typing "a" shows it, and
                // deleting back to "" hides it.
                binding.clearButton.setVisibility(input.length() == 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        binding.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires onTextChanged above, which resets the adapter query and
                // hides this button.
                binding.autocompleteEditText.setText("");
            }
        });

        // Initial fill with an empty query, before the user types anything.
        cityAdapter.updateItems(createSelectionListener(), cities, filteredCities, "");

        binding.selectPageWrapper.setVisibility(View.VISIBLE);
        // Focus and the soft keyboard go to the search field once the list is ready.
        showKeyboard();
        binding.setLoading(false);
        binding.executePendingBindings();
    }

    private void showKeyboard() {
        // Focus is requested before showSoftInput, because that call only acts for the view that
        // currently has input focus.
        binding.autocompleteEditText.requestFocus();
        ((InputMethodManager)appContext.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(binding.autocompleteEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    private LocationTagsAdapter.OnTagSelectedListener createSelectionListener() {
        return new LocationTagsAdapter.OnTagSelectedListener() {
            @Override
            public void onTagSelected(final LocatedItem value) {
                // The loading state is shown and applied at once while the choice is processed.
                binding.setLoading(true);
                binding.executePendingBindings();

                // Only a different id saves the location and re-registers the device; picking the
                // current location again skips both but still closes the popup.
                if(EVAppController.getInstance().getAppSettings().getSelectedLocationId() != value.getId()) {
                    EVAppController.getInstance().getAppSettings().setSelectedLocation(value);
                    // Called after the new location is saved; the popup is dismissed right after,
                    // while registration goes on through its own callbacks.
                    applyCityChange();
                }

                hideKeyboard();
                dismiss();
            }
        };
    }

    /**
     * Registers the device again and handles the outcome on the main thread. On success, and
     * unless keepCurrentPage is set, the main activity returns to home and refreshes its left
     * menu. On failure or when offline, a retry dialog opens, and dismissing it calls this method
     * again. The same saved location is therefore sent again until registration succeeds or the
     * activity finishes.
     */
    private void applyCityChange() {
        DeviceRegistrar deviceRegistrar = new DeviceRegistrar(new DeviceRegistrar.RegistrationListener() {
            @Override
            public void onSuccess() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The activity must still be alive and must be the main activity; any
                        // other activity type gets no navigation.
                        if(!keepCurrentPage && activity != null && !activity.isFinishing() && activity instanceof EVMainActivity) {
                            ((EVMainActivity)activity).openContent(ResourceTypes.ResourceType.HOME, null, null, null, null, true);
                            // The menu is only refreshed when the menu fragment is a
                            // LeftMenuFragment2.
                            Fragment fragment = ((EVMainActivity)activity).getMenuFragment();
                            if(fragment instanceof LeftMenuFragment2) {
                                ((LeftMenuFragment2)fragment).refreshMenu();
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(final String error) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        showErrorDialog(new Runnable() {
                            @Override
                            public void run() {
                                applyCityChange();
                            }
                        });
                    }
                });
            }

            @Override
            public void onOffline() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        showNoInternetDialog(new Runnable() {
                            @Override
                            public void run() {
                                applyCityChange();
                            }
                        });
                    }
                });
            }
        });
        deviceRegistrar.register();
    }

    private void loadCities() {
        // Requests locations for the device's last known position through a signed, authenticated
        // GET.
        ApiRequest.Builder.get(ApiQuery.forLocation(EVAppController.getInstance().getLocationProvider().getLastLocation()).signedUrl()).setCallback(new ApiRequest.ApiCallback() {
            @Override
            public void onResponse(JSONObject response, boolean isCached) {
                // Cached responses are ignored; only a fresh response fills the lists and opens
                // the search, so setupSearch runs once per non-cached reply.
                if(!isCached) {
                    cities = Country.fromJsonObject(response);

                    if (response.has("current_locations")) {
                        // Each element becomes a Country appended to filteredCities; for example,
                        // three entries add three Countries to whatever the list already holds.
                        JSONArray current = response.optJSONArray("current_locations");
                        for(int i = 0; i < current.length(); i++) {
                            filteredCities.add(new Country(current.optJSONObject(i)));
                        }
                    }

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // View work is posted to the main looper rather than run on the
                            // callback's thread.
                            setupSearch();
                        }
                    });
                }
            }

            @Override
            public void onError(final String message) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        showErrorDialog(new Runnable() {
                            @Override
                            public void run() {
                                // Retry reloads from scratch once the dialog has closed.
                                loadCities();
                            }
                        });
                    }
                });
            }

            @Override
            public void onNetworkFailure() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        showNoInternetDialog(new Runnable() {
                            @Override
                            public void run() {
                                loadCities();
                            }
                        });
                    }
                });
            }
        }).authenticate().build().start();
    }

    /**
     * Shows a generic error with a single retry button. The retry runnable is tied to the dialog's
     * dismissal, so closing the dialog in any way, not only through the button, posts it. Nothing
     * is shown and no retry happens when the activity is missing or finishing.
     */
    private void showErrorDialog(final Runnable onRetry) {
        if(activity != null && !activity.isFinishing()) {
            EVDialogWithTextView textView = new EVDialogWithTextView(activity);

            textView.setText(activity.getResources().getString(R.string.error_hint_404));
            AlertDialog dialog = new AlertDialog.Builder(activity).setView(textView).setPositiveButton(R.string.error_button_retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if(onRetry != null) {
                        new Handler(Looper.getMainLooper()).post(onRetry);
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * Works like showErrorDialog but shows the no-internet message; any dismissal of this dialog
     * also posts the retry.
     */
    private void showNoInternetDialog(final Runnable onRetry) {
        if(activity != null && !activity.isFinishing()) {
            EVDialogWithTextView textView = new EVDialogWithTextView(activity);

            textView.setText(activity.getResources().getString(R.string.error_hint_no_internet));
            AlertDialog dialog = new AlertDialog.Builder(activity).setView(textView).setPositiveButton(R.string.error_button_retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if(onRetry != null) {
                        new Handler(Looper.getMainLooper()).post(onRetry);
                    }
                }
            });
            dialog.show();
        }
    }


    public void showPopup() {
        // Skipped when the activity is missing or finishing, since the decor view used as the
        // anchor belongs to it.
        if(activity == null || activity.isFinishing()) {
            return;
        }
        // Anchored at the bottom with no offset; with match-parent size the popup covers the
        // window.
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }
}
