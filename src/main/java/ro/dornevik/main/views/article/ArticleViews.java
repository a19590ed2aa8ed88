/*
 * Holds the views of an article page, each found by id once in the constructor from the given
 * content view, and hands them out through getters so callers fill them without searching the tree
 * again. The fields are set only in the constructor; nothing else in the class changes them.
 */
package ro.dornevik.main.views.article;

import android.view.View;
import android.widget.ImageView;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.toolbox.ICTextView;
import ro.dornevik.main.views.rating.EVRatingsView;

/**
 * The views of an article page (fragment_article), looked up once from its content view.
 */
public class ArticleViews {

    private ImageView imageView;
    private ICTextView titleView;
    private ICTextView sourceView;
    private ICTextView authorView;
    private ICTextView dateView;
    private ICTextView contentView;
    private View urlButton;
    private ICTextView urlView;
    private EVRatingsView ratingsView;

    /**
     * Each lookup casts to the type the layout is expected to hold there: an id missing from the
     * layout leaves that field null, while a view of another type fails the cast here, at
     * construction.
     */
    public ArticleViews(View view) {
        imageView = (ImageView) view.findViewById(R.id.article_image);
        titleView = (ICTextView) view.findViewById(R.id.article_title);
        sourceView = (ICTextView) view.findViewById(R.id.article_source);
        authorView = (ICTextView) view.findViewById(R.id.article_author);
        dateView = (ICTextView) view.findViewById(R.id.article_date);
        contentView = (ICTextView) view.findViewById(R.id.article_content);
        // The url button is kept as a plain View, so any view type under that id fits; the text
        // shown inside it is the separate url view below.
        urlButton = view.findViewById(R.id.article_url_button);
        urlView = (ICTextView) view.findViewById(R.id.article_url);
        ratingsView = (EVRatingsView) view.findViewById(R.id.article_ratings);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public ICTextView getTitleView() {
        return titleView;
    }

    public ICTextView getSourceView() {
        return sourceView;
    }

    public ICTextView getAuthorView() {
        return authorView;
    }

    public ICTextView getDateView() {
        return dateView;
    }

    public ICTextView getContentView() {
        return contentView;
    }

    /**
     * The tappable row that holds the url view.
     */
    public View getUrlButton() {
        return urlButton;
    }

    public ICTextView getUrlView() {
        return urlView;
    }

    public EVRatingsView getRatingsView() {
        return ratingsView;
    }
}
