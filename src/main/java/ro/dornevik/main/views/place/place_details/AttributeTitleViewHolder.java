/*
 * Shows a section title row: an inflated layout with a text view and an icon view, painted with
 * the shared section background from PlaceDrawables. The nested AttributeTitle model holds the
 * text and an icon URI string, and bind copies them into the two views.
 */
package ro.dornevik.main.views.place.place_details;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

public class AttributeTitleViewHolder extends RecyclerView.ViewHolder {
    private ICTextView titleText;
    private ICSimpleDraweeView titleIcon;

    public AttributeTitleViewHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.fragment_place_item_attribute_title, parent, false));

        ViewUtils.setBackground(itemView, PlaceDrawables.sectionBackground(itemView.getContext()));
        titleIcon = (ICSimpleDraweeView) itemView.findViewById(R.id.title_icon);
        titleText = (ICTextView) itemView.findViewById(R.id.title_text);
    }

    public void bind(final AttributeTitle model) {
        titleText.setText(model.text);
        // The icon string is parsed to a Uri on each bind. The outer class reads the nested
        // model's private fields directly, which Java permits.
        titleIcon.setImageURI(Uri.parse(model.iconUri));
    }

    public static class AttributeTitle {
        private CharSequence text;
        private String iconUri;

        public AttributeTitle(final CharSequence text, final String iconUri) {
            this.text = text;
            this.iconUri = iconUri;
        }
    }
}
