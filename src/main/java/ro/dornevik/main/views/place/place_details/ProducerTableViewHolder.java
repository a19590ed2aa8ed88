/*
 * Lays out one producer category as a list row. The header shows the category name and image, and
 * the category's models are spread over two columns of small inflated rows, each showing a count
 * and a name. The constructor looks up the four views once. bind refills them each time the holder
 * is reused, and addModel builds and attaches one model row at a time.
 */
package ro.dornevik.main.views.place.place_details;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.models.api.ModelCategory;
import ro.dornevik.main.models.api.NamedCount;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

public class ProducerTableViewHolder extends RecyclerView.ViewHolder {

    private ICTextView name;
    private ICSimpleDraweeView logo;
    private LinearLayout leftSection;
    private LinearLayout rightSection;

    public ProducerTableViewHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.fragment_place_item_table_producer, parent, false));

        name = (ICTextView) itemView.findViewById(R.id.name);
        logo = (ICSimpleDraweeView) itemView.findViewById(R.id.logo);
        leftSection = (LinearLayout) itemView.findViewById(R.id.model_section_left);
        rightSection = (LinearLayout) itemView.findViewById(R.id.model_section_right);
    }

    public void bind(ModelCategory category) {
        name.setText(category.getName());
        logo.setImageURI(Uri.parse(category.getImageUrl()));

        // A recycled holder still carries the rows of the category it showed before, so both
        // columns are emptied before new rows are added.
        leftSection.removeAllViews();
        rightSection.removeAllViews();
        for(int i=0; i<category.getModels().size(); i++) {
            // Even indices go left and odd ones go right. With five models, indices 0, 2 and 4
            // land on the left and 1 and 3 on the right.
            LinearLayout section = i % 2 == 0 ? leftSection : rightSection;
            addModel(section, category.getModels().get(i));
        }
    }

    private void addModel(LinearLayout section, NamedCount model) {
        // The row is inflated with the column as parent but not attached, so its layout params
        // suit the column. addView below attaches it.
        View view = LayoutInflater.from(itemView.getContext()).inflate(R.layout.fragment_place_item_table_producers_model, section, false);
        ICTextView count = (ICTextView) view.findViewById(R.id.count);
        count.setText(String.valueOf(model.getCount()));
        ICTextView name = (ICTextView) view.findViewById(R.id.name);
        name.setText(model.getName());

        section.addView(view);
    }
}
