/*
 * Turns a list of reviews into the rows of a ListView. The rows start with a separator and a
 * border, then one row per review, and end with either a loading indicator or a leave-rating
 * button followed by a border and a separator. The rows are rebuilt from the shared review list
 * and loading flag in the constructor and on every notifyDataSetChanged, so owners must change
 * those first and then notify. getView picks a view by row type, reuses a recycled view of that
 * type and routes button taps and review actions to RatingsListener. Whether replies are allowed
 * is fixed at construction from the subject.
 */
package ro.dornevik.main.ui.adapters.placedetails;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.models.api.Article;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.models.api.Review;
import ro.dornevik.main.models.api.UserProfile;
import ro.dornevik.main.views.place.place_details.BorderViewHolder;
import ro.dornevik.main.views.place.place_details.PlaceSeparatorViewHolder;
import ro.dornevik.main.views.rating.EVRatingsLoadingCircleView;
import ro.dornevik.main.views.rating.LeaveRatingViewHolder;
import ro.dornevik.main.views.rating.RatingItemViewHolder;

public class RatingsAdapter extends BaseAdapter {

    private Context context;
    private RatingsListener listener;
    /**
     * The rows derived from the reviews, one per list position; only rebuildRows writes them.
     */
    private ArrayList<RatingRow> rows = new ArrayList<>();
    /**
     * Shared with the owner by reference; read when rows are rebuilt and again in getView to check
     * whether the current user has commented.
     */
    private ArrayList<Review> ratings;
    private RatingItemViewHolder.ReviewTarget subject;
    private boolean canRate;
    /**
     * Shared with the owner; read only when rows are rebuilt, so changing it shows nothing until
     * notifyDataSetChanged.
     */
    private AtomicBoolean loading;

    public RatingsAdapter(Context context, RatingsListener listener, ArrayList<Review> ratings,
                          Object subject, AtomicBoolean loading) {
        this.context = context;
        this.listener = listener;
        this.ratings = ratings;
        this.loading = loading;
        this.canRate = canRate;

        // The subject's type decides the review target and whether replying is allowed; any other
        // type, null included, falls back to PLACE with replying disabled.
        if (subject instanceof Article) {
            this.subject = RatingItemViewHolder.ReviewTarget.ARTICLE;
            this.canRate = ((Article) subject).getRatings().getCanReply();
        } else if (subject instanceof Place2) {
            this.subject = RatingItemViewHolder.ReviewTarget.PLACE;
            this.canRate = ((Place2) subject).getRatings().getCanReply();
        } else {
            this.subject = RatingItemViewHolder.ReviewTarget.PLACE;
            this.canRate = false;
        }

        // The rows must exist before the list first asks for getCount.
        rebuildRows();
    }

    // Row types: 0 separator, 1 border, 2 rating, 3 leave-rating button, 4 loading indicator
    private void rebuildRows() {
        // Example: two reviews while not loading give seven rows typed 0, 1, 2, 2, 3, 1, 0; while
        // loading, the same reviews give 0, 1, 2, 2, 4.
        rows.clear();
        rows.add(new RatingRow(0, null));
        rows.add(new RatingRow(1, null));

        // A null review list adds no review rows, but the framing rows are still added.
        if (ratings != null) {
            for (Review rating : ratings) {
                rows.add(new RatingRow(2, rating));
            }
        }

        if (loading.get()) {
            rows.add(new RatingRow(4, null));
        } else {
            rows.add(new RatingRow(3, null));
            rows.add(new RatingRow(1, null));
            rows.add(new RatingRow(0, null));
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // The rows are rebuilt before the base class notifies, so the list reads the new count and
        // types.
        rebuildRows();
        super.notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // The types 0 to 4 from getItemViewType must all stay below this count, because ListView
        // keeps recycled views separately for each type index.
        return 5;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows expose no item object; getView reads the row list directly instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position).type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int viewType = getItemViewType(position);

        switch (viewType) {
            case 4: {
                // The loading row holds no data, so a recycled view is returned unchanged.
                return convertView != null ? convertView : new EVRatingsLoadingCircleView(context);
            }

            case 3: {
                LeaveRatingViewHolder itemView;
                if (convertView == null) {
                    itemView = new LeaveRatingViewHolder(context, parent);
                    convertView = itemView.itemView;
                    // The holder is stored as the view's tag so a recycled view of this type can
                    // get it back.
                    convertView.setTag(itemView);
                } else {
                    itemView = (LeaveRatingViewHolder) convertView.getTag();
                }

                // Becomes true as soon as any review is marked as the current user's comment; the
                // button is bound with this flag and the session manager.
                boolean hasRatings = false;

                if (ratings != null) {
                    for (Review review : ratings) {
                        if (review.getCurrentUsersComment()) {
                            hasRatings = true;
                            break;
                        }
                    }
                }

                itemView.bind(hasRatings, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAddRating();
                    }
                }, EVAppController.getInstance().getSessionManager());

                return convertView;
            }

            case 2: {
                RatingItemViewHolder itemView;

                if (convertView == null) {
                    itemView = new RatingItemViewHolder(context, parent);
                    convertView = itemView.itemView;
                    convertView.setTag(itemView);
                } else {
                    itemView = (RatingItemViewHolder) convertView.getTag();
                }

                // The review comes from the row, not from the ratings list, because the two
                // framing rows at the top shift positions: position 2 is the first review.
                final Review rating = rows.get(position).rating;

                itemView.bind(canRate, rating, subject, new RatingItemViewHolder.ReviewActionListener() {
                    @Override
                    public void onUserClicked(UserProfile user) {
                        // A tap on a missing user is ignored.
                        if (user != null) {
                            listener.onManagerSelected(user);
                        }
                    }

                    @Override
                    public void onReviewClicked(Review review) {
                        listener.onRatingClick(review);
                    }

                    @Override
                    public void onReviewDeleted(Review review) {
                        // A delete from the row reaches the listener as onRatingLongClick.
                        listener.onRatingLongClick(review);
                    }
                });

                return convertView;
            }

            case 1: {
                // A border row holds no data, so a recycled view is reused as is.
                return convertView != null ? convertView : new BorderViewHolder(context, parent).itemView;
            }

            default: {
                // Type 0, and any other value, gets the separator view.
                return convertView != null ? convertView : new PlaceSeparatorViewHolder(context, parent).itemView;
            }
        }
    }

    public interface RatingsListener {
        void onAddRating();

        void onRatingClick(Review rating);

        void onRatingLongClick(Review rating);

        void onManagerSelected(UserProfile user);
    }

    private static class RatingRow {
        /**
         * One of the types 0 to 4 listed above rebuildRows; rating is set only for type 2.
         */
        private Integer type;
        private Review rating;

        private RatingRow(Integer type, Review rating) {
            this.type = type;
            this.rating = rating;
        }
    }
}
