/*
 * Feeds an ExpandableListView with incident categories, each expanding to its subcategories, with
 * one extra header group in front. Group 0 is the header, which shows the selected city's name,
 * and group n maps to categories.get(n - 1) through getCategory, which every other lookup uses.
 * Category rows show an image, the name and an arrow rotated to match the expanded state, while
 * subcategory rows forward taps to the listener. Expanding or collapsing a group calls
 * notifyDataSetChanged so the group views are rebound and the arrow turns.
 */
package ro.dornevik.main.incidents;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;

import net.dornevik.android.explorero.R;

import java.util.ArrayList;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.models.incidents.EVIncidentCategoryItem;
import ro.dornevik.main.models.incidents.EVIncidentSubcategoryItem;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

public class IncidentCategoriesAdapter extends BaseExpandableListAdapter {

    private static class CategoryHeaderViewHolder extends RecyclerView.ViewHolder
    {
        private CategoryHeaderViewHolder(LayoutInflater inflater, ViewGroup container)
        {
            super(inflater.inflate(R.layout.fragment_incident_new_categories_list_item_header, container, false));

            // The subtitle is set only here, when the header is inflated; getGroupView reuses an
            // existing header view without setting it again.
            String subtitle = String.format(this.itemView.getResources().getString(R.string.incidents_categories_header_subtitle),
                    EVAppController.getInstance().getAppSettings().getSelectedCity().getName());

            ICTextView subtitleText = (ICTextView) itemView.findViewById(R.id.subtitle);
            subtitleText.setText(subtitle);
        }
    }

    private static class CategoryViewHolder extends RecyclerView.ViewHolder {

        private ICSimpleDraweeView image;
        private ICTextView name;
        private ImageView arrow;

        private CategoryViewHolder(LayoutInflater inflater, ViewGroup container)
        {
            super(inflater.inflate(R.layout.fragment_incident_new_categories_list_item_category, container, false));

            image = (ICSimpleDraweeView) itemView.findViewById(R.id.image);
            name = (ICTextView) itemView.findViewById(R.id.name);
            arrow = (ImageView) itemView.findViewById(R.id.arrow);
        }

        private void bind(EVIncidentCategoryItem category, boolean expanded)
        {
            image.setImageURI(Uri.parse(category.getImageUrl()));
            name.setText(category.getName());

            // 180 degrees flips the arrow while the group is open; 0 leaves it in its resting
            // direction.
            arrow.setRotation(expanded ? 180 : 0);
        }
    }

    private static class SubcategoryViewHolder extends RecyclerView.ViewHolder {

        private ICTextView text;

        private SubcategoryViewHolder(LayoutInflater inflater, ViewGroup container)
        {
            super(inflater.inflate(R.layout.fragment_incident_new_categories_list_item_subcategory, container, false));
            text = (ICTextView) itemView.findViewById(R.id.text);
        }

        /**
         * The click listener is replaced on every bind so a reused row reports the subcategory it
         * currently shows.
         */
        private void bind(final EVIncidentSubcategoryItem subcategory, final IncidentCategoriesAdapter.OnSubcategoryClickListener listener) {
            text.setText(subcategory.getName());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onSubcategoryClick(subcategory);
                }
            });

        }
    }

    public interface OnSubcategoryClickListener {
        void onSubcategoryClick(EVIncidentSubcategoryItem subcategory);
    }

    private Context context;

    private IncidentCategoriesAdapter.OnSubcategoryClickListener listener;
    /**
     * Held by reference, not copied, so edits the caller makes to this list are what the adapter
     * reports.
     */
    private ArrayList<EVIncidentCategoryItem> categories;

    public IncidentCategoriesAdapter(ArrayList<EVIncidentCategoryItem> categories, Context context, IncidentCategoriesAdapter.OnSubcategoryClickListener listener) {
        this.categories = categories;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getSubcategory(groupPosition, childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are the subcategory key's hash code, so two different keys with equal hashes share
        // an id.
        return getSubcategory(groupPosition, childPosition).getKey().hashCode();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean lastChild, View convertView, ViewGroup parent) {

        IncidentCategoriesAdapter.SubcategoryViewHolder holder;

        // A new row stores its holder in the view's tag; a reused row gets its holder back from
        // that tag instead of looking its views up again.
        if (convertView == null)
        {
            holder = new IncidentCategoriesAdapter.SubcategoryViewHolder(LayoutInflater.from(context), parent);
            convertView = holder.itemView;
            convertView.setTag(holder);
        }
        else
        {
            holder = (IncidentCategoriesAdapter.SubcategoryViewHolder) convertView.getTag();
        }
        holder.bind(getSubcategory(groupPosition, childPosition), listener);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        EVIncidentCategoryItem category = getCategory(groupPosition);

        // The header group (position 0) has no category, so it reports 0 children, as does a
        // category whose subcategory list is null.
        return (category == null || category.getSubcategories() == null) ? 0 : this.getCategory(groupPosition).getSubcategories().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getCategory(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // Because getGroupType and getGroupTypeCount declare two kinds of group, a reused
        // convertView here is already a header view and is returned without changes.
        if (getGroupType(groupPosition) == 1)
        {
            if (convertView == null)
            {
                IncidentCategoriesAdapter.CategoryHeaderViewHolder holder = new IncidentCategoriesAdapter.CategoryHeaderViewHolder(LayoutInflater.from(context), parent);
                convertView = holder.itemView;
            }
        }
        else {
            IncidentCategoriesAdapter.CategoryViewHolder holder;

            if (convertView == null) {
                holder = new IncidentCategoriesAdapter.CategoryViewHolder(LayoutInflater.from(context), parent);
                convertView = holder.itemView;
                convertView.setTag(holder);
            } else {
                holder = (IncidentCategoriesAdapter.CategoryViewHolder) convertView.getTag();
            }

            // Rebinding on every call keeps the arrow in step with isExpanded after the
            // notifyDataSetChanged calls in onGroupExpanded and onGroupCollapsed.
            holder.bind(getCategory(groupPosition), isExpanded);
        }

        return convertView;
    }

    @Override
    public int getGroupCount() {
        // One group more than there are categories, for the header; with 4 categories the groups
        // are 0 to 4, and group 4 shows categories.get(3).
        return categories.size() + 1;
    }

    // Group 0 is the header (type 1), the rest are categories (type 0)
    @Override
    public int getGroupType(int groupPosition) {
        return groupPosition == 0 ? 1 : 0;
    }

    @Override
    public int getGroupTypeCount() {
        return 2;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Subcategory taps reach the listener through the click listener each row gets in bind.
        return false;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
        // Forces the group views to be rebuilt so the collapsed group's arrow turns back.
        this.notifyDataSetChanged();
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
        this.notifyDataSetChanged();
    }

    /**
     * Turns a group position into a category: 0 gives null for the header, 3 gives
     * categories.get(2); a position past the end throws from ArrayList.get.
     */
    public EVIncidentCategoryItem getCategory(int pos)
    {
        if (pos == 0)
        {
            return null;
        }
        else
        {
            return categories.get(pos - 1);
        }
    }

    public EVIncidentSubcategoryItem getSubcategory(int groupPosition, int childPosition)
    {
        // Must not be called for group 0, where getCategory returns null and this throws;
        // getChildrenCount returns 0 there, so no child of the header is ever requested.
        return getCategory(groupPosition).getSubcategories().get(childPosition);
    }

}
