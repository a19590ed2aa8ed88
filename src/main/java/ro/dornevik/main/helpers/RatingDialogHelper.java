/*
 * Runs the dialog for creating or editing the current user's rating of an Article or a Place2, and
 * the confirmation for deleting a profile rating. loadRatings looks for the user's existing review
 * in the item's cached summary and fetches it from the server only when the summary says the user
 * voted but the review isn't listed. openRatingFromFragment then shows the form if the user is
 * logged in, or the login popup if not. showRatingDialog fills the form through RatingFormHolder
 * and wires its own button listeners so that failed validation can keep the dialog open.
 * submitRating validates and builds the form body, and postRating sends it, reporting through
 * RatingCallback: onSubmit before the request, onFinish when it ends. Articles take only a
 * comment; places need a star rating and also take a title.
 */
package ro.dornevik.main.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.facebook.drawee.view.SimpleDraweeView;

import net.dornevik.android.explorero.R;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.controllers.popups.ReplyCommentDialog;
import ro.dornevik.main.helpers.api.ApiQuery;
import ro.dornevik.main.helpers.api.ApiRequest;
import ro.dornevik.main.helpers.api.ApiRequest.ApiCallback;
import ro.dornevik.main.helpers.api.ApiRequest.Builder;
import ro.dornevik.main.helpers.api.UrlBuilder;
import ro.dornevik.main.models.api.Article;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.models.api.Review;
import ro.dornevik.main.models.api.ReviewSummary;
import ro.dornevik.main.toolbox.ICEditText;
import ro.dornevik.main.toolbox.ICTextView;

public class RatingDialogHelper {
	private static String TAG = "h";

	/**
	 * Holds one dialog's form views, and its text watchers enforce the length limits and keep the
	 * counters current.
	 */
	private static class RatingFormHolder {
		private ICEditText titleInput;
		private ICEditText commentInput;

		private RatingBar ratingBar;
		private SimpleDraweeView userImage;

		private ICTextView titleCounter;
		private ICTextView commentCounter;

		private ICTextView userName;
		private ICTextView itemName;

		private RatingFormHolder(View popupView, Context myApp) {
			ratingBar = (RatingBar) popupView.findViewById(R.id.item_rating);
			titleInput = (ICEditText) popupView.findViewById(R.id.comment_title);
			commentInput = (ICEditText) popupView.findViewById(R.id.comment_text);
			userImage = (SimpleDraweeView) popupView.findViewById(R.id.user_image);
			userName = (ICTextView) popupView.findViewById(R.id.comments_user_name);
			itemName = (ICTextView) popupView.findViewById(R.id.comments_item_name);
			titleCounter = (ICTextView) popupView.findViewById(R.id.comment_title_count);
			commentCounter = (ICTextView) popupView.findViewById(R.id.comment_text_count);

			// set colors
			LinearLayout backgroundView = (LinearLayout) popupView.findViewById(R.id.leave_review_background);
			// The colors below are set in code and override whatever the layout declares for these
			// views.
			ICTextView hintView = (ICTextView) popupView.findViewById(R.id.comments_user_input_general_hint);

			int backColor = Color.parseColor("#FFFFFF");
			int textColor = Color.parseColor("#6D6D6D");
			int secondaryTextColor = Color.parseColor("#000000");
			int textInputColor = Color.parseColor("#878787");

			backgroundView.setBackgroundColor(backColor);
			hintView.setTextColor(textColor);
			userName.setTextColor(secondaryTextColor);
			itemName.setTextColor(secondaryTextColor);

			commentInput.setTextColor(textInputColor);
			titleInput.setTextColor(textInputColor);

			commentInput.setHintTextColor(textInputColor);
			titleInput.setHintTextColor(textInputColor);
		}

