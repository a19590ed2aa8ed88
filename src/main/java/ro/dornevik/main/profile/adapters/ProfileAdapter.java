/*
 * Turns a UserProfile's feed sections into one flat RecyclerView list of section headers and the
 * rows under them. loadItems runs once from the constructor and fills items with ProfileItem pairs
 * of a type code and that row's data; getItemViewType and getItem read the list back,
 * onCreateViewHolder maps the code to a holder, and onBindViewHolder casts the data according to
 * the holder's class. Header and row clicks reach the ProfileActionListener, rows mostly as their
 * action InfoField. Binding trusts the pairs built in loadItems, so each type code must always be
 * stored with data of the class its holder expects.
 */
package ro.dornevik.main.profile.adapters;

import android.content.Context;
import android.databinding.ViewDataBinding;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.databinding.ProfileOfflineEventBinding;
import ro.dornevik.main.databinding.ProfileOfflinePlaceBinding;
import ro.dornevik.main.helpers.StringHelper;
import ro.dornevik.main.helpers.date.SmartDate;
import ro.dornevik.main.models.api.Event2;
import ro.dornevik.main.models.api.FeedParser;
import ro.dornevik.main.models.api.InfoField;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.models.api.UserProfile;
import ro.dornevik.main.models.listing.Board;
import ro.dornevik.main.toolbox.BindingViewHolder;
import ro.dornevik.main.toolbox.ICTextView;
import ro.dornevik.main.views.profile.EVProfileBoardListItemView;
import ro.dornevik.main.views.profile.EVProfileEventListItemView;
import ro.dornevik.main.views.profile.EVProfileNotFoundBoardsView;
import ro.dornevik.main.views.profile.EVProfileNotFoundEventsView;
import ro.dornevik.main.views.profile.EVProfileNotFoundPlacesView;
import ro.dornevik.main.views.profile.EVProfilePlaceListItemView;
import ro.dornevik.main.views.profile.EVProfileSectionTitleView;

