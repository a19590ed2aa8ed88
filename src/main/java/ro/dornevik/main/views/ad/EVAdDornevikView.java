package ro.dornevik.main.views.ad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.models.api.InfoField;
import ro.dornevik.main.models.api.Promotion;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

/**
 * List row for a promotion: cover, name, description and a call-to-action button that hands the
 * promotion's action to the listener. The close button takes the promotion out of the list it was
 * bound with; the view then counts as closed, and lists create a new one instead of reusing it.
 */
public class EVAdDornevikView extends RelativeLayout {

    /**
     * The list an ad is shown in. Ads look the same in every list.
     */
    public enum AdType {
        ARTICLES,
        EVENTS,
        PLACES
    }

    public interface OnAdActionListener {
        void onAdAction(InfoField action);
    }

    private ICSimpleDraweeView coverView;
    private ICTextView nameView;
    private ICTextView descriptionView;
    private ICTextView actionButton;
    private ImageView closeButton;
    private boolean closed = false;

    public EVAdDornevikView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.ev_ad_dornevik_view, this);
        coverView = (ICSimpleDraweeView) findViewById(R.id.ad_cover);
        nameView = (ICTextView) findViewById(R.id.ad_name);
        descriptionView = (ICTextView) findViewById(R.id.ad_description);
        actionButton = (ICTextView) findViewById(R.id.ad_action_button);
        closeButton = (ImageView) findViewById(R.id.ad_close_button);
    }

    /**
     * source names the list's filter, when it has one; the row does not show it.
     */
    public void bind(final Promotion promotion, final ArrayList<Object> items, final BaseAdapter adapter,
                     final OnAdActionListener listener, AdType type, String source) {
        nameView.setText(promotion.getName());

        if (promotion.getDescription() == null) {
            descriptionView.setVisibility(GONE);
        } else {
            descriptionView.setVisibility(VISIBLE);
            descriptionView.setText(promotion.getDescription());
        }

        if (promotion.getCoverUrl() == null || promotion.getCoverUrl().isEmpty()) {
            coverView.setVisibility(GONE);
        } else {
            coverView.setVisibility(VISIBLE);
            coverView.setActualImage(promotion.getCoverUrl());
        }

        // Without an action there is nothing for the button to open.
        if (promotion.getAction() == null) {
            actionButton.setVisibility(GONE);
        } else {
            actionButton.setVisibility(VISIBLE);
            actionButton.setText(promotion.getCallToActionLabel() == null ?
                    getResources().getString(R.string.ad_call_to_action) : promotion.getCallToActionLabel());
            actionButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAdAction(promotion.getAction());
                    }
                }
            });
        }

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closed = true;
                items.remove(promotion);
                adapter.notifyDataSetChanged();
            }
        });
    }

    public boolean needsRecreate() {
        return closed;
    }
}
