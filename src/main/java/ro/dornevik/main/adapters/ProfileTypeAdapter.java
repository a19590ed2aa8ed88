/*
 * Flattens profile categories into one list of profile types and shows it in a list with sticky
 * section headers, one per category. Rows and headers both inflate the same item layout and differ
 * only in padding and font. Their view holders are stored as the view's tag so recycled views can
 * be rebound. Tapping a row passes its ProfileType to the listener given at construction.
 */
package ro.dornevik.main.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import net.dornevik.android.explorero.R;

import java.util.ArrayList;

import ro.dornevik.main.models.profile.ProfileCategory;
import ro.dornevik.main.models.profile.ProfileType;
import ro.dornevik.main.toolbox.FontManager;
import ro.dornevik.main.toolbox.ICTextView;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ProfileTypeAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private ArrayList<ProfileType> items = new ArrayList<>();

    private Context context;

    private OnProfileTypeClickListener listener;

    public interface OnProfileTypeClickListener {
        void onProfileTypeClick(ProfileType profileType);
    }

    public ProfileTypeAdapter(ArrayList<ProfileCategory> categories, Context context, OnProfileTypeClickListener listener) {
        // Types keep category order, so each category's types sit next to each other, which is the
        // grouping the sticky headers need.
        for (ProfileCategory category : categories)
            items.addAll(category.getProfileTypes());

        this.context = context;
        this.listener = listener;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        ProfileTypeHeaderHolder v;
        if (convertView == null) {
            v = new ProfileTypeHeaderHolder(LayoutInflater.from(context), parent);
            // Storing the holder as the tag lets a recycled convertView be rebound without looking
            // up its child views again.
            v.itemView.setTag(v);
        } else
            v = (ProfileTypeHeaderHolder) convertView.getTag();

        // A row's header shows that row's category, so all rows of one category lead to the same
        // header text.
        v.bindHeader(items.get(position).getCategory());
        return v.itemView;
    }

    @Override
    public long getHeaderId(int position) {
        // Rows that share a category index share one header, so the indices must differ between
        // categories.
        return items.get(position).getCategory().getIndex();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProfileTypeItemHolder v;
        if (convertView == null) {
            v = new ProfileTypeItemHolder(LayoutInflater.from(context), parent);
            v.itemView.setTag(v);
        } else
            v = (ProfileTypeItemHolder) convertView.getTag();

        // The listener is set again on every bind, because a recycled view may have shown another
        // type before.
        v.bindItem(items.get(position), listener);

        return v.itemView;
    }

    /**
     * RecyclerView.ViewHolder is used here only as a container for itemView inside a ListView
     * adapter.
     */
    private static class ProfileTypeItemHolder extends RecyclerView.ViewHolder {

        private ICTextView label;


        public ProfileTypeItemHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.fragment_add_place_profile_type_list_item, parent, false));
            label = (ICTextView) itemView.findViewById(R.id.text);

            // Converts dp to pixels for the current screen: at density 2.0, 10dp becomes 20px and
            // 30dp becomes 60px, with the cast dropping any fraction.
            int padding1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                    itemView.getResources().getDisplayMetrics());
            int paddingStart = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
                    itemView.getResources().getDisplayMetrics());
            // The larger start padding indents items relative to headers, which use 10dp on every
            // side.
            label.setPadding(paddingStart, padding1, padding1, padding1);
        }

        private void bindItem(final ProfileType profileType, final OnProfileTypeClickListener listener) {
            label.setText(profileType.getName());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onProfileTypeClick(profileType);
                }
            });
        }
    }

    private static class ProfileTypeHeaderHolder extends RecyclerView.ViewHolder {

        private ICTextView label;


        public ProfileTypeHeaderHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.fragment_add_place_profile_type_list_item, parent, false));
            label = (ICTextView) itemView.findViewById(R.id.text);

            int padding1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                    itemView.getResources().getDisplayMetrics());
            label.setPadding(padding1, padding1, padding1, padding1);
            // Headers reuse the item layout and stand apart only by their even padding and medium
            // font.
            label.setFont(FontManager.FontStyle.ROBOTO_MEDIUM);
        }

        private void bindHeader(final ProfileCategory profileCategory) {
            label.setText(profileCategory.getName());

        }
    }
}
