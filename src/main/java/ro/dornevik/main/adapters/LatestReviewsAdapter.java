/*
 * Shows a list of reviews in a RecyclerView, followed by one loading row while the shared loading
 * flag is true. The review list and the AtomicBoolean are kept by reference, not copied, so the
 * caller adds reviews or flips the flag and then notifies the adapter. getItemCount and
 * getItemViewType read both on every call. Positions below the list size are review rows of type
 * 0, each bound to the review at that index, and the one position past the end is the loading row.
 * Taps on a review row go to the listener given at construction.
 */
package ro.dornevik.main.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.date.SmartDate;
import ro.dornevik.main.models.api.Review;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;
import ro.dornevik.main.views.EVLoadingListItem;

public class LatestReviewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<Review> reviews;
    private AtomicBoolean loading;
    private OnReviewClickListener listener;

    public LatestReviewsAdapter(Context context, ArrayList<Review> reviews, AtomicBoolean loading, OnReviewClickListener listener) {
        this.context = context;
        this.reviews = reviews;
        this.loading = loading;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than 0 gets the loading holder, which is where type 2 from
        // getItemViewType lands.
        if (viewType == 0) {
            return new ReviewViewHolder(LayoutInflater.from(context), parent);
        }
        return new EVLoadingListItem.LoadingViewHolder(context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The loading row has nothing to bind, and only review rows read from the list, so
        // reviews.get is never called past the end.
        if (holder instanceof ReviewViewHolder) {
            Review review = reviews.get(position);
            ((ReviewViewHolder) holder).bind(review, listener);
        }
    }

    @Override
    public int getItemCount() {
        // With 10 reviews and loading true this is 11, and position 10 is the loading row.
        return reviews.size() + (loading.get() ? 1 : 0);
    }

    // 0 is a review row, 2 the trailing loading row
    @Override
    public int getItemViewType(int position) {
        return position < reviews.size() ? 0 : 2;
    }

    private static class ReviewViewHolder extends RecyclerView.ViewHolder {
        /**
         * Field initializers run after the super constructor has stored itemView, so these lookups
         * find views inside the inflated row.
         */
        private RatingBar ratingBar = (RatingBar) itemView.findViewById(R.id.user_rating_bar);
        private ICSimpleDraweeView placeLogo = (ICSimpleDraweeView) itemView.findViewById(R.id.place_logo);
        private ICTextView averageRatingText = (ICTextView) itemView.findViewById(R.id.average_rating_text);
        private ICTextView reviewCountText = (ICTextView) itemView.findViewById(R.id.no_of_reviews);
        private ICSimpleDraweeView userLogo = (ICSimpleDraweeView) itemView.findViewById(R.id.user_logo);
        private ICTextView userNameText = (ICTextView) itemView.findViewById(R.id.user_name);
        private ICTextView dateTimeText = (ICTextView) itemView.findViewById(R.id.date_time);
        private ICTextView userRatingText = (ICTextView) itemView.findViewById(R.id.user_rating_text);
        private ICTextView ratingTitleText = (ICTextView) itemView.findViewById(R.id.rating_title);
        private ICTextView ratingDetailsText = (ICTextView) itemView.findViewById(R.id.rating_details);

        private ReviewViewHolder(LayoutInflater inflater, ViewGroup container) {
            super(inflater.inflate(R.layout.fragment_latest_reviews_list_item, container, false));
        }

        private void bind(final Review review, final OnReviewClickListener listener) {
            ratingBar.setRating(review.getRating());
            placeLogo.setImageURI(Uri.parse(review.getPlace().getLogoUrl()));
            userLogo.setImageURI(Uri.parse(review.getUser().getAvatarUrl()));
            // Formats with the default locale to one decimal, so an average of 4.25 shows as 4.3.
            averageRatingText.setText(String.format("%.1f", review.getPlace().getRatings().getAverage()));

            // The count is passed twice: first to choose the plural form, then as the number put
            // into that string.
            reviewCountText.setText(itemView.getContext().getResources().
                    getQuantityString(R.plurals.no_of_reviews , review.getPlace().getRatings().getCount(), review.getPlace().getRatings().getCount()));
            userNameText.setText(review.getUser().getFirstName() +" "+ review.getUser().getLastName());
            SmartDate date = new SmartDate(review.getCreatedAt());
            dateTimeText.setText(date.formatDateTime());
            userRatingText.setText(String.valueOf(review.getRating()) + "/5");
            ratingTitleText.setText(review.getTitle());
            ratingDetailsText.setText(review.getComment());
            // A new listener is set on each bind, so a recycled row reports the review it now
            // shows and not one it showed before.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onReviewClick(review);
                }
            });
        }
    }

    public interface OnReviewClickListener {
        void onReviewClick(Review review);
    }
}
