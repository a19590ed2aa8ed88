/*
 * Shows a single article, fetched using the inherited contentType, itemFilter and itemId, and
 * binds it into ArticleViews. In onActivityCreated the fragment either queues a loader request or
 * reuses an article restored from saved state, and only then calls the superclass. When
 * onContentReady runs, it fills in the cover image, title, source, author, HTML body, relative
 * date, link button and ratings. updateActionBar fetches the article again and rebinds only the
 * ratings; the rating dialog's finish callback triggers it. The share action always works on
 * whatever article is loaded at the time.
 */
package ro.dornevik.main.controllers.articles;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;

import net.dornevik.android.explorero.R;

import org.json.JSONObject;

import ro.dornevik.main.AppDefaults;
import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.controllers.ExternalLinksWebFragment;
import ro.dornevik.main.controllers.SimpleContentFragment;
import ro.dornevik.main.controllers.profile.ProfileFragment;
import ro.dornevik.main.controllers.ratings.RatingsFragment;
import ro.dornevik.main.controllers.r.GalleryPagerFragment;
import ro.dornevik.main.helpers.DeepLinkShare;
import ro.dornevik.main.helpers.RatingDialogHelper;
import ro.dornevik.main.helpers.api.ApiQuery;
import ro.dornevik.main.helpers.api.ApiRequest;
import ro.dornevik.main.helpers.date.SmartDate;
import ro.dornevik.main.models.api.Article;
import ro.dornevik.main.models.api.Review;
import ro.dornevik.main.models.api.UserProfile;
import ro.dornevik.main.views.EVActionBarButton;
import ro.dornevik.main.views.article.ArticleViews;
import ro.dornevik.main.views.rating.EVRatingsView;
import ro.dornevik.main.views.rating.RatingItemViewHolder;

public class ArticleFragment extends SimpleContentFragment {

