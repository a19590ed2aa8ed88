/*
 * Builds a large article row by inflating its layout into itself and finding its four child views
 * once. bind then fills them from an article, so a row reused by a list can be bound again with
 * another article.
 */
package ro.dornevik.main.views.article;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.date.SmartDate;
import ro.dornevik.main.models.api.Article;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

/**
 * Large article row: cover, title, source and how long ago it was published.
 */
public class EVArticlesListItemLargeView extends RelativeLayout {

    private ICSimpleDraweeView imageView;
    private ICTextView nameView;
    private ICTextView sourceView;
    private ICTextView dateView;

    public EVArticlesListItemLargeView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.ev_articles_list_item_large, this);
        imageView = (ICSimpleDraweeView) findViewById(R.id.item_image);
        nameView = (ICTextView) findViewById(R.id.item_name);
        sourceView = (ICTextView) findViewById(R.id.item_source);
        dateView = (ICTextView) findViewById(R.id.item_date);
    }

    public void bind(Article article) {
        nameView.setText(article.getName());

        // Cover and source are hidden when null and made visible again otherwise, so a reused row
        // never keeps the previous article's visibility; an empty cover url is not null and still
        // shows the cover.
        if (article.getCoverUrl() == null) {
            imageView.setVisibility(GONE);
        } else {
            imageView.setVisibility(VISIBLE);
            imageView.setActualImage(article.getCoverUrl());
        }

        if (article.getSourceName() == null) {
            sourceView.setVisibility(GONE);
        } else {
            sourceView.setVisibility(VISIBLE);
            sourceView.setText(article.getSourceName());
        }

        // The date line is always set, from the publish time as SmartDate words it relative to
        // now.
        dateView.setText(new SmartDate(article.getPublishedAt()).relativeTimeAgo());
    }
}
