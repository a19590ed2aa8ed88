/*
 * Shows a section separator in the left menu: it inflates its layout once and bind only puts the
 * item's name into the label.
 */
package ro.dornevik.main.views.left_menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.models.left_menu.EVLeftMenuItem;
import ro.dornevik.main.toolbox.ICTextView;

public class EVLeftMenuGroupSeparatorView extends RelativeLayout {

    private ICTextView text;

    public EVLeftMenuGroupSeparatorView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.menu_left_separator, this);

        text = (ICTextView) findViewById(R.id.text);
    }

    /**
     * Only the name is read; other fields of the item do not affect this row.
     */
    public void bind(EVLeftMenuItem item){
        text.setText(item.getName());
    }
}