    /**
     * Null while loading or refreshing. It is serialized under "item_article" so that a recreated
     * fragment skips the network request.
     */
    private Article article;
    private ArticleViews articleViews;

    
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        // Saved only once loaded; onCreate reads it back under the same key.
        if (article != null) {
            bundle.putSerializable("item_article", this.article);
        }
    }

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            article = (Article) savedInstanceState.getSerializable("item_article");
        }

        // Without this, onCreateOptionsMenu is never called and the share button does not appear.
        setHasOptionsMenu(true);
    }

    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.share, menu);

        super.onCreateOptionsMenu(menu, inflater);

        MenuItem item = menu.findItem(R.id.action_share);
        final EVActionBarButton button = (EVActionBarButton)MenuItemCompat.getActionView(item);

        button.apply(AppDefaults.ActionButtonIcons.shareIcon());
        button.setAction(new Runnable() {
            @Override
            public void run() {
                // A tap during a refresh is ignored, because updateActionBar sets article to null
                // until the new response arrives.
                if (article == null) {
                    return;
                }

                Activity activity = getActivity();
                if(activity != null && !activity.isFinishing()) {
                    DeepLinkShare.shareItem(contentType, article, activity, button);
                }
            }
        });
    }

    @Override public void updateActionBar() {
        // Clearing first means share taps do nothing until the fresh article arrives.
        article = null;
        ApiRequest apiRequest = ApiRequest.Builder
                .get(new ApiQuery(contentType, itemFilter, itemId).signedUrl())
                .authenticate()
                .setCallback(new ApiRequest.ApiCallback() {
                    @Override public void onResponse(JSONObject response, boolean _probablyEmpty) {
                        JSONObject detailedArticleResponse = response.optJSONObject("article");
                        article = new Article(detailedArticleResponse);
                        Activity activity = getActivity();
                        if (activity != null) {
                            // The view work is posted to the UI thread, and only while the
                            // fragment is still attached.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    bindRatings();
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
                }).build();
        apiRequest.start();
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Built before the request and the super call; onContentReady returns early while this or
        // the article is null.
        articleViews = new ArticleViews(contentView);

        // The article is non-null here only when onCreate restored it from saved state.
        if (article == null) {
            ApiRequest request = ApiRequest.Builder
                    .get(new ApiQuery(contentType, itemFilter, itemId).signedUrl())
                    .authenticate()
                    .setCallback(new ApiRequest.ApiCallback() {
                            @Override public void onResponse(JSONObject response, boolean probablyEmpty) {
                                // An empty response shows the not-found page and leaves article
                                // null.
                                if (probablyEmpty) {
                                    showNoItemFound();
                                } else {
                                    showContent();
                                    JSONObject detailedArticleResponse = response.optJSONObject("article");
                                    // A response without an "article" object leaves article null,
                                    // so onContentReady binds nothing.
                                    if (detailedArticleResponse != null) {
                                        article = new Article(detailedArticleResponse);
                                    }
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
                        }
                    ).build();
            // Clearing first leaves this request as the only pending loader.
            clearLoaders();
            addLoader(request);
        } else {
            // using old article, we can clear the loaders and continue setup!
            clearLoaders();
        }

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void onContentReady() {
        if (articleViews == null || article == null) {
            return;
        }

        // With no cover, the image is hidden. Otherwise it loads through the shared ImageLoader,
        // which shows the placeholder both while loading and on error.
        if(article.getCoverUrl()==null) {
            articleViews.getImageView().setVisibility(View.GONE);
        } else {
            Activity activity = getActivity();
            if(activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EVAppController.getInstance().getImageLoader().get(article.getCoverUrl(),
                                ImageLoader.getImageListener(
                                        articleViews.getImageView(),
                                        R.drawable.placeholder_picture,
                                        R.drawable.placeholder_picture));
                    }
                });

            }
            else {
                // If the activity is gone, none of the remaining fields are bound.
                return;
            }
            articleViews.getImageView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A cover tap opens the gallery with this single URL, starting at position 0.
                    ArrayList<String> urls = new ArrayList<>();
                    urls.add(article.getCoverUrl());
                    Bundle bundle=new Bundle();
                    bundle.putStringArrayList("gallery_array", urls);
                    bundle.putString("title", article.getName());
                    bundle.putInt("scroll_to_position", 0);

                    Fragment productGalleryFragment=new GalleryPagerFragment();
                    productGalleryFragment.setArguments(bundle);

                    EVMainActivity mainActivity = (EVMainActivity)getActivity();
                    if (mainActivity != null) {
                        mainActivity.showFragment(productGalleryFragment, false);
                    }
                }
            });
        }

        articleViews.getTitleView().setText(article.getName());
        articleViews.getTitleView().setTag(article.getName());

        if (article.getSourceName() == null) {
            articleViews.getSourceView().setVisibility(View.GONE);
        } else {
            String source = getResources().getString(R.string.source) + ":";
            SpannableString span = new SpannableString(source + " " + article.getSourceName());
            // For "Source:" plus " " plus a name, characters 0 up to the label length are grey and
            // the rest, including the space, are black.
            span.setSpan(new ForegroundColorSpan(Color.parseColor("#8599A9")), 0, source.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), source.length(), span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            articleViews.getSourceView().setText(span);
        }

        if (article.getCredited() == null) {
            articleViews.getAuthorView().setVisibility(View.GONE);
        } else {
            String author = getResources().getString(R.string.author) + ":";
            SpannableString span = new SpannableString(author + " " + article.getCredited());
            // Same two-colour split as the source line, applied to the author label.
            span.setSpan(new ForegroundColorSpan(Color.parseColor("#8599A9")), 0, author.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), author.length(), span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            articleViews.getAuthorView().setText(span);
        }

        if (article.getContent() == null) {
            articleViews.getContentView().setVisibility(View.GONE);
        } else {
            // The content is HTML, so it goes through Html.fromHtml rather than being shown as raw
            // markup.
            articleViews.getContentView().setText(Html.fromHtml(article.getContent()));
        }

        SmartDate smartDate = new SmartDate(article.getPublishedAt());
        // The publish time is shown relative to now, not as a calendar date.
        articleViews.getDateView().setText(smartDate.relativeTimeAgo());

        // A null or empty URL hides the whole button, not just the text.
        if (article.getUrl() == null || article.getUrl().isEmpty()) {
            articleViews.getUrlButton().setVisibility(View.GONE);
        } else {
            articleViews.getUrlView().setText(article.getUrl());

            articleViews.getUrlButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EVMainActivity mainActivity = (EVMainActivity) getActivity();
                    if (mainActivity != null) {
                        // The article name becomes the title of the web fragment.
                        mainActivity.showFragment(new ExternalLinksWebFragment(article.getName(), article.getUrl()), false);
                    }
                }
            });
        }

        bindRatings();
        showContent();
    }

    /**
     * Called from onContentReady and, after a refresh, from updateActionBar. With no article or no
     * ratings the container is cleared; it always ends by showing content.
     */
    private void bindRatings() {
        if (article == null || article.getRatings() == null) {
            articleViews.getRatingsView().removeAllViews();
        } else {
            articleViews.getRatingsView().populate(article.getRatings(), RatingItemViewHolder.ReviewTarget.ARTICLE, new EVRatingsView.RatingsActionListener() {
                @Override
                public void onShowAllClicked() {
                    EVMainActivity mainActivity = (EVMainActivity) getActivity();
                    if (mainActivity != null && !mainActivity.isFinishing()) {
                        mainActivity.showFragment(new RatingsFragment(article, ArticleFragment.this), false);
                    }
                }

                @Override
                public void onLeaveRatingClicked() {
                    // Submitting shows the loading screen; on finish, updateActionBar fetches the
                    // article again so new ratings appear.
                    RatingDialogHelper.loadRatings(article, ArticleFragment.this, getActivity(), new RatingDialogHelper.RatingCallback() {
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
                public void onUserClicked(UserProfile profile) {
                    Bundle args = new Bundle();
                    args.putSerializable("user", profile);

                    Fragment profileFragment = new ProfileFragment();
                    profileFragment.setArguments(args);

                    EVMainActivity mainActivity = (EVMainActivity) getActivity();
                    if (mainActivity != null && !mainActivity.isFinishing()) {
                        mainActivity.showFragment(profileFragment, false);
                    }
                }

                @Override
                public void onReviewClicked(Review review) {
                }

                @Override
                public void onReviewDeleted(Review review) {

                }
            });
        }
        showContent();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_article;
    }

}