public class ProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    /**
     * Filled by loadItems from the constructor; an index in this list is the adapter position.
     */
    ArrayList<ProfileItem> items;
    
    private UserProfile profile;
    private ProfileActionListener listener;


    public ProfileAdapter(Context context, UserProfile profile, ProfileActionListener listener) {
        this.context = context;
        this.profile = profile;
        this.listener = listener;

        loadItems();
    }

    /**
     * Walks the sections in order and appends, for each, a type 0 header holding SectionData, then
     * either one placeholder row or one row per entry. Codes: 1 no boards, 2 board, 3 no places, 4
     * followed place, 5 own place, 6 no events, 7 event. Example: an events section with two
     * events and an empty boards section give codes 0, 7, 7, 0, 1, so five rows.
     */
    private void loadItems() {
        items = new ArrayList<>();
        
        for (FeedParser.FeedSection section : profile.getSections()) {
            if (section instanceof FeedParser.EventsFeed) {
                // Copied to a final local so the header's click listener can capture it and report
                // the section's name.
                final String title = section.getName();
                items.add(new ProfileItem(0, new EVProfileSectionTitleView.SectionData(R.drawable.memento, title, section.getCount(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onEventsSectionClick(title);
                    }
                })));
                FeedParser.EventsFeed eventsFeed = (FeedParser.EventsFeed) section;
                // An empty section still gets a placeholder row with null data, so its header is
                // never left alone.
                if (eventsFeed.getEvents().isEmpty()) {
                    items.add(new ProfileItem(6, null));
                } else {
                    for (Event2 event : eventsFeed.getEvents()) {
                        items.add(new ProfileItem(7, event));
                    }
                }
            } else if (section instanceof FeedParser.MyProfilesFeed) {
                // This check stays ahead of the PlacesFeed branch: the cast below treats a
                // MyProfilesFeed as a PlacesFeed, and if it is one, the later check would match it
                // too and give it the followed-places icon, callback and codes.
                final String title = section.getName();
                items.add(new ProfileItem(0, new EVProfileSectionTitleView.SectionData(R.drawable.profile_section_my_profiles, title, section.getCount(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onMyPlacesSectionClick(title);
                    }
                })));
                FeedParser.PlacesFeed placesFeed = (FeedParser.PlacesFeed) section;
                if (placesFeed.getPlaces().isEmpty()) {
                    items.add(new ProfileItem(3, null));
                } else {
                    for (Place2 place : placesFeed.getPlaces()) {
                        // Own places use code 5 and followed places code 4; both build the same
                        // PlaceItemHolder and bind the same way.
                        items.add(new ProfileItem(5, place));
                    }
                }
            } else if (section instanceof FeedParser.PlacesFeed) {
                final String title = section.getName();
                items.add(new ProfileItem(0, new EVProfileSectionTitleView.SectionData(R.drawable.follow, title, section.getCount(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onFollowedPlacesSectionClick(title);
                    }
                })));
                FeedParser.PlacesFeed placesFeed = (FeedParser.PlacesFeed) section;
                if (placesFeed.getPlaces().isEmpty()) {
                    items.add(new ProfileItem(3, null));
                } else {
                    for (Place2 place : placesFeed.getPlaces()) {
                        items.add(new ProfileItem(4, place));
                    }
                }
            } else if (section instanceof FeedParser.BoardsFeed) {
                final String title = section.getName();
                items.add(new ProfileItem(0, new EVProfileSectionTitleView.SectionData(R.drawable.boards, title, section.getCount(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onBoardsSectionClick(title);
                    }
                })));
                FeedParser.BoardsFeed boardsFeed = (FeedParser.BoardsFeed) section;
                if (boardsFeed.getBoards().isEmpty()) {
                    items.add(new ProfileItem(1, null));
                } else {
                    for (Board board : boardsFeed.getBoards()) {
                        items.add(new ProfileItem(2, board));
                    }
                }
            }
        }

        isOwnProfile();
    }

    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Codes 1 to 7 return the same item views the list adapters use, 8 and 10 inflate the
        // no-saved hint layouts, 9 and 11 inflate data-binding layouts wrapped in
        // BindingViewHolder, and any other code, header code 0 included, makes a section title
        // holder.
        if (viewType == 2) {
            return new EVProfileBoardListItemView.BoardItemViewHolder(context);
        } else if (viewType == 1) {
            return new EVProfileNotFoundBoardsView.BoardsHolder(context);
        } else if (viewType == 4) {
            return new EVProfilePlaceListItemView.PlaceItemHolder(context);
        } else if (viewType == 5) {
            return new EVProfilePlaceListItemView.PlaceItemHolder(context);
        } else if (viewType == 3) {
            return new EVProfileNotFoundPlacesView.PlacesHolder(context);
        } else if (viewType == 7) {
            return new EVProfileEventListItemView.EventItemViewHolder(context);
        } else if (viewType == 6) {
            return new EVProfileNotFoundEventsView.EventsHolder(context);
        } else if (viewType == 8) {
            return new NoSavedEventsViewHolder(LayoutInflater.from(context), parent);
        } else if (viewType == 10) {
            return new NoSavedPlacesViewHolder(LayoutInflater.from(context), parent);
        } else if (viewType == 9) {
            // attachToRoot is false because the RecyclerView attaches the row itself.
            ProfileOfflineEventBinding binding = ProfileOfflineEventBinding.inflate(LayoutInflater.from(context), parent, false);
            return new BindingViewHolder<>(binding);
        } else if (viewType == 11) {
            ProfileOfflinePlaceBinding binding = ProfileOfflinePlaceBinding.inflate(LayoutInflater.from(context), parent, false);
            return new BindingViewHolder<>(binding);
        } else {
            return new EVProfileSectionTitleView.SectionHolder(context);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Dispatch goes by holder class, not type code, so each cast of getItem relies on the data
        // loadItems stored for the code that created this holder.
        if (holder instanceof EVProfileBoardListItemView.BoardItemViewHolder) {
            final Board board = (Board) getItem(position);
            ((EVProfileBoardListItemView.BoardItemViewHolder) holder).getView().bind(board, new AtomicBoolean(false), new EVProfileBoardListItemView.BoardItemListener() {
                @Override
                public void onItemClick() {
                    listener.onBoardListClick(board.getAction());
                }

                @Override
                public void onRemoveClick() {}

                @Override
                public void onShareClick() {
                    listener.onBoardShareClick(board, ((EVProfileBoardListItemView.BoardItemViewHolder) holder).getView().getShare());
                }
            });
        } else if (holder instanceof EVProfileNotFoundBoardsView.BoardsHolder) {
            ((EVProfileNotFoundBoardsView.BoardsHolder) holder).getView().bind(profile, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onFindBoardsClick();
                }
            });
        } else if (holder instanceof EVProfilePlaceListItemView.PlaceItemHolder) {
            final Place2 place = (Place2) getItem(position);
            ((EVProfilePlaceListItemView.PlaceItemHolder) holder).getView().bind(new EVProfilePlaceListItemView.Listener() {
                @Override
                public void onWrapperClick() {
                    // Place and event rows report through onBoardListClick with their own action,
                    // the same callback board rows use.
                    listener.onBoardListClick(place.getAction());
                }

                @Override
                public void onRemoveClick() {}
            }, place, new AtomicBoolean(false));
        } else if (holder instanceof EVProfileNotFoundPlacesView.PlacesHolder) {
            ((EVProfileNotFoundPlacesView.PlacesHolder) holder).getView().bind(profile);
        } else if (holder instanceof EVProfileNotFoundEventsView.EventsHolder) {
            ((EVProfileNotFoundEventsView.EventsHolder) holder).getView().bind(profile);
        } else if (holder instanceof EVProfileEventListItemView.EventItemViewHolder) {
            final Event2 event = (Event2) getItem(position);
            ((EVProfileEventListItemView.EventItemViewHolder) holder).getView().bind(event, new AtomicBoolean(false), new EVProfileEventListItemView.EventItemListener() {
                @Override
                public void onItemClick() {
                    listener.onBoardListClick(event.getAction());
                }

                @Override
                public void onRemoveClick() {}
            });
        } else if (holder instanceof EVProfileSectionTitleView.SectionHolder) {
            ((EVProfileSectionTitleView.SectionHolder) holder).getView().bind((EVProfileSectionTitleView.SectionData) getItem(position));
        } else if (holder instanceof BindingViewHolder) {
            ViewDataBinding binding = ((BindingViewHolder) holder).getBinding();
            if (binding instanceof ProfileOfflineEventBinding) {
                final Event2 event = (Event2) getItem(position);
                final ProfileOfflineEventBinding profileOfflineEventBinding = (ProfileOfflineEventBinding) binding;
                // The generated binding gets the listener and the event for the layout's own
                // expressions; the date views are set by hand below.
                profileOfflineEventBinding.setListener(listener);
                profileOfflineEventBinding.setEvent(event);

                if (event.getStartAt() != null && !event.getEndAt().isEmpty()) {
                    // Visibility is set in both branches because a recycled row can arrive with
                    // the other state.
                    profileOfflineEventBinding.dayText.setVisibility(View.VISIBLE);
                    profileOfflineEventBinding.monthText.setVisibility(View.VISIBLE);

                    SmartDate eventDate = new SmartDate(event.getStartAt());
                    profileOfflineEventBinding.dayText.setText(eventDate.formatDayNoLeadingZero());
                    profileOfflineEventBinding.monthText.setText(eventDate.formatMonthShort().toUpperCase(Locale.ROOT));

                    // The long date joins day, space, capitalized month name, space, the at-string
                    // and the time, with no space added before the time.
                    profileOfflineEventBinding.detailedText.setText(eventDate.formatDayNoLeadingZero() + " " + StringHelper.capitalize(eventDate.formatMonthName()) + " " + context.getResources().getString(R.string.events_event_start_date_at) + eventDate.formatTime());
                } else {
                    profileOfflineEventBinding.dayText.setVisibility(View.GONE);
                    profileOfflineEventBinding.monthText.setVisibility(View.GONE);

                    // Without a date the day and month badges are hidden and a fixed hint replaces
                    // the long date.
                    profileOfflineEventBinding.detailedText.setText(R.string.ev_offline_event_no_date_hint);
                }
                // Applies the pending binding now instead of on the next frame, so a recycled row
                // does not briefly show the previous item.
                binding.executePendingBindings();
            } else if (binding instanceof ProfileOfflinePlaceBinding) {
                final Place2 place = (Place2) getItem(position);
                ProfileOfflinePlaceBinding profileOfflinePlaceBinding = (ProfileOfflinePlaceBinding) binding;
                profileOfflinePlaceBinding.setListener(listener);
                profileOfflinePlaceBinding.setPlace(place);
                binding.executePendingBindings();
            }
        }
    }


    /**
     * True only when UserProfile reports a current user whose id equals the shown profile's id.
     */
    private boolean isOwnProfile() {
        UserProfile currentUser = UserProfile.getCurrentUser();
        return currentUser != null && currentUser.getId() == profile.getId();
    }

    /**
     * Returns a row's raw data: SectionData for headers, a Board, Place2 or Event2 for content
     * rows, and null for placeholders, which are bound without calling this.
     */
    private Object getItem(int position) {
        return items.get(position).data;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Reads the code stored by loadItems; the Integer is unboxed on return.
        return items.get(position).type;
    }


    /**
     * Receives header clicks with the section's name, content row clicks with the row's action,
     * share clicks with the board and its share view, and the find-boards click from the empty
     * boards row; the offline data-binding layouts also receive it.
     */
    public interface ProfileActionListener {

        void onEventsSectionClick(String title);

        void onMyPlacesSectionClick(String title);

        void onFollowedPlacesSectionClick(String title);

        void onBoardsSectionClick(String title);

        void onBoardListClick(InfoField action);

        void onBoardShareClick(Board board, View view);

        void onFindBoardsClick();

        void onPlaceClick(Place2 place);

        void onEventClick(Event2 event);
    }
    
    /**
     * Pairs a view type code with the object bound for that row; data is null for placeholder
     * rows.
     */
    private static class ProfileItem {
        
        private Integer type;

        private Object data;

        private ProfileItem(Integer type, Object data) {
            this.type = type;
            this.data = data;
        }
    }


    /**
     * Shows the no-saved-events hint as one text built from three string resources, with the
     * middle part in the primary color.
     */
    private static class NoSavedEventsViewHolder extends RecyclerView.ViewHolder {

        public NoSavedEventsViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.ev_fragment_profile_item_no_saved_events, parent, false));

            ICTextView hintView = (ICTextView) itemView.findViewById(R.id.hint);

            String part1 = itemView.getResources().getString(R.string.profile_no_saved_events_hint_subtitle_prefix);
            String part2 = itemView.getResources().getString(R.string.profile_no_saved_events_hint_subtitle_highlight);
            String part3 = itemView.getResources().getString(R.string.profile_no_saved_events_hint_subtitle_suffix);

            SpannableString spannableString = new SpannableString(part1 + part2 + part3);
            // The first span gives the whole text a fixed color; the second covers only part2, so
            // a 10-character prefix and 5-character highlight give the range 10 to 15.
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#7B797C")), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(hintView.getResources().getColor(R.color.primary_color)), part1.length(), part1.length() + part2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            hintView.setText(spannableString);
        }
    }


    /**
     * Built like NoSavedEventsViewHolder, using the places layout and strings.
     */
    private static class NoSavedPlacesViewHolder extends RecyclerView.ViewHolder {

        public NoSavedPlacesViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.ev_fragment_profile_item_no_saved_places, parent, false));

            ICTextView hintView = (ICTextView) itemView.findViewById(R.id.hint);

            String part1 = itemView.getResources().getString(R.string.profile_no_saved_places_hint_subtitle_prefix);
            String part2 = itemView.getResources().getString(R.string.profile_no_saved_places_hint_subtitle_highlight);
            String part3 = itemView.getResources().getString(R.string.profile_no_saved_places_hint_subtitle_suffix);

            SpannableString spannableString = new SpannableString(part1 + part2 + part3);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#7B797C")), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(hintView.getResources().getColor(R.color.primary_color)), part1.length(), part1.length() + part2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            hintView.setText(spannableString);
        }
    }
}
