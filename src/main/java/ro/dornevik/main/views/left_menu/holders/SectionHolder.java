/*
 * Caches the title view of a section header row in the left-menu search list. It colors the
 * header's wrapper and title from resources once, when the holder is built.
 */
package ro.dornevik.main.views.left_menu.holders;

import android.view.View;
import android.widget.LinearLayout;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.toolbox.ICTextView;

public class SectionHolder {

    private ICTextView title;

    public SectionHolder(View v) {
        title = (ICTextView) v.findViewById(R.id.category_title);
        // The wrapper is styled and then dropped, so the title is the only view reused later.
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.search_section_wrapper);
        layout.setBackgroundColor(v.getResources().getColor(R.color.left_menu_v1_section));
        title.setTextColor(v.getResources().getColor(R.color.ev_menu_v1_section_text_color));
    }

    public ICTextView getTitle() {
        return title;
    }
}
