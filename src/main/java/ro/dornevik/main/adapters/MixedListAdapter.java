/*
 * Feeds a list view with a mix of articles and promotions, plus a trailing loading row while the
 * loading flag is set. getItemViewType picks the row kind from the position and the element's
 * class. getView then builds or reuses the matching view: an article row, an ad row or the loading
 * footer. The caller owns the item list and loading flag, and both are read on each call.
 */
package ro.dornevik.main.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import ro.dornevik.main.models.api.Article;
import ro.dornevik.main.models.api.Promotion;
import ro.dornevik.main.views.EVLoadingListItem;
import ro.dornevik.main.views.ad.EVAdDornevikView;
import ro.dornevik.main.views.article.EVArticlesListItemLargeView;

public class MixedListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Object> items;
    private AtomicBoolean loadingMore;

    private EVAdDornevikView.OnAdActionListener adListener;

    public MixedListAdapter(Context context, ArrayList<Object> data, AtomicBoolean loadingData, EVAdDornevikView.OnAdActionListener adListener) {
        this.context = context;
        this.items = data;
        this.loadingMore = loadingData;

        this.adListener = adListener;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover the three values getItemViewType returns: 0 for an article, 1 for a promotion
        // and 2 for the loading footer.
        return 3;
    }


    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }
        // For example, 20 items with loading on give 21 rows, and the last one is the footer.
        return items.size() + (loadingMore.get() ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        if (items == null) {
            return null;
        }

        if (position < items.size()) {
            return items.get(position);
        }

        // The footer position has no backing item, so it returns null.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        switch (getItemViewType(position)) {
            case 1:
                // The list only recycles views of the same type, so the cast holds. An ad view
                // that reports it needs recreating is replaced with a fresh one.
                if (convertView == null || ((EVAdDornevikView) convertView).needsRecreate()) {
                    convertView = new EVAdDornevikView(context);
                }
                ((EVAdDornevikView) convertView).bind((Promotion) items.get(position),
                        items, this, adListener, EVAdDornevikView.AdType.ARTICLES, null);
                break;

            case 2:
                if (convertView == null) {
                    // The footer carries no data, so a recycled footer is returned unchanged.
                    return new EVLoadingListItem(context);
                } else {
                    return (EVLoadingListItem) convertView;
                }

            default:
                if (convertView == null) {
                    convertView = new EVArticlesListItemLargeView(context);
                }


                EVArticlesListItemLargeView articleItem = (EVArticlesListItemLargeView) convertView;
                // Every element that is not a Promotion is cast to Article here.
                articleItem.bind((Article) items.get(position));
        }

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the list are the footer counted in getCount.
        if (position >= items.size()) return 2;
        if (items.get(position) instanceof Promotion) return 1;

        return 0;
    }
}