		private void bindRating(Object item, final Review review) {
			// The user's name and avatar are filled only for a logged-in user; otherwise the
			// layout's defaults stay.
			if (Boolean.valueOf(EVAppController.getInstance().getSessionManager().isLoggedIn())) {
				userName.setText(EVAppController.getInstance().getSessionManager().getUserName());
				Uri avatarUrl = Uri.parse(EVAppController.getInstance().getSessionManager().getUserPicture());
				userImage.setImageURI(avatarUrl);
			}

			boolean isArticle = item instanceof Article;
			// Precondition: item is an Article or a Place2, and any other type fails this cast.
			// openRatingFromFragment checks this, but showRatingDialog does not.
			String itemDescription = isArticle ? ((Article) item).getName() : ((Place2) item).getName();

			itemName.setText(itemDescription);

			// Only places get their stars and title prefilled. The comment is prefilled only when
			// it is non-null, non-empty and not the literal text "null" in any letter case.
			if (review != null) {
				if (item instanceof Place2) {
					ratingBar.setRating(review.getRating());
					titleInput.setText(review.getTitle());
				}

				if (review.getComment() != null && review.getComment().compareToIgnoreCase("null") != 0 && !review.getComment().isEmpty()) {
					commentInput.setText(review.getComment());
				}
			}

			// Articles hide the stars and title, and submitRating ignores both for articles as
			// well.
			if (isArticle) {
				ratingBar.setVisibility(View.GONE);
				titleInput.setVisibility(View.GONE);
			}

			// The counters are set before the watchers are attached, so prefilled text is already
			// counted.
			updateCounters();
			// Old watchers are removed before a new one is added, so a second bind doesn't stack
			// limiters on the same input.
			titleInput.removeAllTextWatchers();
			titleInput.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence rawText, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence rawText, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Longer text is cut to 200 characters. That setText fires afterTextChanged
					// again, now at length 200, and the second pass updates the counters: pasting
					// 250 characters leaves 200 and a counter of 0.
					if (s.length() > 200) {
						titleInput.setText(s.subSequence(0, 200));
					} else {
						updateCounters();
					}
				}
			});

			commentInput.removeAllTextWatchers();
			commentInput.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence rawText, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence rawText, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Same limiting scheme as the title, with a 500-character cap.
					if (s.length() > 500) {
						commentInput.setText(s.subSequence(0, 500));
					} else {
						updateCounters();
					}
				}
			});
		}

		private void updateCounters() {
			// Characters left is the limit minus the current length: a 37-character title shows
			// 163, and an empty comment shows 500.
			int charsLeft = 200 - (titleInput.getText() == null ? 0 : titleInput.getText().length());
			titleCounter.setText(String.valueOf(charsLeft));

			charsLeft = 500 - (commentInput.getText() == null ? 0 : commentInput.getText().length());
			commentCounter.setText(String.valueOf(charsLeft));
		}
	}

	/**
	 * onSubmit fires once validation passes and before the request. onFinish fires after the
	 * request succeeds, fails or hits a network failure.
	 */
	public interface RatingCallback {
		void onSubmit();

		void onFinish();
	}

	/**
	 * Returns silently for a null or detached fragment, or for an item that is neither an Article
	 * nor a Place2. The host activity must be an EVMainActivity because of the cast. A logged-out
	 * user gets the login popup only when both the activity and the fragment's root view exist.
	 */
	public static void openRatingFromFragment(Object item, Fragment fragment, Review existingRating, RatingCallback callback) {
		if ((fragment == null) || fragment.isDetached()) {
			return;
		}

		if ((item != null) && ((item instanceof Article) || (item instanceof Place2))) {
			EVMainActivity mainActivity = (EVMainActivity) fragment.getActivity();

			if (Boolean.valueOf(EVAppController.getInstance().getSessionManager().isLoggedIn())) {
				showRatingDialog(item, mainActivity, existingRating, callback);
			} else {
				View rootView = fragment.getView();
				if ((mainActivity != null) && (rootView != null)) {
					mainActivity.showLoginPopup(rootView);
				}
			}
		}
	}

	/**
	 * Unlike openRatingFromFragment, this public entry point checks neither login nor the item
	 * type.
	 */
	public static void showRatingDialog(final Object item, final Activity activity, final Review existingRating, final RatingCallback callback) {
		if ((activity == null) || activity.isFinishing()) {
			return;
		}

		View loginFormView = LayoutInflater.from(activity).inflate(R.layout.popup_ratings_place_user_input, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		final RatingFormHolder ratingHolder = new RatingFormHolder(loginFormView, activity.getBaseContext());
		ratingHolder.bindRating(item, existingRating);


		int textColor = Color.parseColor("#303030");
		String comment_address = activity.getResources().getString(R.string.comments_user_input_comment_title);
		Spannable titleText = new SpannableString(comment_address);
		titleText.setSpan(new ForegroundColorSpan(textColor), 0, comment_address.length(), 0);

		String postText = activity.getResources().getString(R.string.comments_post);
		Spannable positiveText = new SpannableString(postText);
		positiveText.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.primary_color)), 0, postText.length(), 0);

		String cancelText = activity.getResources().getString(R.string.label_cancel);
		Spannable negativeText = new SpannableString(cancelText);
		negativeText.setSpan(new ForegroundColorSpan(textColor), 0, cancelText.length(), 0);

		// The buttons get null listeners here. Their real listeners are set on the button views
		// after show(), replacing the default handler that would dismiss the dialog on any click,
		// so a failed validation can keep the form open.
		builder
				.setTitle(titleText)
				.setView(loginFormView)
				.setPositiveButton(positiveText, null)
				.setNegativeButton(negativeText, null);

		builder.create();
		AlertDialog postCommentDialog = builder.create();

		// show() must come first, because getButton returns null until the dialog has been shown.
		postCommentDialog.show();

		postCommentDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An existing review means an edit, which selects "put" and the edit URL variant
				// in submitRating.
				final boolean isEdit = existingRating != null;
				submitRating(item, postCommentDialog, activity, ratingHolder, isEdit, callback);
			}
		});

		postCommentDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ((activity != null) && !activity.isFinishing()) {
					hideKeyboard(activity.getBaseContext(), ratingHolder.commentInput);
				}

				postCommentDialog.dismiss();
			}
		});

		// Resize mode shrinks the dialog above the soft keyboard rather than letting the keyboard
		// cover the inputs.
		postCommentDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	/**
	 * A failed check shakes the offending field and returns, leaving the dialog open and the
	 * callback untouched.
	 */
	private static void submitRating(Object item, AlertDialog alertDialog, Activity activity, RatingFormHolder ratingHolder, boolean isEdit, RatingCallback callback) {
		if ((activity == null) || activity.isFinishing()) {
			return;
		}

		String rateComment = ratingHolder.commentInput.getText().toString();

		// The request is always sent through Builder.post, and the "_method" field carries the
		// intended verb, "put" for an edit and "post" for a new rating.
		FormBody.Builder formBuilder = new FormBody.Builder().add("rating[comment]", rateComment);

		if (isEdit) {
			formBuilder.add("_method", "put");
		} else {
			formBuilder.add("_method", "post");
		}

		boolean isArticle = (item instanceof Article);

		if (isArticle) {
			if (rateComment.isEmpty()) {
				Animation shake = AnimationUtils.loadAnimation(activity, R.anim.shake_view);
				ratingHolder.commentInput.startAnimation(shake);
				return;
			}
		} else {
			float rating = ratingHolder.ratingBar.getRating();
			String rateTitle = ratingHolder.titleInput.getText().toString();

			// A rating of 0 means no star was chosen, so places can't be submitted without one.
			if (rating == 0.0F) {
				Animation shake = AnimationUtils.loadAnimation(activity, R.anim.shake_view);
				ratingHolder.ratingBar.startAnimation(shake);
				return;
			}

			// Math.round turns a fractional bar value into an integer string: 3.5 is sent as "4"
			// and 2.5 as "3".
			formBuilder.add("rating[rating]", "" + Math.round(rating));
			formBuilder.add("rating[title]", rateTitle);
		}

		if (callback != null) {
			callback.onSubmit();
		}

		// The keyboard is hidden and the dialog dismissed before the request starts, so its
		// outcome is reported only through onFinish.
		hideKeyboard(activity.getBaseContext(), ratingHolder.commentInput);
		alertDialog.dismiss();

		FormBody body = formBuilder.build();

		if (isArticle) {
			String articleId = String.valueOf(((Article) item).getId());
			postRating(activity, UrlBuilder.getInstance().buildUrl(ApiQuery.articleRatings(articleId, isEdit).buildUrl()), body, callback);
		} else {
			String profileId = ((Place2) item).getId();
			postRating(activity, UrlBuilder.getInstance().buildUrl(ApiQuery.profileRatings(profileId, isEdit).buildUrl()), body, callback);
		}
	}

	/**
	 * On success onFinish is posted to the UI thread, and only when the activity is still alive.
	 * The error and network-failure paths call onFinish directly from the request callback.
	 */
	private static void postRating(final Activity activity, String url, RequestBody body, final RatingCallback callback) {
		Builder.post(url, body)
				.authenticate()
				.setCallback(new ApiCallback() {
					@Override
					public void onResponse(JSONObject result, boolean cachedResult) {
						if ((activity != null) && !activity.isFinishing()) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (callback != null) {
										callback.onFinish();
									}
								}
							});
						}
					}

					@Override
					public void onError(String data) {
						EVAppController.getInstance().hideLoadingDialog();
						Logger.error(TAG, "Error posting rating");

						if (callback != null) {
							callback.onFinish();
						}
					}

					@Override
					public void onNetworkFailure() {
						if (callback != null) {
							callback.onFinish();
						}
					}
				})
				.build()
				.start();
	}

	private static void hideKeyboard(Context context, ICEditText input) {
		KeyboardUtils.hideKeyboard(context, input);
	}

	/**
	 * Items other than Place2 and Article produce no URL and end the call. The activity is only
	 * needed on the fetch path, for the loading dialog and the hop back to the UI thread.
	 */
	public static void loadRatings(final Object item, final Fragment fragment, final Activity activity, final RatingCallback callback) {
		ReviewSummary reviewSummary = null;
		String url = null;
		Review rating = null;

		if (item instanceof Place2) {
			final Place2 profile = (Place2) item;
			reviewSummary = profile.getRatings();
			url = "/profiles/" + profile.getId() + "/ratings/fetch.json";
		} else if (item instanceof Article) {
			final Article article = (Article) item;
			reviewSummary = article.getRatings();
			url = "/articles/" + article.getId() + "/ratings/fetch.json";
		}

		if (url == null) {
			return;
		}

		// check to see if there is an existing rating for this user
		if ((reviewSummary != null) && (reviewSummary.getMostRecent() != null)) {
			for (Review userRating : reviewSummary.getMostRecent()) {
				if (userRating.getCurrentUsersComment()) {
					rating = userRating;
					break;
				}
			}
		}

		// The form opens at once when the user's review is already in the summary, when there is
		// no summary, or when the summary says the user hasn't voted (then as a new rating with
		// null). The fetch below runs only when the user has voted but the review isn't among the
		// most recent, for example when it has scrolled out of that list.
		if (rating != null || (reviewSummary == null) || !reviewSummary.getCurrentUserHasVoted()) {
			openRatingFromFragment(item, fragment, rating, callback);
			return;
		}

		if ((activity == null) || activity.isFinishing()) {
			return;
		}

		EVAppController.getInstance().showLoadingDialog(activity);
		// try to fetch the rating for the current user
		Builder.get(UrlBuilder.getInstance().buildUrl(url))
				.authenticate()
				.setCallback(new ApiCallback() {
					@Override
					public void onResponse(JSONObject result, boolean cachedResult) {
						// The fetched review is always passed as existing, so the form opens in
						// edit mode.
						final Review review = new Review(result.optJSONObject("rating"));

						if ((activity != null) && !activity.isFinishing()) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// The form opens on the UI thread first, and the loading
									// dialog is hidden afterwards.
									openRatingFromFragment(item, fragment, review, callback);

									EVAppController.getInstance().hideLoadingDialog();
								}
							});
						}
					}

					@Override
					public void onError(String data) {
						// On failure only the loading dialog is hidden, and no form opens.
						if ((activity != null) && !activity.isFinishing()) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									EVAppController.getInstance().hideLoadingDialog();
								}
							});
						}
					}

					@Override
					public void onNetworkFailure() {
						if ((activity != null) && !activity.isFinishing()) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									EVAppController.getInstance().hideLoadingDialog();
								}
							});
						}
					}
				})
				.build()
				.start();
	}

	public static void startRatingTask(EVMainActivity activity, Review review, String profileId, final Runnable onFinish) {
		// The reply dialog gets the review, the profile id and onFinish, and is shown at the
		// bottom of the activity's action bar view.
		ReplyCommentDialog dialog = new ReplyCommentDialog(activity, review, profileId, onFinish);
		dialog.showAtBottom(activity.getActionBarView());
	}

	/**
	 * Builds the delete URL from the profile id and review id, e.g. "/profiles/7/ratings/12.json",
	 * so it serves only profile ratings. onFinish runs only after a successful delete; an error or
	 * network failure just closes the dialog.
	 */
	public static void confirmDeleteRating(final Context myContext, final Review review, final String profileId, final Runnable onFinish) {
		new AlertDialog.Builder(myContext)
				.setMessage("Are you sure you want to delete this message?")
				.setNegativeButton(R.string.exit_app_no, null)
				.setPositiveButton(R.string.exit_app_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface parentDialog, int which) {
						String url = "/profiles/" + profileId + "/ratings/" + review.getId() + ".json";
						Builder.delete(UrlBuilder.getInstance().buildUrl(url))
								.authenticate()
								.setCallback(new ApiRequest.ApiCallback() {
									@Override
									public void onResponse(JSONObject result, boolean cachedResult) {
										onFinish.run();
										parentDialog.dismiss();
									}

									@Override
									public void onError(String data) {
										parentDialog.dismiss();
									}

									@Override
									public void onNetworkFailure() {
										parentDialog.dismiss();
									}
								})
								.build()
								.start();
					}
				})
				.create()
				.show();
	}
}
