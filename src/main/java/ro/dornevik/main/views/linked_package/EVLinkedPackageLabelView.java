/*
 * A header label for a group in the linked-package list. It inflates its layout into itself and
 * caches the text view; bind() shows a ProfileGroup's label, so one instance can be rebound to
 * different groups.
 */
package ro.dornevik.main.views.linked_package;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.models.api.ProfileGroup;
import ro.dornevik.main.toolbox.ICTextView;

public class EVLinkedPackageLabelView extends LinearLayout {
    
    private ICTextView text;
    
    public EVLinkedPackageLabelView(Context context) {
        super(context);
    
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) context.getSystemService(infService);
        // Passing this as the root attaches the inflated views under this layout, so the text
        // lookup below finds them.
        li.inflate(R.layout.linked_package_label, this);

        text = (ICTextView) findViewById(R.id.text);
    }
    
    public void bind(ProfileGroup group) {
        text.setText(group.getLabel());
    }
}
